package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Skill 1: freezes the enemies around the tapped lane point (Unit.freeze, FreezeEff).
 */
public class SkillFreeze extends Skill {
	public SkillFreeze(Map map) {
		super(map);
	}

	void draw(Graphics g) {
		// TODO [skills] fire() at the lane point, freeze units and draw their FreezeEffs
	}
}
