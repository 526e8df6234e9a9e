package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Hero tower (type 3): summons one Unit_Hero (UID 1000, unit scene 950 + level-1) and summons it
 * again once it is dead and the tower has reloaded. Like every tower it starts in state 2
 * (building), which Tower_SuperHeroD relies on.
 */
public class Tower_Hero extends TowerBase {
	public Tower_Hero(Map map) {
		super(map);
		bRallyPointBtn = true;
	}

	void upgrade() {
		super.upgrade();
		refreshUnits(950 + nLevel - 1);
	}

	public void draw(Graphics g) {
		super.draw(g);
		operate(g, TOWER_OFFSET + 2 + (nLevel - 1) * 3);
		if (nState >= 6 && nAliveUnit == 0 && isReloaded()) {
			Unit_Hero u = new Unit_Hero(this, currentMap);
			u.prepareData(950 + nLevel - 1);
			u.loadMotion();
			u.nState = 8;
			u.UID = 1000;
			currentMap.addUserUnit(u);
			nAliveUnit++;
		}
	}
}
