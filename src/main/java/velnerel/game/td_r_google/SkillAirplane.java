package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Skill 3: an air strike across the screen; limited by skill items (challenge: charges).
 */
public class SkillAirplane extends Skill {
	public SkillAirplane(Map map) {
		super(map);
	}

	void draw(Graphics g) {
		// TODO [skills] fire() at once, fly the plane and strike along its path
	}
}
