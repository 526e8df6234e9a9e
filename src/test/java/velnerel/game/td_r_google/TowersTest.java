/*
 * Drives a running game through Host from the main menu into a stage of area 0, then checks tower
 * behaviour by tapping screen coordinates and polling game fields with waitFor until they match or
 * time out. Helpers that change game state or walk the map's child and object lists do so inside a
 * synchronized block on GameView.mSurfaceHolder. stage must run first because it sets h. open and
 * press drive a tower's command fan, whose buttons btn finds by notification id, and build
 * combines them to put a tower on a plot and wait for it to settle.
 */
package velnerel.game.td_r_google;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.GameView;

/** Towers in a running stage of area 0: build, attack, upgrade, super towers, sell, rally points, priority, a won stage. */
@RunWith(RobolectricTestRunner.class)
public class TowersTest {
	// tower plots of the area-0 map (rally points 80 px along their angle)
	static final int AX = 266, AY = 242, BX = 266, BY = 420, CX = 520, CY = 260;
	/**
	 * Set by stage; stays null if a test fails before Host.start returns, which is why end checks
	 * it before stopping.
	 */
	Host h;

	@After
	public void end() {
		if (h != null) h.stop();
	}

	Map map() {
		return Ctrl.theCommon.map;
	}

	/** From the main menu into stage s of area 0, normal mode, with mastery cards ids learned, as the stage list does. */
	void stage(int s, int... ids) {
		h = Host.start().toMainMenu();
		synchronized (GameView.mSurfaceHolder) {
			// Each id passed is looked up and set to level 1 inside the lock, before the stage
			// state is called.
			for (int id : ids) Ctrl.theCommon.findMasteryID(id).setLevel(1);
			// new towers seen already: no popups
			for (int i = 0; i < 13; i++) if (Ctrl.theCommon.newTowerInfo[i] == 1) Ctrl.theCommon.newTowerInfo[i] = 2;
			Ctrl.theCommon.nCurrentArea = 0;
			Ctrl.theCommon.nCurrentStage = s;
			Map.bEasyMode = Map.bChallengeMode = false;
			Ctrl.theCommon.unfocusingCtrl();
			Ctrl.theCommon.callState(34);
			Ctrl.theCommon.nScene = 0;
		}
		assertTrue(h.waitFor(10000, () -> StageTest.at(34) && StageTest.inPlace()));
	}

	int gold() {
		// Gold is kept encoded through def.protectData, so it is read back with getProtectData,
		// and gold(int) writes it the same way.
		return def.getProtectData(map().nGold);
	}

	void gold(int g) {
		synchronized (GameView.mSurfaceHolder) {
			map().nGold = def.protectData(g);
		}
	}

	TowerBase at(int x, int y) {
		synchronized (GameView.mSurfaceHolder) {
			// Matches the exact plot coordinate and casts whatever child sits there to TowerBase;
			// null when no child is there.
			for (Ctrl c : map().child) if (c.cx == x && c.cy == y) return (TowerBase) c;
		}
		return null;
	}

	/** The command-fan button that notifies id, or null. */
	CtrlButton btn(int id) {
		synchronized (GameView.mSurfaceHolder) {
			// Only buttons with a notification count; the first whose btnID equals id is returned.
			for (Ctrl c : map().buttons.child) if (c.notification != null && c.notification.btnID == id) return (CtrlButton) c;
		}
		return null;
	}

	/** Taps the tower at x, y and waits for its command fan, whose first button notifies id. */
	void open(int x, int y, int id) {
		h.tap(x, y);
		assertTrue(h.waitFor(2000, () -> btn(id) != null));
	}

	void press(int id) {
		CtrlButton b = btn(id);
		// Taps the button's centre, so x 100 with w 40 gives 120; b is null if the fan lacks id,
		// which throws here. Callers assert the outcome after the fixed 300 ms wait.
		h.tap(b.x + b.w / 2, b.y + b.h / 2);
		h.waitMs(300);
	}

	TowerBase build(int x, int y, int type) {
		// The build fan's first button notifies 10, and each build button is 10 plus the tower
		// type, so type 2 presses 12; the wait ends once the plot holds that type in state 6.
		open(x, y, 10);
		press(10 + type);
		assertTrue(h.waitFor(2000, () -> at(x, y).nType == type && at(x, y).nState == 6));
		return at(x, y);
	}

	Unit spawn(int type) {
		synchronized (GameView.mSurfaceHolder) {
			return map().addUnit(type, 0, null, false);
		}
	}

	int units(TowerBase t) {
		int n = 0;
		synchronized (GameView.mSurfaceHolder) {
			// Counts objects of type 2 as units and keeps those whose parentTower is t.
			for (MyObj o : map().objs) if (o.nObjType == 2 && ((Unit) o).parentTower == t) n++;
		}
		return n;
	}

	@Test
	public void buildFanShowsPricesRefusesLockedAndUnaffordableAndBuilds() {
		stage(0);
		gold(60);
		open(AX, AY, 10);
		CtrlButton archer = btn(10), bomber = btn(11);
		assertEquals(70, archer.nReservedValue[2]);
		assertTrue(archer.bDisable);
		assertEquals(1, bomber.nReservedValue[4]);
		// Neither press builds anything: the plot keeps type -1 and the 60 gold is untouched.
		press(11);
		open(AX, AY, 10);
		press(10);
		assertEquals(-1, at(AX, AY).nType);
		assertEquals(60, gold());

		gold(100);
		TowerBase t = build(AX, AY, 0);
		assertTrue(t instanceof Tower_Archer);
		assertEquals(70, t.nPrice);
		// 100 - 70 = 30 left after the archer.
		assertEquals(30, gold());
	}

	@Test
	public void towersHitUnitsInRangeKillsPayGoldAndOnlyArchersHitFlyers() {
		stage(0, 3010);
		gold(500);
		TowerBase bomber = build(AX, AY, 1);
		WorldTimer.nSpeed = 2;
		Unit wolf = spawn(0), bat = spawn(4);
		int g = gold();
		assertTrue(h.waitFor(15000, () -> bat.x >= 400));
		// The bat has passed x 400 at full health, so the bomber never hit it, while the wolf's
		// kill pays exactly its nCost.
		assertEquals(bat.nHealth, bat.nCurHealth);
		assertTrue(h.waitFor(5000, () -> wolf.nState >= Unit.UNIT_DYING));
		assertEquals(g + wolf.nCost, gold());

		build(CX, CY, 0);
		// Only once an archer stands at C does the bat lose health.
		assertTrue(h.waitFor(5000, () -> bat.nCurHealth < bat.nHealth));
	}

	@Test
	public void upgradeToLevelThreeThenTheLearnedSuperTowerAndSellForHalf() {
		stage(0, 2051);
		gold(1000);
		TowerBase t = build(AX, AY, 0);
		open(AX, AY, 100);
		assertEquals(40, btn(100).nReservedValue[2]);
		assertEquals(35, btn(110).nReservedValue[2]);
		assertTrue(t.nNextAttackRange > t.nAttackRange);
		press(100);
		assertEquals(2, t.nLevel);
		// 1000 - 70 to build - 40 to upgrade = 890.
		assertEquals(890, gold());
		open(AX, AY, 100);
		press(100);
		assertEquals(3, t.nLevel);
		// nPrice sums what was paid: 70 + 40 + 80 for the second upgrade = 190.
		assertEquals(190, t.nPrice);

		gold(300);
		open(AX, AY, 200);
		assertEquals(1, btn(200).nReservedValue[4]);
		press(200);
		// After pressing 200 the plot is still an archer (type 0); reopening shows button 201
		// priced 220.
		assertEquals(0, at(AX, AY).nType);
		open(AX, AY, 200);
		assertEquals(220, btn(201).nReservedValue[2]);
		press(201);
		assertTrue(h.waitFor(2000, () -> at(AX, AY).nType == 11));
		// 300 - 220 = 80.
		assertEquals(80, gold());

		open(AX, AY, 110);
		press(110);
		assertTrue(h.waitFor(2000, () -> at(AX, AY).nType == -1));
		// Selling returns half of all that was paid: (190 + 220) / 2 = 205, for 285 gold.
		assertEquals(80 + 410 / 2, gold());
	}

	@Test
	public void soldiersAndHeroGoToTheTappedRallyPointAndBlockUnits() {
		stage(0, 4010, 5010);
		gold(1000);
		TowerBase b = build(BX, BY, 2);
		assertTrue(h.waitFor(2000, () -> units(b) == 3));
		open(BX, BY, 100);
		press(102);
		// Button 102 puts the barrack in state 8, where the next taps choose a rally point.
		assertEquals(8, b.nState);
		h.tap(600, 520);
		h.tap(60, 330);
		// Neither of the two taps above is accepted; the barrack stays in state 8.
		assertEquals(8, b.nState);
		h.tap(230, 330);
		assertEquals(6, b.nState);
		assertEquals(230, b.xRallyPoint);
		WorldTimer.nSpeed = 2;
		assertTrue(h.waitFor(5000, () -> {
			for (MyObj o : map().objs)
				if (o.nObjType == 2 && (o.nState != 6 || Math.abs(((Unit) o).x - 230 - Tower_Barrack.nSoldierPos[((Unit) o).UID * 2]) > 2)) return false;
			return true;
		}));
		synchronized (GameView.mSurfaceHolder) {
			for (MyObj o : map().objs)
				if (o.nObjType == 2) {
					Unit u = (Unit) o;
					assertEquals(6, u.nState);
					assertEquals(230 + Tower_Barrack.nSoldierPos[u.UID * 2], u.x, 2);
				}
		}
		Unit wolf = spawn(0);
		assertTrue(h.waitFor(8000, () -> wolf.nState == 4 && wolf.atkTargetedUnit instanceof Unit_Soldier));
		assertTrue(h.waitFor(8000, () -> wolf.nState >= Unit.UNIT_DYING));

		TowerBase hero = build(CX, CY, 3);
		assertTrue(h.waitFor(5000, () -> units(hero) == 1));
		open(CX, CY, 100);
		press(102);
		h.tap(560, 170);
		assertTrue(h.waitFor(5000, () -> {
			for (MyObj o : map().objs) if (o.nObjType == 2 && ((Unit) o).parentTower == hero && Math.abs(((Unit) o).x - 560) > 2) return false;
			return true;
		}));
		synchronized (GameView.mSurfaceHolder) {
			for (MyObj o : map().objs)
				if (o.nObjType == 2 && ((Unit) o).parentTower == hero) {
					assertEquals(1000, ((Unit) o).UID);
					assertEquals(560, ((Unit) o).x, 2);
				}
		}
	}

	@Test
	public void deadSoldiersAndHeroComeBackAfterTheTowersReload() {
		stage(0, 4010, 5010);
		gold(1000);
		TowerBase b = build(BX, BY, 2), hero = build(CX, CY, 3);
		assertTrue(h.waitFor(3000, () -> units(b) == 3 && units(hero) == 1));
		synchronized (GameView.mSurfaceHolder) {
			for (MyObj o : map().objs)
				if (o.nObjType == 2 && (((Unit) o).UID == 0 || ((Unit) o).UID == 1000)) ((Unit) o)._damaged(0, 9999, false, true);
		}
		assertTrue(h.waitFor(3000, () -> units(b) == 2 && units(hero) == 0));
		WorldTimer.nSpeed = 4;
		// At speed 4 the barrack refills first; the hero is still missing then and comes back
		// later.
		assertTrue(h.waitFor(5000, () -> units(b) == 3));
		assertEquals(0, units(hero));
		assertTrue(h.waitFor(5000, () -> units(hero) == 1));
	}

	@Test
	public void aLevelOneSuperSoldierBlowsUpOnceAsItDies() {
		stage(0, 4010, 4080);
		gold(1000);
		TowerBase b = build(BX, BY, 2);
		assertTrue(h.waitFor(2000, () -> units(b) == 3));
		TowerBase s;
		synchronized (GameView.mSurfaceHolder) {
			// Upgrades the barrack in place to super tower 0 and kills one of its soldiers in the
			// same locked step.
			s = map().superUpgradeTower(map().child.indexOf(b), 0);
			for (MyObj o : map().objs) if (o.nObjType == 2 && ((Unit) o).UID == 0) ((Unit) o)._damaged(0, 9999, false, true);
		}
		java.util.Set<MyObj> bombs = new java.util.HashSet<MyObj>();
		// Bomb effects (nSubType 1000) are gathered into a set on every poll, so one bomb seen
		// over several polls counts once; the wait ends when s has 2 units.
		assertTrue(h.waitFor(5000, () -> {
			synchronized (GameView.mSurfaceHolder) {
				for (MyObj o : map().effObjs) if (o.nSubType == 1000) bombs.add(o);
			}
			return units(s) == 2;
		}));
		assertEquals(1, bombs.size());
	}

	@Test
	public void priorityButtonsChooseTheFirstOrTheStrongestTarget() {
		stage(0);
		gold(500);
		TowerBase t = build(AX, AY, 0);
		WorldTimer.nSpeed = 2;
		Unit wolf = spawn(0), mini = spawn(3);
		assertTrue(h.waitFor(10000, () -> mini.x > 180 && t.targetUnit != null));
		// By default the archer targets the wolf, which was spawned first.
		assertSame(wolf, t.targetUnit);
		open(AX, AY, 1000);
		press(1001);
		assertEquals(1, t.nPriorityType);
		// After button 1001 sets priority type 1, the archer switches to the mini unit.
		assertTrue(h.waitFor(2000, () -> t.targetUnit == mini));
	}

	@Test
	public void aStageIsWonWithTowersAlone() {
		stage(0);
		// No gold is set here, so the stage's starting gold must pay for both archers.
		build(AX, AY, 0);
		build(CX, CY, 0);
		WorldTimer.nSpeed = 4;
		h.tap(60, 560);
		assertTrue(h.waitFor(60000, () -> Ctrl.theCommon.nGameState == 35));
	}
}
