package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Skill 0: a blast at the tapped lane point, with Map.nMiniBombCount extra mini-bombs.
 */
public class SkillNuclear extends Skill {
	public SkillNuclear(Map map) {
		super(map);
	}

	void draw(Graphics g) {
		// TODO [skills] fire() at the lane point, blast and mini-bombs
	}
}
