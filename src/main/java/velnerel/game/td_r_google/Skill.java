package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

/**
 * Base of the four stage skills. Map checks tSavedCoolTime against the skill's cooldown, calls
 * fire() when the player uses it and draw() every frame. fire() may come from the touch thread,
 * so it only records the shot; draw() (frame thread) applies it through hit() and plays motion 0
 * of the skill's motion set (play(), at (px, py) unless overridden).
 */
public abstract class Skill {
	Map currentMap;
	long tSavedCoolTime;
	int px, py, nDamage, nMMR;
	int nState;		// 0 idle, 1 fired, 2 effect playing
	Motion pMotion;

	public Skill(Map map, int mmr) {
		currentMap = map;
		nMMR = mmr;
	}

	/** Starts the cooldown and the effect at (px, py). */
	void fire(int px, int py, long tNow, int nDamage) {
		tSavedCoolTime = tNow;
		this.px = px; this.py = py; this.nDamage = nDamage;
		nState = 1;
	}

	static int mastery(int id) {
		return Ctrl.theCommon.findMasteryID(id).getAuctualEffValue();
	}

	/** Applies the skill to the units, once per fire. */
	abstract void hit();

	/** Animates the effect and applies its damage. */
	void draw(Graphics g) {
		if (nState == 1) {
			nState = 2;
			pMotion = new Motion();
			pMotion.initData(Ctrl.theMMR.load(nMMR));
			pMotion.setMotion(0, 80);
			hit();
		}
		if (nState == 2 && play(g)) nState = 0;
	}

	/** Draws the effect; true once it is over. */
	boolean play(Graphics g) {
		pMotion.draw(g, px, py);
		return pMotion.isEnd();
	}
}
