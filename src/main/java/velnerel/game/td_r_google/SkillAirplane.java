package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

/**
 * Skill 3: a plane (motion set 44) crosses the screen left to right at height py in 2 s and drops a
 * mini-bomb of nDamage on every enemy it passes over. Map spends the skill item.
 */
public class SkillAirplane extends Skill {
	int xPlane;

	public SkillAirplane(Map map) {
		super(map, 44);
	}

	void hit() {
		xPlane = -100;
	}

	boolean play(Graphics g) {
		final int x = -100 + (int)(WorldTimer.getTime() - tSavedCoolTime) * (GameView.ASW + 200) / 2000;
		for (int i = 0 ; i < currentMap.objs.size() ; i++) {
			final MyObj o = currentMap.objs.get(i);
			if (o.nObjType != MyObj.OBJ_UNIT_E) continue;
			final Unit u = (Unit)o;
			if (u.nState <= Unit.UNIT_FIGHT && u.x > xPlane && u.x <= x) currentMap.addEffObj(u.x, u.y, MyObj.OBJ_EFFECT, 1000, 3000, nDamage);
		}
		xPlane = x;
		pMotion.draw(g, x, py);
		return x > GameView.ASW + 100;
	}
}
