/*
 * Runs the healer form of the super hero tower. It keeps the parent's draw() cycle but uses the
 * motion block at offset 15 in the same file 21. It reads its super level from a different set of
 * masteries, and it summons a Unit_SuperHeroHealer with UID 1002 instead of the dealer.
 */
package velnerel.game.td_r_google;

import velnerel.lib.mmr.Motion;

public class Tower_SuperHeroH extends Tower_SuperHeroD {
	public Tower_SuperHeroH(Map map) {
		super(map);
		nSuperLevel = 0;
	}

	void prepareData() {
		_prepareData();

		// Offset 15 places this tower's motions after the dealer's block, which starts at 0.
		TOWER_OFFSET = 15;
		try {
			if (mtTower != null)
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(Ctrl.theMMR.load(21));
			mtTower.setMotion(TOWER_OFFSET, 100);
		} catch (Exception e) {
		}

		// super level from the unlocked masteries
		if (Ctrl.theCommon.findMasteryID(5091).getLevel() > 0)
			nSuperLevel = 4;
		else if (Ctrl.theCommon.findMasteryID(5081).getLevel() > 0)
			nSuperLevel = 3;
		else if (Ctrl.theCommon.findMasteryID(5071).getLevel() > 0)
			nSuperLevel = 2;
		else if (Ctrl.theCommon.findMasteryID(5062).getLevel() > 0
				|| Ctrl.theCommon.findMasteryID(5063).getLevel() > 0)
			nSuperLevel = 1;
		else
			nSuperLevel = 0;
	}

	void addSuperHero() {
		// Same single-hero guard as the parent, and it resets the same shared kill counter.
		if (nAliveUnit == 0) {
			Unit_SuperHeroHealer u = new Unit_SuperHeroHealer(this, currentMap);
			u.prepareData(970);
			u.loadMotion();
			u.nState = 8;
			u.UID = 1002;
			currentMap.addUserUnit(u);
			nAliveUnit++;
			Unit_Hero.nHeroKilledUnit = 0;
		}
	}
}
