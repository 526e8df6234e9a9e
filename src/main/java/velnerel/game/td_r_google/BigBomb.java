package velnerel.game.td_r_google;

/**
 * Big bomb dropped by the super bomber tower (super type 3); area damage on impact.
 * Flies nFlight ms from (sx, sy) to where the target will be; nState 1 while flying, 2 once hit.
 */
public class BigBomb extends MyObj {
	Map currentMap;
	Unit target;
	TowerBase owner;
	int sx, sy, nFlight, nDamage;
	boolean bCritical;

	public BigBomb(Map map, int x, int y, int ms, Unit t) {
		currentMap = map;
		sx = x;
		sy = y;
		nFlight = ms;
		target = t;
	}

	void prepare(TowerBase t, int dmg) {
		owner = t;
		nDamage = dmg;
		// TODO [towers] aim at target.calcPosition(nFlight, ..), go live (nState 1), fly, hit
	}
}
