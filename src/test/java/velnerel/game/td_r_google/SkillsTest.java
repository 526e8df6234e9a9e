/*
 * Robolectric tests that check the stage skills in stage 1-1: arming, cooldown, effects on
 * enemies, item spending and what learned masteries add. Each test first calls toStage, which
 * borrows StageTest to reach the running stage and sets h and m; every helper here reads those two
 * fields. Skills are used by tapping children of m.buttons by index: in these tests child 2 arms
 * the first skill, child 3 the second, children 4 and 6 act at once, and child 5 calls the wave.
 * Enemies are looked up under GameView.mSurfaceHolder, so the game's frame thread cannot change
 * the object list during the scan.
 */
package velnerel.game.td_r_google;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.GameView;

/** Skills in stage 1-1, reached with the tutorial marked done and taps through the menus. */
@RunWith(RobolectricTestRunner.class)
public class SkillsTest {
	/**
	 * Pixel colour of the lane in the stage's lane image; StageTest checks lane points against the
	 * same value.
	 */
	static final int LANE = 0xFFFF00FF;
	/**
	 * Both fields stay null until toStage runs, which is why end() checks h before stopping it.
	 */
	Host h;
	Map m;

	@After
	public void end() {
		if (h != null) h.stop();
	}

	/** Starts stage 1-1 with the given skill masteries learned, and its first wave if asked. */
	void toStage(boolean wave, int... learned) {
		// The StageTest instance is used only for its helpers; its host becomes this test's host,
		// so this class's end() is the one that stops it.
		StageTest st = new StageTest();
		st.start();
		h = st.h;
		// Masteries are raised to level 1 after the main menu is reached but before play enters
		// the stage.
		for (int id : learned) Ctrl.theCommon.findMasteryID(id).setLevel(1);
		m = st.play(0, 0);
		if (!wave) return;
		// Calling the first wave and waiting for an enemy on the lane makes sure that skills
		// needing a tapped unit have a target.
		tapButton(5);
		assertTrue(h.waitFor(8000, () -> enemy() != null));
	}

	void tapButton(int child) {
		Ctrl b = m.buttons.getChildAt(child);
		// Taps the button's centre: a button at x 100 with width 60 is tapped at x 130.
		h.tap(b.x + b.w / 2, b.y + b.h / 2);
	}

	/** The first enemy that stands on a lane pixel well inside the screen. */
	Unit enemy() {
		synchronized (GameView.mSurfaceHolder) {	// the frame thread changes the lists while it draws
			for (MyObj o : m.objs)
				if (o.nObjType == 3 && o.nState <= 4 && ((Unit) o).x > 40 && onLane(((Unit) o).x, ((Unit) o).y)) return (Unit) o;
		}
		return null;
	}

	boolean onLane(int x, int y) {
		// Reads the lane image at the unit's own coordinates, so a unit counts only while it
		// stands on a lane pixel.
		return m.stageData.getBGLaneImage().bmp.getPixel(x, y) == LANE;
	}

	@Test
	public void skillFiresOnlyAfterFirstWaveAndOffCooldown() {
		toStage(false);
		// Before the first wave the skill button does nothing, so nUseSkill stays 0.
		tapButton(2);
		assertEquals(0, m.nUseSkill);
		tapButton(5);
		assertTrue(h.waitFor(8000, () -> enemy() != null));
		tapButton(2);
		assertEquals(1, m.nUseSkill);
		Unit u = enemy();
		h.tap(u.x, u.y);
		// Tapping the unit uses the armed skill, which clears nUseSkill back to 0.
		assertEquals(0, m.nUseSkill);
		tapButton(2);
		assertEquals("cooling down", 0, m.nUseSkill);
		// Moving the saved start time back by one full cooldown makes the cooldown look spent
		// without waiting; the button enables itself on a later frame, hence the wait.
		m.mySkillList[0].tSavedCoolTime -= m.nSkillCoolTime[0];
		assertTrue(h.waitFor(1000, () -> !m.buttons.getChildAt(2).bDisable));
		tapButton(2);
		assertEquals(1, m.nUseSkill);
	}

	@Test
	public void nuclearHurtsUnitsNearTheTappedLanePoint() {
		toStage(true);
		Unit u = enemy();
		int hp = u.nCurHealth;
		tapButton(2);
		h.tap(u.x, u.y);
		// The strike must cost health within 300 ms of the tap on the unit's position.
		assertTrue(h.waitFor(300, () -> u.nCurHealth < hp));
	}

	@Test
	public void masteriesAddMiniBombsToNuclearAndAStunToCymbals() {
		// Learns masteries 1012, 1050 and 1052 together; cymbalsHitAtOnce shows that 1012 alone is
		// enough for the cymbals button.
		toStage(true, 1012, 1050, 1052);
		Unit u = enemy();
		tapButton(4);
		assertTrue(h.waitFor(300, () -> u.bStun));
		assertEquals(1, m.nMiniBombCount);
		tapButton(2);
		h.tap(u.x, u.y);
		assertTrue(h.waitFor(300, () -> {
			synchronized (GameView.mSurfaceHolder) {
				// Subtype 1000 is looked for among the effect objects; the list is read under the
				// frame lock like enemy().
				return m.effObjs.stream().anyMatch(o -> o.nSubType == 1000);
			}
		}));
	}

	@Test
	public void freezeStopsUnitsForAWhile() {
		// Mastery 1011 is needed here: without it the same button stays locked, as
		// skillNotLearnedStaysLocked shows.
		toStage(true, 1011);
		Unit u = enemy();
		tapButton(3);
		assertEquals(2, m.nUseSkill);
		h.tap(u.x, u.y);
		assertTrue(h.waitFor(500, () -> u.bFreeze));
		SkillFreeze s = (SkillFreeze) m.mySkillList[1];
		// The freeze skill keeps one effect entry per frozen unit, and the first entry must hold
		// the tapped unit.
		assertEquals(u, s.effs.get(0).unit);
		int x = u.x;
		h.waitMs(1000);
		// An unchanged x after one second shows that the frozen unit does not walk.
		assertEquals(x, u.x);
		assertTrue(h.waitFor(4000, () -> !u.bFreeze));
		assertTrue(h.waitFor(3000, () -> s.effs.isEmpty()));
		// Once the freeze and its effects are gone, the unit walks on and its x changes.
		assertTrue(h.waitFor(2000, () -> u.x != x));
	}

	@Test
	public void cymbalsHitAtOnce() {
		toStage(true, 1012);
		Unit u = enemy();
		int hp = u.nCurHealth;
		tapButton(4);
		assertEquals(0, m.nUseSkill);
		assertTrue(h.waitFor(300, () -> u.nCurHealth < hp));
	}

	@Test
	public void airplaneStrikesAndSpendsOneItem() {
		toStage(true);
		Unit u = enemy();
		int hp = u.nCurHealth;
		// Item counts are kept in protected form, so they are read through def.getProtectData; a
		// new game starts with three skill items.
		assertEquals(3, def.getProtectData(Ctrl.theCommon.nItemSkill));
		tapButton(6);
		assertEquals(2, def.getProtectData(Ctrl.theCommon.nItemSkill));
		// The spent item is also written to the app preferences file named after the package plus
		// _TD.dat, under key "11".
		assertEquals(2, h.act.getSharedPreferences(h.act.getPackageName() + "_TD.dat", Context.MODE_PRIVATE).getInt("11", 0));
		assertTrue(h.waitFor(3000, () -> u.nCurHealth < hp));
		// In challenge mode a plane charge of the stage is spent instead of an item.
		Map.bChallengeMode = true;
		try {
			// Gives the stage two plane charges in protected form; one tap must leave one and must
			// not touch the items.
			m.nPlaneSkillCount = def.protectData(2);
			// Slot 3 of the skill list backs button 6; its cooldown is spent in the same way as in
			// the first test.
			m.mySkillList[3].tSavedCoolTime -= m.nSkillCoolTime[3];
			assertTrue(h.waitFor(1000, () -> !m.buttons.getChildAt(6).bDisable));
			tapButton(6);
			assertEquals(1, def.getProtectData(m.nPlaneSkillCount));
			assertEquals(2, def.getProtectData(Ctrl.theCommon.nItemSkill));
		} finally {
			Map.bChallengeMode = false;
		}
	}

	@Test
	public void tapOffTheLaneKeepsTheSkillArmedAndItsButtonCancelsIt() {
		toStage(true);
		tapButton(2);
		// (300, 470) is checked to lie off the lane before it is tapped, so the test cannot pass
		// by hitting a lane.
		assertFalse(onLane(300, 470));
		h.tap(300, 470);
		assertEquals(1, m.nUseSkill);
		tapButton(2);
		assertEquals(0, m.nUseSkill);
		// Cancelling by the button does not start the cooldown, so skill 0 can still be used.
		assertTrue(m._canUseSkill(0));
	}

	@Test
	public void skillNotLearnedStaysLocked() {
		toStage(true);
		// No mastery is learned, so the second skill is not enabled and its button neither arms
		// nor enables.
		assertFalse(m.bEnabledSkill[1]);
		tapButton(3);
		assertEquals(0, m.nUseSkill);
		assertTrue(((CtrlButton) m.buttons.getChildAt(3)).bDisable);
	}

	@Test
	public void skillsUsedCountTowardTheirAchievement() {
		toStage(true);
		// With the count at 28, achievement 4 is still missing after the airplane use and is
		// reached by the nuclear use that follows.
		m.nUsedSkillCount = 28;
		tapButton(6);
		assertFalse(Ctrl.theCommon.isAchieve(4));
		Unit u = enemy();
		tapButton(2);
		h.tap(u.x, u.y);
		assertTrue(Ctrl.theCommon.isAchieve(4));
	}
}
