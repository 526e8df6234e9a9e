package velnerel.game.td_r_google;

/**
 * Heavy arrow of the super archer tower (super type 1); nDir (0..11) picks the sprite direction.
 * Flies nFlight ms from (sx, sy) to where the target will be; nState 1 while flying, 2 once hit.
 */
public class BigArrow extends MyObj {
	Map currentMap;
	Unit target;
	TowerBase owner;
	int sx, sy, nFlight, nDamage;
	int nDir;
	boolean bCritical;

	public BigArrow(Map map, int x, int y, int ms, Unit t, int dir) {
		currentMap = map;
		sx = x;
		sy = y;
		nFlight = ms;
		target = t;
		nDir = dir;
	}

	void prepare(TowerBase t, int dmg) {
		owner = t;
		nDamage = dmg;
		// TODO [towers] aim at target.calcPosition(nFlight, ..), go live (nState 1), fly, hit
	}
}
