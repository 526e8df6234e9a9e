/*
 * Runs a one-shot ground trap. It plays a spawn motion in state 10, then arms in state 0 and
 * checks every map object each frame. On the first enemy unit that qualifies inside its ellipse,
 * it deals fixed damage and plays the explosion in state 1. It moves to state 2 when the explosion
 * ends. Its damage is summed from two mastery effects once, at construction.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Trap extends MyObj {
	Map currentMap;
	int nDamage;

	public Trap(Map map) {
		currentMap = map;
		nState = 10; // spawn
		nDamage = Ctrl.theCommon.findMasteryID(12).getAuctualEffValue()+
				Ctrl.theCommon.findMasteryID(22).getAuctualEffValue();
		try {
			if (pMotion != null)
				pMotion = null;
			pMotion = new Motion();

			pMotion.initData(Ctrl.theMMR.load(36));
			pMotion.setMotion(0, 80);
		} catch (Exception e) {
		}
	}

	void draw(Graphics g) {
		Unit u;
		int i;
		MyObj o;

		switch (nState) {
		case 0: // set up, check for units
			pMotion.draw(g, X, Y);
			for (i = 0; i < currentMap.objs.size(); i++) {
				o = currentMap.objs.get(i);

				if (o.nObjType == OBJ_UNIT_E) {
					u = (Unit) o;
					// The test takes centre (X, Y - 2) with sizes 30 and 20 against the unit's (x,
					// y).
					if (MathExt.inEllipse(X, Y - 2, 30, 20, u.x, u.y)) {
						// Only unit types below 200 in a state up to UNIT_FIGHT set the trap off.
						if (u.nUnitType < 200 && u.nState <= Unit.UNIT_FIGHT)
						{
							nState = 1;// triggered
							pMotion.setMotion(2, 80);
							u._damaged(Unit.ATK_TYPE_FIXED, nDamage,false);// damaged
							// Breaking here means one trigger damages only the first matching
							// unit.
							break;
						}
					}
				}
			}
			break;
		case 1: // exploding
			pMotion.draw(g, X, Y);
			if (pMotion.isEnd()) {
				// State 2 has no case in this switch, so the trap stops drawing from then on.
				nState = 2; // vanish, death
			}
			break;
		case 10: // spawn
			pMotion.draw(g, X, Y);
			if (pMotion.isEnd()) {
				pMotion.setMotion(1, 80);
				nState = 0; // armed
			}
			break;
		}
	}
}
