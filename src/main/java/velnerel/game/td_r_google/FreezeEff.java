/*
 * An ice effect tied to a unit. It plays motion 0 while the unit is frozen, plays motion 1 once
 * after it thaws, and then stops drawing.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

class FreezeEff extends MyObj {
	Unit unit;
	int x, y;
	
	public FreezeEff(Unit u) {
		unit = u;
		x = u.x;
		// For flying units the effect is raised by a third of UNIT_HEIGHT.
		y = u.y - (u.isFly() ? unit.UNIT_HEIGHT / 3 : 0);
		unit.freezeEff = this;

		try {
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(20));
			pMotion.setMotion(0, 100);
			pMotion.setLoop(false);
		}
		catch(Exception e) {
		}

		nState = 1;
	}
	
	void draw(Graphics g) {
		// State 0 means the effect has finished.
		if (nState == 0) return;

		if (nState == 1) {
			if (unit == null || (!unit.bFreeze)) {
				nState++;
				pMotion.setMotion(1, 100);
			}
		}
		
		if (nState == 2 && pMotion.isEnd()) { nState = 0; pMotion = null; }
		if (pMotion != null) pMotion.draw(g, x, y);
	}
}
