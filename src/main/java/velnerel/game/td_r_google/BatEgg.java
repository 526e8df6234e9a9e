package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

/**
 * Egg dropped on the path by a Unit_BatMaster (the caller places it with set(x, y, 11, 0, 0)).
 * It hatches into a summoned bat (type 97) on the parent's lane, then ends with nState 2.
 * The egg is not an enemy: it does not count in Map.nEnemyUnitCount until it has hatched.
 */
public class BatEgg extends MyObj {
	static final int HATCH = 2000;	// ms
	Map currentMap;
	Unit parent;
	double nLength;
	long tHatch = WorldTimer.getTime() + HATCH;

	public BatEgg(Map map, Unit u) {
		currentMap = map;
		parent = u;
		nLength = u.nCurLength;
		pMotion = new Motion();
		pMotion.initData(Ctrl.theMMR.load(41));
	}

	/** The bat starts where the egg was laid, on the parent's own (shifted) path. */
	void draw(Graphics g) {
		if (tHatch < WorldTimer.getTime()) {
			currentMap.addUnit(97, parent.nChoicedLine, parent, true).nSavedLength = nLength;
			nState = 2;
		}
		pMotion.setMotion(0, 100);
		pMotion.draw(g, X, Y);
	}
}
