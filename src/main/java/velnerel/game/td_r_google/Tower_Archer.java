package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

/**
 * Archer tower (type 0): two archer figures (motion set 1, 16 motions per level, 8 per archer:
 * idle +0, shot +1) take turns shooting arrows; it may hit flying units.
 */
public class Tower_Archer extends TowerBase {
	Motion[] archerMotion = new Motion[2];
	int nShooter;

	public Tower_Archer(Map map) {
		super(map);
		bShoot2FlyUnit = true;
	}

	void prepareData() {
		super.prepareData();
		for (int i = 0; i < 2; i++)
			archerMotion[i] = newMotion(1, i * 8);
	}

	void fire() {
		nShooter ^= 1;
		archerMotion[nShooter].setMotion((nLevel - 1) * 16 + nShooter * 8 + 1, nMotionDelay);
		archerMotion[nShooter].setLoop(false);
		launch(new BigArrow(currentMap, cx - 14 + nShooter * 28, cy - 55, 300, targetUnit, 0), OBJ_ARROW);
	}

	public void draw(Graphics g) {
		operate(g, TOWER_OFFSET + 2 + (nLevel - 1) * 2);
		for (int i = 0; i < 2; i++) {
			if (archerMotion[i].isEnd())
				archerMotion[i].setMotion((nLevel - 1) * 16 + i * 8, nMotionDelay);
			archerMotion[i].draw(g, cx - 14 + i * 28, cy - 40);
		}
		if (nState >= 6)
			availableAttack();
	}
}
