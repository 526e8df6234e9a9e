package velnerel.game.td_r_google;

/**
 * Enemy arrow (Unit_Archermon) flying at a user unit. nState 1 while flying (set by the
 * constructor when the shot can be aimed), 2 once it has hit.
 */
public class ArrowE extends MyObj {
	Map currentMap;
	Unit target;
	int sx, sy, nDamage;

	public ArrowE(Map map, int x, int y, Unit t, int damage) {
		currentMap = map;
		sx = x;
		sy = y;
		target = t;
		nDamage = damage;
		// TODO [stage] aim (nState 1), fly, then target._damaged(Unit.ATK_TYPE_NATURAL, nDamage, false)
	}
}
