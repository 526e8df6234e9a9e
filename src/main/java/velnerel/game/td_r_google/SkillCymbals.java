package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Skill 2: fires at once, no tap needed, and hits the enemies.
 */
public class SkillCymbals extends Skill {
	public SkillCymbals(Map map) {
		super(map);
	}

	void draw(Graphics g) {
		// TODO [skills] fire() at once and hit the units
	}
}
