package velnerel.game.td_r_google;

import java.util.ArrayList;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

/**
 * Skill 1: freezes the enemies within 100 px of the tapped lane point for nDamage ms plus mastery
 * 1021 (Unit.freeze; Unit slows them when it ends). The skill keeps and draws their FreezeEffs until they melt.
 */
public class SkillFreeze extends Skill {
	ArrayList<FreezeEff> effs = new ArrayList<FreezeEff>();

	public SkillFreeze(Map map) {
		super(map, 18);
	}

	void hit() {
		for (int i = 0 ; i < currentMap.objs.size() ; i++) {
			final MyObj o = currentMap.objs.get(i);
			if (o.nObjType != MyObj.OBJ_UNIT_E) continue;
			final Unit u = (Unit)o;
			if (!u.bFreeze && MathExt.getLength(px, py, u.x, u.y) <= 100) {
				u.freeze(nDamage + mastery(1021));
				if (u.bFreeze) effs.add(new FreezeEff(u));
			}
		}
	}

	void draw(Graphics g) {
		super.draw(g);
		for (int i = 0 ; i < effs.size () ; i++) {
			effs.get(i).draw(g);
			if (effs.get(i).nState == 0) effs.remove(i--);
		}
	}
}
