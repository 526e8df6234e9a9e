package velnerel.game.td_r_google;

/**
 * Rocket fired by a Unit_SuperSoldierL (owner = its barrack); area damage on impact.
 * Flies nFlight ms from (sx, sy) to where the target will be; nState 1 while flying, 2 once hit.
 */
public class Bazooka extends MyObj {
	Map currentMap;
	Unit target;
	TowerBase owner;
	int sx, sy, nFlight, nDamage;

	public Bazooka(Map map, int x, int y, int ms, Unit t) {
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
