/*
 * Runs a level-4 tower whose attack depends on nSuperType, from 0 to 3. fire() aims at the
 * target's predicted position, turns the angle into a direction index and starts the matching
 * firing motion. Type 0 spawns its shot at once. Types 1 to 3 let draw() spawn the projectile on a
 * set animation frame. nShot carries the shot phase from fire() into later draw() calls. The add*
 * helpers build each projectile with rolled damage and a critical flag, then put it on the map.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Tower_SuperGrade extends TowerBase {
	/**
	 * Holds a direction index after fire(), not degrees: 0-11 for types 0 and 1, 0-7 for type 2.
	 * It picks the muzzle pair in pos and is passed to BigArrow.
	 */
	int nTargetingAngle;
	// (x, y) muzzle offsets per aiming direction, one row per super type
	int[][] pos = {
			// super type 0: 12 directions, 30 degrees apart
			{ 0, -75, 10, -68, 18, -58, 25, -50, 26, -43, 18, -30, -3, -24, -25, -30,
					-33, -42, -32, -55, -26, -63, -15, -70 },
			// super type 1: 12 directions, 30 degrees apart
			{ 0, -85, 20, -80, 30, -73, 33, -60, 33, -41, 15, -36, 0, -35, -18, -50,
					-28, -45, -20, -55, -22, -72, -12, -68 },
			// super type 2: 8 directions, 45 degrees apart
			{ 0, -88, 22, -76, 25, -52, 22, -40, 0, -30, -20, -36, -30, -53, -25, -75 } };

	/**
	 * Shot phase: 0 idle, 1 firing motion started, 2 projectile out, 3 bomb released (type 3
	 * only).
	 */
	int nShot = 0;

	public Tower_SuperGrade(Map map) {
		super(map);
		nLevel = 4;
		nAttackRange = 150;
		nState = 2;
	}

	void prepareData() {
		_prepareData();

		// TOWER_OFFSET is the first motion index of this type's block in motion file 15, giving 0,
		// 14, 28 and 39. Only types 0 and 1 can hit flying units.
		switch (nSuperType) {
		case 0:
			TOWER_OFFSET = 0;
			bShoot2FlyUnit = true;
			break;
		case 1:
			TOWER_OFFSET = 14;
			bShoot2FlyUnit = true;
			break;
		case 2:
			TOWER_OFFSET = 14 + 14;
			bShoot2FlyUnit = false;
			break;
		case 3:
			TOWER_OFFSET = 14 + 14 + 11;
			bShoot2FlyUnit = false;
			break;
		}

		try {
			if (mtTower != null)
				mtTower = null;
			// Any exception from loading the motion is swallowed, so mtTower can be left without
			// data.
			mtTower = new Motion();
			mtTower.initData(Ctrl.theMMR.load(15));
			mtTower.setMotion(TOWER_OFFSET, 100);
		} catch (Exception e) {
		}
	}

	void fire() {
		bWorking = true;

		int[] p = new int[2];
		switch (nSuperType) {
		case 0:
		case 1:
			targetUnit.calcPosition(150, p);
			nTargetingAngle = (int) MathExt.getAngle(cx, cy - 20, p[0], p[1] - targetUnit.UNIT_HEIGHT / 2);
			// Adding 15 centres each 30-degree sector on its direction. A raw 350 becomes 365,
			// which wraps to 0. A raw 100 becomes 115, and 115 / 30 gives direction 3.
			nTargetingAngle += 15;
			if (nTargetingAngle >= 360)
				nTargetingAngle = 0;

			// 12 directions, 30 degrees each
			if (nTargetingAngle != 0)
				nTargetingAngle /= 30;
			if (nSuperType == 0) {
				// Firing motions start at TOWER_OFFSET + 2, with one motion per direction.
				mtTower.setMotion(TOWER_OFFSET + 2 + nTargetingAngle, 70);
				mtTower.setLoop(false);

				// The muzzle is taken from pos at index direction*2 for x and direction*2+1 for y,
				// relative to (cx, cy + 30).
				addSGBullet(cx + pos[nSuperType][nTargetingAngle * 2], cy + 30
						+ pos[nSuperType][nTargetingAngle * 2 + 1], targetUnit);
			} else {
				// Type 1 only starts a looping motion here and leaves releasing the arrow to
				// draw().
				mtTower._setMotion(TOWER_OFFSET + 2 + nTargetingAngle, 70, true);
				mtTower.setLoop(true);
				nShot = 1; // arrow
			}
			break;
		case 2:
			targetUnit.calcPosition(200, p);
			nTargetingAngle = (int) MathExt.getAngle(cx - 2, cy - 25, p[0], p[1] - targetUnit.UNIT_HEIGHT / 2);
			// Eight 45-degree sectors, centred with +22. A raw 340 becomes 362, which wraps to 0.
			// A raw 200 becomes 222, and 222 / 45 gives direction 4.
			nTargetingAngle += 22;
			if (nTargetingAngle >= 360)
				nTargetingAngle = 0;

			// 8 directions, 45 degrees each
			if (nTargetingAngle != 0)
				nTargetingAngle /= 45;
			mtTower.setMotion(TOWER_OFFSET + 2 + nTargetingAngle, 100);
			nShot = 1; // bullet
			break;
		case 3:
			// Type 3 does not aim, and it starts a drop only when no shot is in progress.
			if (nShot == 0) {
				mtTower.setMotion(TOWER_OFFSET + 2, 100);
				mtTower.setLoop(false);
				nShot = 1; // bomb, drop
			}
			break;
		}
	}

	public void draw(Graphics g) {
		super.draw(g);

		switch (nState) {
		// The constructor starts in state 2. When that first motion ends, the tower switches to
		// the idle motion TOWER_OFFSET + 1 and enters state 6.
		case 2:
			if (mtTower.isEnd()) {
				mtTower.setMotion(TOWER_OFFSET + 1, 10000);
				setState(6);
			}
			break;
		case 6:
		case 7:
			// Attack Animation
			switch (nSuperType) {
			case 0:
				// Only a firing motion has an index above idle, so this returns type 0 to idle
				// once its shot animation finishes.
				if (mtTower.nCurIndex > TOWER_OFFSET + 1 && mtTower.isEnd()) {
					mtTower.setMotion(TOWER_OFFSET + 1, 10000);
					bWorking = false;
				}
				break;
			case 1:
				// The arrow leaves on frame 1. Turning the loop off then lets the motion run out,
				// and its end clears the shot.
				if (nShot == 1 && mtTower.nCurFrame == 1) {
					targetUnit.setTargetedTime();
					addBigArrow(cx + pos[nSuperType][nTargetingAngle * 2], cy + 30
							+ pos[nSuperType][nTargetingAngle * 2 + 1], targetUnit);
					nShot = 2; // arrow flying
					mtTower.setLoop(false);
				}

				if (nShot == 2 && mtTower.isEnd()) {
					bWorking = false;
					nShot = 0;
				}
				break;
			case 2:
				if (nShot == 1 && mtTower.nCurFrame == 2) {
					targetUnit.setTargetedTime();
					addBigBullet(cx + pos[nSuperType][nTargetingAngle * 2], cy + 30
							+ pos[nSuperType][nTargetingAngle * 2 + 1], targetUnit);
					nShot = 2; // bullet flying
				}

				if (nShot == 2 && mtTower.isEnd()) {
					// The idle motion after a big bullet depends on direction parity. Direction 4
					// uses TOWER_OFFSET + 10, and direction 3 uses TOWER_OFFSET + 1.
					mtTower.setMotion(TOWER_OFFSET + (nTargetingAngle % 2 == 0 ? 10 : 1), 1000);
					bWorking = false;
					nShot = 0;
				}
				break;
			case 3:
				// The bomb runs in three steps. The first motion's end starts the looping drop
				// motion at +3. Frame 2 releases the bomb 80 pixels above the muzzle base. The end
				// of the drop-out motion then returns the tower to idle.
				if (nShot == 1 && mtTower.isEnd()) {
					mtTower.setMotion(TOWER_OFFSET + 3, 100);
					mtTower.setLoop(true);
					nShot = 2; // bomb drop
				} else if (nShot == 2 && mtTower.nCurFrame == 2) {
					targetUnit.setTargetedTime();
					addBigBomb(cx, cy + 30 - 80, targetUnit);
					nShot = 3; // bomb drop out
				} else if (nShot == 3 && mtTower.isEnd()) {
					mtTower.setMotion(TOWER_OFFSET + 1, 10000);
					bWorking = false;
					nShot = 0;
				}
				break;
			}
			break;
		}

		drawTower(g);

		// Once the tower is past spawning, this runs on every draw.
		if (nState >= 6)
			availableAttack();
	}

	ShotgunBullet addSGBullet(int x, int y, Unit tUnit) {
		ShotgunBullet b = new ShotgunBullet(currentMap, x, y, 150, tUnit);
		// Damage is rolled between nAttackDamageMin and nAttackDamageMax. The shot is added to the
		// map only if prepare leaves it in state 1; otherwise the caller gets null.
		b.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		b.bCritical = calcCritical();
		b.nObjType = OBJ_BULLET;
		b.Y = 10000;

		if (b.nState == 1) {
			currentMap._addObj(b);
			return b;
		} else {
			b = null;
			return null;
		}
	}

	BigBullet addBigBullet(int x, int y, Unit tUnit) {
		BigBullet b = new BigBullet(currentMap, x, y, 150, tUnit);
		b.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		b.bCritical = calcCritical();
		b.nObjType = OBJ_BULLET;
		b.Y = 10000;

		// Unlike the shotgun and arrow helpers, this one adds the bullet without checking its
		// state.
		currentMap._addObj(b);
		return b;
	}

	BigArrow addBigArrow(int x, int y, Unit tUnit) {
		BigArrow b = new BigArrow(currentMap, x, y, 150, tUnit, nTargetingAngle);
		b.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		b.bCritical = calcCritical();
		b.nObjType = OBJ_BULLET;
		b.Y = 10000;

		if (b.nState == 1) {
			currentMap._addObj(b);
			return b;
		} else {
			b = null;
			return null;
		}
	}

	BigBomb addBigBomb(int x, int y, Unit tUnit) {
		// Passes 1000 where the other helpers pass 150.
		BigBomb b = new BigBomb(currentMap, x, y, 1000, tUnit);
		b.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		b.bCritical = calcCritical();
		b.nObjType = OBJ_BULLET;
		b.Y = 10000;
		currentMap._addObj(b);
		return b;
	}

}
