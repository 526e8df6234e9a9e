/*
 * Robolectric tests of the stage flow: first Play with intro and tutorial, area and stage select,
 * waves, defeat and continue, clear and stars, pause, tower popups, the ending, challenge mode and
 * the stage data itself. Tests tap at game coordinates (900x600) and then poll with until, because
 * the game runs on its own frame thread; direct changes to game objects go through onFrame, which
 * holds GameView.mSurfaceHolder. start writes RMS records (tutorial done, per-stage bits) before
 * reaching the main menu, and play then walks area select (state 32), stage select (33) and any
 * new-tower popups (37) into a running stage (34). Several helpers are static and are also used by
 * SkillsTest and StoreTest.
 */
package velnerel.game.td_r_google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.RMS;
import velnerel.lib.TextFile;
import velnerel.lib.mmr.TDM;
import velnerel.lib.mmr.TDMapData;
import velnerel.lib.mmr.TDPoint;

/** [stage]: first Play, area and stage select, a running stage and how it ends, pause, continue, popups, ending, challenge. */
@RunWith(RobolectricTestRunner.class)
public class StageTest {
	/**
	 * Bits of a stage record: OPEN is bit 5 and the stars are bits 1 and 2, so OPEN | STAR1 |
	 * STAR2 = 32 + 2 + 4 = 38.
	 */
	static final int OPEN = 1 << 5, STAR1 = 1 << 1, STAR2 = 1 << 2;
	Host h;

	@After
	public void end() {
		if (h != null) h.stop();
	}

	static Common c() {
		return Ctrl.theCommon;
	}

	static Map map() {
		return Ctrl.theCommon.map;
	}

	/** Waits for cond, looked at between two frames. */
	void until(long ms, Callable<Boolean> cond) {
		// Fails the test at once when cond has not become true within ms milliseconds.
		assertTrue(h.waitFor(ms, cond));
	}

	/** Runs r between two frames of the game. */
	static void onFrame(Runnable r) {
		synchronized (GameView.mSurfaceHolder) { r.run(); }
	}

	/**
	 * Writes one int as the whole content of the named RMS record.
	 */
	static void record(String name, int v) {
		Ctrl.theRMS.open(name, true);
		Ctrl.theRMS.writeInt(v);
		Ctrl.theRMS.close();
	}

	/** In state s and taking taps (Common passes them on only in a settled scene 1). */
	static boolean at(int s) {
		// Requiring the last state and scene to match the current ones rejects the frame on which
		// a switch has been asked for but not yet finished.
		return c().nGameState == s && c().nLastState == s && c().nScene == 1 && c().nLastScene == 1;
	}

	/** Question q is up and takes taps (a new question keeps the last one's scene until its first frame). */
	static boolean asking(int q) {
		return Ctrl.theApp.nGameState == 1 && Ctrl.theApp.nLastState == 1 && Ctrl.theApp.nQScene == q && Ctrl.theApp.nScene == 1;
	}

	static int stageBits(int n) {
		// Loading overwrites c().nStageState, so the value returned belongs to stage n only until
		// the next load.
		c().loadStageState(n);
		return c().nStageState;
	}

	static ArrayList<Unit> enemies() {
		ArrayList<Unit> a = new ArrayList<Unit>();
		// Collects every object of type 3, whatever its state; callers run it between frames
		// through until or onFrame.
		for (MyObj o : map().objs) if (o.nObjType == 3) a.add((Unit) o);
		return a;
	}

	/** At the main menu with the tutorial done and the given stage records (stage, bits, ...). */
	void start(int... stg) {
		h = Host.start();
		record("TD.tto", 1);
		// Arguments come in pairs: start(0, 38, 1, 32) writes record 0.stg as 38 and 1.stg as 32;
		// an odd count runs past the end of the array.
		for (int i = 0; i < stg.length; i += 2) record(stg[i] + ".stg", stg[i + 1]);
		h.toMainMenu();
	}

	void dialog(int q) {
		until(10000, () -> asking(q));
	}

	void toAreas() {
		// (450, 105) is the Play button; with the tutorial record written it leads to area select.
		h.tap(450, 105);
		until(20000, () -> at(32));
	}

	void toStages(int area) {
		toAreas();
		// Areas above 2 are reached by setting the area and scene 10 in a frame instead of
		// tapping, since only three area buttons are tapped here.
		if (area > 2) onFrame(() -> { c().nCurrentArea = area; c().nScene = 10; });
		else {
			// Areas 0 to 2 lie at x 150, 430 and 710 on the area screen.
			h.tap(150 + 280 * area, 300);
			until(5000, () -> ((CtrlSelectArea) c().focusedCtrl).bCloseBtn);
			h.tap(527, 490);
		}
		until(20000, () -> at(33));
	}

	void tapStage(int stage) {
		// Stages sit in three columns: stage 4 is tapped at x 195 + 245 = 440 and y 200 + 210 =
		// 410.
		h.tap(195 + 245 * (stage % 3), 200 + 210 * (stage / 3));
	}

	/** Enters a stage in normal mode and closes the new-tower popups: the stage runs, no wave called yet. */
	Map play(int area, int stage) {
		toStages(area);
		tapStage(stage);
		until(5000, () -> ((CtrlSelectStage) c().focusedCtrl).nSelectAniState == 2);
		// (450, 357) enters in normal mode once the selection animation has ended; the area test
		// taps (450, 257) and gets easy mode.
		h.tap(450, 357);
		while (true) {
			// Each pass ends either at a fully shown tower popup (state 37, popup scene 2) or at a
			// running stage whose buttons are in place and where no tower is still waiting to be
			// shown.
			until(60000, () -> at(37) && c().focusedCtrl instanceof CtrlTowerInfo && ((CtrlTowerInfo) c().focusedCtrl).nScene == 2
					|| at(34) && inPlace() && pending() < 0);
			if (c().nGameState == 34) return map();
			// (610, 480) closes the popup; the loop then waits for state 37 to end before looking
			// again.
			h.tap(610, 480);
			until(5000, () -> c().nGameState != 37);
		}
	}

	/** The stage's buttons are in place (they take no taps while sliding in). */
	static boolean inPlace() {
		// A settled stage has seven buttons; SkillsTest addresses them by index 0 to 6.
		if (map().buttons.child.size() != 7) return false;
		for (Ctrl b : map().buttons.child) if (((CtrlButton) b).bMove) return false;
		return true;
	}

	static int pending() {
		// A value of 1 marks a tower whose popup is still to be shown;
		// newTowersShowTheirPopupOnFirstSightOnly finds 2 after the popup was seen.
		for (int i = 0; i < c().newTowerInfo.length; i++) if (c().newTowerInfo[i] == 1) return i;
		return -1;
	}

	void fast() {
		// Each tap on the speed button doubles the speed, 1 to 2 to 4, and a third tap goes back
		// to 1.
		h.tap(740, 32);
		h.tap(740, 32);
		assertEquals(4, WorldTimer.nSpeed);
	}

	@Test
	public void firstPlayRunsIntroTutorialShortIntro_andHelpRunsThemAgain() {
		// With no records written, Play runs the intro (state 8) instead of area select.
		h = Host.start().toMainMenu();
		h.tap(450, 105);
		until(5000, () -> at(8));
		CtrlIntro in = (CtrlIntro) c().focusedCtrl;
		until(3000, () -> !in.child.get(1).bDisable);
		// (745, 560) is tapped only after the intro's second child enables, moving the intro to
		// its next scene.
		h.tap(745, 560);
		until(1000, () -> in.nCurrentScene == 1);
		h.tap(800, 45);
		// Skipping the intro leads into the tutorial stage, state 42 with scene 102.
		until(30000, () -> c().nGameState == 42 && c().nScene == 102);
		assertTrue(Map.bTutorial);
		h.tap(450, 300);
		until(5000, () -> c().nScene == 102 && c().nNextTuto == 2);
		h.tap(60, 545);
		until(5000, () -> map().nCurrentWave == 0);
		until(10000, () -> c().nScene == 102 && !enemies().isEmpty());
		h.tap(810, 92);
		until(5000, () -> at(9));
		// Finishing the tutorial writes record TD.tto, the same record that start writes by hand.
		assertTrue(RMS.isExit("TD.tto"));
		assertFalse(Map.bTutorial);
		h.tap(800, 45);
		until(5000, () -> at(6));

		// (450, 345) on the main menu raises question 4; confirming at (450, 316) runs the intro
		// again.
		h.tap(450, 345);
		dialog(4);
		h.tap(450, 316);
		until(5000, () -> c().nGameState == 8);
	}

	@Test
	public void areaSelectShowsLocksAndStory_stageSelectShowsStarsRefusesLockedAndEnters() {
		// Stage 0 is open with two stars and stage 1 open with none.
		start(0, OPEN | STAR1 | STAR2, 1, OPEN);
		toAreas();
		CtrlSelectArea a = (CtrlSelectArea) c().focusedCtrl;
		assertEquals(7, a.nAreaCount);
		assertEquals(0, a.child.get(0).nReservedValue[1]);
		// Area 0 and area 1 differ in reserved value 1, and tapping area 1 at (430, 300) only
		// raises question 14.
		assertEquals(1, a.child.get(1).nReservedValue[1]);
		h.tap(430, 300);
		dialog(14);
		h.tap(450, 300);
		until(5000, () -> Ctrl.theApp.nGameState == 0 && a.nSelectAniState == 0);
		h.tap(150, 300);
		until(5000, () -> a.bCloseBtn);
		assertTrue(((CtrlRichTextBox) a.buttons.child.get(2)).lines.contains("TOY ROOM"));
		h.tap(527, 490);
		until(20000, () -> at(33));
		assertEquals(0, c().nCurrentArea);

		CtrlSelectStage s = (CtrlSelectStage) c().focusedCtrl;
		// The first stage button's reserved values carry the record bits of stage 0: open and both
		// stars.
		assertArrayEquals(new int[] { 0, 1, 1, 0, 0 }, s.child.get(0).nReservedValue);
		assertFalse(s.bLocked[1]);
		assertTrue(s.bLocked[2]);
		tapStage(2);
		// Tapping the locked stage 2 only raises question 30; closing it returns to the stage
		// screen.
		dialog(30);
		h.tap(450, 300);
		until(5000, () -> Ctrl.theApp.nGameState == 0);
		tapStage(1);
		until(5000, () -> s.nSelectAniState == 2);
		h.tap(450, 257);
		until(60000, () -> c().nGameState == 34 || c().nGameState == 37);
		// The (450, 257) choice sets easy mode for stage 1.
		assertTrue(Map.bEasyMode);
		assertEquals(1, c().nCurrentStage);
	}

	@Test
	public void waveUnitsSpawnOnTimeWalkTheLaneAndCostLivesAtTheGoal_atEverySpeed() {
		start();
		Map m = play(0, 0);
		// Before the wave button is tapped there is no current wave (-1) and, even after 1.5 s, no
		// enemy.
		assertEquals(-1, m.nCurrentWave);
		assertEquals(20, def.getProtectData(m.nCurLife));
		h.waitMs(1500);
		assertTrue(enemies().isEmpty());
		h.tap(60, 545);
		until(5000, () -> m.nCurrentWave == 0);
		until(10000, () -> enemies().size() > 1);
		// When the first enemy has type 777 the second is taken instead.
		Unit u = enemies().get(enemies().get(0).nUnitType == 777 ? 1 : 0);
		// Units start at least 1000 ms after their wave's start time.
		assertTrue(u.nStartTime - m.tWaveStartingTime[0] >= 1000);
		h.tap(740, 32);
		assertEquals(2, WorldTimer.nSpeed);
		h.tap(740, 32);
		assertEquals(4, WorldTimer.nSpeed);
		until(10000, () -> u.nCurLength > 200);
		Bitmap lane = m.stageData.getBGLaneImage().bmp;
		// The pixel is read in a frame, so the unit cannot move between reading x and y.
		onFrame(() -> assertEquals(0xFFFF00FF, lane.getPixel(u.x, u.y)));
		// An enemy reaching the goal costs lives and is counted as missed.
		until(60000, () -> def.getProtectData(m.nCurLife) < 20);
		assertTrue(c().nMissOutMonTotalCount > 0);
		h.tap(740, 32);
		assertEquals(1, WorldTimer.nSpeed);
	}

	@Test
	public void boxMonsterDropsOnTheLane_andKillingItGivesABuff() {
		start();
		Map m = play(0, 0);
		h.tap(60, 545);
		until(5000, () -> m.unitBoxMon != null);
		Unit_BoxMon b = m.unitBoxMon;
		// The box monster is in state 7 as it drops and in state 0 once it stands on the lane.
		assertEquals(7, b.nState);
		until(20000, () -> b.nState == 0);
		int gold = def.getProtectData(m.nGold);
		// A fixed hit of 100000 kills the box; its death must pay gold and set a global buff.
		onFrame(() -> b._damaged(Unit.ATK_TYPE_FIXED, 100000, false, true));
		until(10000, () -> m.unitBoxMon == null && Map.nGlobalBuffType > 0);
		assertTrue(def.getProtectData(m.nGold) > gold);
	}

	@Test
	public void dropMonAndBoxMonsterKilledWhileFrozenOrStunnedAreGone() {
		start();
		Map m = play(0, 0);
		h.tap(60, 545);
		until(5000, () -> m.unitBoxMon != null);
		Unit_BoxMon b = m.unitBoxMon;
		Unit[] d = new Unit[1];
		// Adds a unit of type 18 to the stage in a frame and keeps it for the checks below.
		onFrame(() -> d[0] = m.addUnit(18, 0, null, false));
		until(30000, () -> b.nState == 0 && d[0].nState == 0);
		int n = Map.nEnemyUnitCount;
		// Stun, freeze and both lethal hits happen in one frame, so each unit is still disabled
		// when it dies.
		onFrame(() -> {
			b.stun(60000);
			d[0].freeze(60000);
			b._damaged(Unit.ATK_TYPE_FIXED, 100000, false, true);
			d[0]._damaged(Unit.ATK_TYPE_FIXED, 100000, false, true);
		});
		until(5000, () -> !m.objs.contains(b) && !m.objs.contains(d[0]));
		// Both deaths lower the enemy count by exactly one each.
		assertEquals(n - 2, Map.nEnemyUnitCount);
	}

	@Test
	public void livesAtZeroGiveTheDefeatScreen_andAContinueItemReplaysTheWave() {
		start();
		Map m = play(0, 0);
		// One life in both the current and stage values, so the first unit to escape ends the
		// stage.
		onFrame(() -> m.nCurLife = m.nLife = def.protectData(1));
		h.tap(60, 545);
		fast();
		until(60000, () -> at(36) && c().focusedCtrl instanceof CtrlFailedGame && ((CtrlFailedGame) c().focusedCtrl).nScene == 2);
		assertEquals(0, def.getProtectData(m.nCurLife));
		int wave = m.nCurrentWave;
		// A new game holds two continue items; using one at (526, 450) and confirming at (450,
		// 341) leaves one.
		assertEquals(2, def.getProtectData(c().nItemContinue));
		h.tap(526, 450);
		dialog(40);
		h.tap(450, 341);
		until(10000, () -> at(34));
		assertEquals(1, def.getProtectData(c().nItemContinue));
		// The continue brings back one life, the stage's nLife set above, and replays the same
		// wave.
		assertEquals(1, def.getProtectData(m.nCurLife));
		assertEquals(wave, m.nCurrentWave);
		assertFalse(m.bEOG);
	}

	@Test
	public void allWavesDoneAndNoEnemyLeftGiveTheClearScreen_starsAndBlocksSaved_nextStageOpen() {
		start();
		Map m = play(0, 0);
		h.tap(60, 545);
		// Once the next-wave button is offered, tapping it again calls the next wave early.
		until(10000, () -> m.bShowGoWaveBtn);
		h.tap(60, 545);
		fast();
		until(90000, () -> at(35) && c().focusedCtrl instanceof CtrlClearGame);
		// Clearing with 12 of 20 lives gives two stars, and the stage record gets OPEN with both
		// star bits.
		assertEquals(12, def.getProtectData(m.nCurLife));
		assertEquals(2, m.nResultStar);
		assertEquals(OPEN | STAR1 | STAR2, stageBits(0));
		assertEquals(OPEN, stageBits(1));
		int blocks = h.act.getSharedPreferences(h.act.getPackageName() + "_TD.dat", Context.MODE_PRIVATE).getInt("12", 0);
		// At least 2 * 10 + 50 / 2 = 45 blocks are expected; the saved value under key "12" must
		// equal the protected counter.
		assertTrue(blocks >= 2 * 10 + 50 / 2);
		assertEquals(blocks, def.getProtectData(c().nBlockPoint));
		// The clear screen has two children once its animation has ended; only then is (560, 450)
		// tapped to go back to the stages.
		until(5000, () -> c().focusedCtrl.child.size() == 2);
		h.tap(560, 450);
		until(20000, () -> at(33));
		assertFalse(((CtrlSelectStage) c().focusedCtrl).bLocked[1]);
	}

	@Test
	public void pauseMenuResumesRestartsOpensOptionsAndQuitsToTheStages() {
		start();
		Map m = play(0, 0);
		h.tap(60, 545);
		until(5000, () -> m.nCurrentWave == 0);
		// (838, 32) pauses: question 0 comes up and the world timer stops.
		h.tap(838, 32);
		dialog(0);
		assertFalse(WorldTimer.bStart);
		h.tap(450, 341);
		until(5000, () -> at(10));
		// From the options (state 10), (637, 182) returns to the pause question, and (450, 241)
		// resumes with the timer running.
		h.tap(637, 182);
		dialog(0);
		h.tap(450, 241);
		until(5000, () -> at(34) && WorldTimer.bStart);
		// the screen locks: paused, resumed and paused again under the lock screen, then unlocked
		h.ctl.pause();
		shadowOf(GameView.km).setInRestrictedInputMode(true);
		h.ctl.resume().pause();
		shadowOf(GameView.km).setInRestrictedInputMode(false);
		h.ctl.resume();
		assertTrue(WorldTimer.bStart);
		h.tap(838, 32);
		dialog(0);
		// (450, 291) restarts the stage: no wave is current and the buttons settle again.
		h.tap(450, 291);
		until(60000, () -> at(34) && m.nCurrentWave == -1 && inPlace());
		h.tap(838, 32);
		dialog(0);
		// (450, 391) quits the stage to the stage screen.
		h.tap(450, 391);
		until(20000, () -> at(33));
	}

	@Test
	public void newTowersShowTheirPopupOnFirstSightOnly() {
		// Stage 1 is open; entering it shows the popups for tower 0 and then tower 2, in that
		// order.
		start(1, OPEN);
		toStages(0);
		tapStage(1);
		until(5000, () -> ((CtrlSelectStage) c().focusedCtrl).nSelectAniState == 2);
		h.tap(450, 357);
		for (int t : new int[] { 0, 2 }) {
			until(60000, () -> at(37) && c().focusedCtrl instanceof CtrlTowerInfo && ((CtrlTowerInfo) c().focusedCtrl).nScene == 2);
			assertEquals(t, c().nShowTower);
			h.tap(610, 480);
		}
		until(60000, () -> at(34) && inPlace());
		// Reloading the tower info from its record shows both towers marked as seen (2).
		c().loadTowerInfo();
		assertEquals(2, c().newTowerInfo[0]);
		assertEquals(2, c().newTowerInfo[2]);
	}

	@Test
	public void clearingTheLastStagePlaysTheEnding() {
		// Stages 45 and 55 are open; play(5, 5) sets area 5 directly and enters its stage 5.
		start(45, OPEN | STAR1, 55, OPEN);
		Map m = play(5, 5);
		fast();
		until(180000, () -> {
			// Each poll calls the next wave as soon as it is offered and kills every unit in a
			// state up to UNIT_FIGHT, so all waves pass quickly.
			if (m.bShowGoWaveBtn) m.nGoNextWave = 2;
			for (Unit u : enemies()) if (u.nState <= Unit.UNIT_FIGHT) u._damaged(Unit.ATK_TYPE_FIXED, 1000000, false, true);
			return c().nGameState == 35;
		});
		until(10000, () -> at(35) && c().focusedCtrl instanceof CtrlClearGame && c().focusedCtrl.child.size() == 2);
		h.tap(560, 450);
		until(20000, () -> c().nGameState == 45);
		// Clearing this stage plays the ending (state 45), writes record TD.end and opens stage
		// 60.
		assertTrue(RMS.isExit("TD.end"));
		assertTrue(c().isOpenStage(60));
	}

	@Test
	public void challengeTakesItsFee_scoresTheRun_andKeepsTheLocalBest() {
		start(5, OPEN | STAR1);
		Ctrl.theRMS.open("TD.chg", true);
		// The challenge record holds a player name in a 32-char field.
		Ctrl.theRMS.writeString("tester", 32);
		Ctrl.theRMS.close();
		c().nBlockPoint = def.protectData(50);
		toStages(0);
		h.tap(90, 560);
		until(10000, () -> at(48));
		h.tap(453, 451);
		// (453, 451) chooses bonus 3, which must be set to 5 in protected form before the run
		// starts at (517, 510).
		until(2000, () -> ((CtrlChallengeMode) c().focusedCtrl).nBonus[3] == def.protectData(5));
		h.tap(517, 510);
		until(60000, () -> at(34) && inPlace());
		Map m = map();
		assertTrue(Map.bChallengeMode);
		assertEquals(10000, m.nStage);
		// Starting the run takes 5 of the 50 blocks, runs stage 10000 and gives one plane charge.
		assertEquals(45, def.getProtectData(c().nBlockPoint));
		assertEquals(1, def.getProtectData(m.nPlaneSkillCount));
		onFrame(() -> m.nCurLife = def.protectData(1));
		h.tap(60, 545);
		fast();
		until(60000, () -> c().nGameState == 36 && c().focusedCtrl instanceof CtrlRankResult);
		int best = m.getLocalScore().maxScore;
		assertEquals(m.nTotalScore, best);
		assertTrue(best > 0);
		// Saving a score of 1 after the run must not lower the local best.
		onFrame(() -> { m.nTotalScore = def.protectData(1); m.saveScore(0); });
		assertEquals(best, m.getLocalScore().maxScore);
	}

	@Test
	public void everyStageLoadsAWorkingMapAndWaves() {
		h = Host.start();
		TextFile t = new TextFile();
		// Scene arguments 1 and 2 of each listed stage scene in text file 1 must be positive.
		assertTrue(t.read(1, 1000));
		for (int n : new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 90, 97, 98, 99 }) {
			t.readScene(n);
			assertTrue(n + "", t.getIntArg(1) > 0 && t.getIntArg(2) > 0);
		}
		StageData d = new StageData();
		// Stage 70 has no data, unlike the stages listed below.
		assertFalse(d.isExist(70));
		for (int n : new int[] { 0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 20, 21, 22, 23, 24, 25, 30, 31, 32, 33, 34, 35, 40, 41, 42, 43, 44, 45,
				50, 51, 52, 53, 54, 55, 60, 61, 62, 63, 64, 65, 10000, 20000, 30000, 40000, 50000, 60000, 99999 }) {
			assertTrue(n + "", d.prepareingGameData(n));
			if (n < 100) assertNotNull(d.getThumbnail(n));
			if (n % 10 == 0 && n < 100) assertNotNull(d.getAreaImage(n));
			TDMapData md = new TDM().load(d.getMapData());
			// The map has one entry in nRPArray per tower spot.
			assertEquals(md.twList.size(), md.nRPArray.length);
			for (ArrayList<TDPoint> l : md.ptList) {
				assertTrue(l.size() >= 3);
				// Every lane point inside the 900x600 screen must fall on a lane pixel of the
				// background lane image.
				for (TDPoint p : l) if (p.x >= 0 && p.x < 900 && p.y >= 0 && p.y < 600) assertEquals(0xFFFF00FF, d.getBGLaneImage().bmp.getPixel(p.x, p.y));
			}
			t.setText(d.getWaveData());
			t.readScene(0);
			// Scene 0 of the wave data gives the wave count in argument 0 and the lane count in
			// argument 3; the lane count must match the map's lanes.
			int lanes = t.getIntArg(3);
			assertEquals(n + "", md.ptList.length, lanes);
			assertTrue(t.getIntArg(0) >= 1);
			for (int w = 0; w < t.getIntArg(0); w++) {
				TextFile u = new TextFile();
				u.setText(d.getWaveData());
				int j = 0;
				// Entries of wave w are read from scenes (w + 1) * 100 + j: wave 2 uses 300, 301
				// and so on, until a scene is missing or its argument 0 is 0.
				for (; u.readScene((w + 1) * 100 + j) && u.getIntArg(0) != 0; j++) {
					assertTrue(n + "/" + w, u.getIntArg(1) <= u.getIntArg(2) && u.getIntArg(2) <= 25 && u.getIntArg(3) < lanes);
					// Arguments 1 and 2 must not span 21 unless the stage is a fifth stage above
					// 50, such as 55.
					assertTrue(u.getIntArg(1) > 21 || u.getIntArg(2) < 21 || n % 10 == 5 && n > 50);
				}
				// Each wave must have between 1 and 100 entries.
				assertTrue(n + "/" + w, j >= 1 && j <= 100);
			}
		}
	}

	@Test
	public void batEggHatchesABatWhereItWasLaid_andEnemyArrowsHitTheirTarget() throws Exception {
		h = Host.start().toMainMenu();
		Map m = new Map();
		Unit[] u = new Unit[2];
		onFrame(() -> {
			// The stage is built outside the normal menus, in a frame; unit 23 goes on lane 1 and
			// unit 0 on lane 0.
			assertTrue(m.prepare(10));
			u[0] = m.addUnit(23, 1, null, false);
			u[1] = m.addUnit(0, 0, null, false);
		});
		WorldTimer.initialize();
		WorldTimer.start();
		Unit bat = u[0], wolf = u[1];
		bat.nCurLength = 123;
		BatEgg egg = new BatEgg(m, bat);
		// The second unit is made type 2 with 100 health so that the enemy arrow targets it.
		wolf.nObjType = 2;
		wolf.nHealth = wolf.nCurHealth = 100;
		ArrowE arrow = new ArrowE(m, 0, 0, wolf, 7);
		assertEquals(1, arrow.nState);
		Graphics g = new Graphics(Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888));
		egg.draw(g);
		arrow.draw(g);
		// The first draw neither hatches the egg nor lets the arrow hit.
		assertEquals(0, egg.nState);
		assertEquals(100, wolf.nCurHealth);
		// Sleeping past HATCH lets the egg's next draw hatch it.
		Thread.sleep(BatEgg.HATCH + 100);
		onFrame(() -> egg.draw(g));
		arrow.draw(g);
		assertEquals(2, egg.nState);
		// The hatched bat is the newest object: type 297, on lane 1 and at the egg's saved length
		// 123.
		Unit b = (Unit) m.objs.get(m.objs.size() - 1);
		assertEquals(297, b.nUnitType);
		assertEquals(1, b.nChoicedLine);
		assertEquals(123, b.nSavedLength, 0);
		assertEquals(2, arrow.nState);
		// The arrow hits with its power of 7, leaving 100 - 7 = 93 health.
		assertEquals(93, wolf.nCurHealth);
	}
}
