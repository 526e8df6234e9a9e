package velnerel.game.td_r_google;

import velnerel.lib.MathExt;

/**
 * Skill 2: fires at once, no tap needed: a clash (motion set 19) that deals its full damage to
 * every enemy within 600 px (the field) plus mastery 1042, and stuns them for mastery 1052 ms.
 */
public class SkillCymbals extends Skill {
	public SkillCymbals(Map map) {
		super(map, 19);
	}

	void hit() {
		final int r = 600 + mastery(1042), t = mastery(1052);
		for (int i = 0 ; i < currentMap.objs.size() ; i++) {
			final MyObj o = currentMap.objs.get(i);
			if (o.nObjType != MyObj.OBJ_UNIT_E) continue;
			final Unit u = (Unit)o;
			if (u.nState <= Unit.UNIT_FIGHT && MathExt.getLength(px, py, u.x, u.y) <= r) {
				u._damaged(Unit.ATK_TYPE_FIXED, nDamage, false, true);
				if (t > 0) u.stun(t);
			}
		}
	}
}
