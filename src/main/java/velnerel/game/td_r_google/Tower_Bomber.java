package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Bomber tower (type 1): lobs shells (BigBullet) that hurt ground units in an area; cannot hit
 * flying units. Motions per level: idle +0, shot +1.
 */
public class Tower_Bomber extends TowerBase {
	public Tower_Bomber(Map map) {
		super(map);
	}

	void fire() {
		mtTower._setMotion(TOWER_OFFSET + 3 + (nLevel - 1) * 4, 100, true);
		mtTower.setLoop(false);
		launch(new BigBullet(currentMap, cx, cy - 40, 600, targetUnit), OBJ_BULLET);
	}

	public void draw(Graphics g) {
		operate(g, TOWER_OFFSET + 2 + (nLevel - 1) * 4);
		if (nState >= 6)
			availableAttack();
	}
}
