/*
 * Runs a tower that summons one Unit_SuperHeroDealer and summons it again after it is gone and the
 * tower has reloaded. The draw() state machine plays the summon motion in state 5 and adds the
 * hero when it ends. Idle then holds in state 6. nSuperLevel, read from mastery levels in
 * prepareData(), selects a block of three motions per level in motion file 21.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Tower_SuperHeroD extends Tower_Hero {
	public Tower_SuperHeroD(Map map) {
		super(map);
		nLevel = 4;
		nSuperLevel = 0;
	}

	void prepareData() {
		_prepareData();

		TOWER_OFFSET = 0;
		try {
			if (mtTower != null)
				mtTower = null;
			mtTower = new Motion();
			mtTower.initData(Ctrl.theMMR.load(21));
			mtTower.setMotion(TOWER_OFFSET, 100);
		} catch (Exception e) {
		}

		// super level from the unlocked masteries
		if (Ctrl.theCommon.findMasteryID(5090).getLevel() > 0)
			nSuperLevel = 4;
		else if (Ctrl.theCommon.findMasteryID(5080).getLevel() > 0)
			nSuperLevel = 3;
		else if (Ctrl.theCommon.findMasteryID(5070).getLevel() > 0)
			nSuperLevel = 2;
		else if (Ctrl.theCommon.findMasteryID(5060).getLevel() > 0
				|| Ctrl.theCommon.findMasteryID(5061).getLevel() > 0)
			nSuperLevel = 1;
		else
			nSuperLevel = 0;
	}

	/**
	 * The empty override drops any upgrade behaviour this class would otherwise inherit.
	 */
	void upgrade() {
	}

	public void draw(Graphics g) {
		switch (nState) {
		case 2: // spawning
			if (mtTower.isEnd()) {
				// With nSuperLevel 2, the summon motion is TOWER_OFFSET + 8 and the idle motion is
				// TOWER_OFFSET + 7.
				mtTower.setMotion(TOWER_OFFSET + 2 + nSuperLevel * 3, 100);
				setState(5);
			}
			break;
		case 5:
			if (mtTower.isEnd()) { // Spawn Super Hero Unit
				addSuperHero();
				setState(6);
				Map.bInputRP = false;
			}
			break;
		case 6:
			// The idle motion is set again on every frame while in state 6.
			mtTower.setMotion(TOWER_OFFSET + 1 + nSuperLevel * 3, 10000);
			break;
		}// switch

		// DRAW BODY IMAGE
		drawTower(g);

		// When no hero is alive and the reload is done, the tower returns to state 5 to play the
		// summon again.
		if (nState >= 6 && nAliveUnit == 0 && isReloaded()) { // RELOAD & REDRAW TOWER
			mtTower.setMotion(TOWER_OFFSET + 2 + nSuperLevel * 3, 100);
			setState(5);// call for a Hero, stop operate/prepare
		} else if( nState==8){
			drawAttackRange( g, true );
		}

	}// draw()

	void addSuperHero() {
		// The count check keeps at most one hero alive. The shared static kill counter restarts
		// with each new hero.
		if (nAliveUnit == 0) {
			Unit_SuperHeroDealer u = new Unit_SuperHeroDealer(this, currentMap);
			u.prepareData(960);
			u.loadMotion();
			u.nState = 8;
			u.UID = 1001;
			currentMap.addUserUnit(u);
			nAliveUnit++;
			Unit_Hero.nHeroKilledUnit = 0;
		}
	}
}
