package velnerel.game.td_r_google;

/**
 * Egg dropped on the path by a Unit_BatMaster (the caller places it with set(x, y, 11, 0, 0)).
 * It hatches into a summoned bat (type 97) on the parent's lane, then ends with nState 2.
 */
public class BatEgg extends MyObj {
	Map currentMap;
	Unit parent;

	public BatEgg(Map map, Unit u) {
		currentMap = map;
		parent = u;
		// TODO [stage] record the parent's path length; draw and hatch after a delay
	}
}
