package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Base of the four stage skills. Map checks tSavedCoolTime against the skill's cooldown, calls
 * fire() when the player uses it and draw() every frame.
 */
public abstract class Skill {
	Map currentMap;
	long tSavedCoolTime;

	public Skill(Map map) {
		currentMap = map;
	}

	/** Starts the cooldown; subclasses also start their effect at (px, py). */
	void fire(int px, int py, long tNow, int nDamage) {
		tSavedCoolTime = tNow;
	}

	/** Animates the effect and applies its damage. */
	abstract void draw(Graphics g);
}
