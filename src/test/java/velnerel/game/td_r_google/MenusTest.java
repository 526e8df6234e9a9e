/*
 * Drives the menus through Host the way a player would. Each test reaches the main menu, taps
 * screen points, waits for Common states and question boxes through StageTest's checks, then
 * asserts on Common and MainApp fields and on saved files. Changes made straight on game objects
 * go through run(), so they land between two frames. A test that stops and starts Host again
 * checks the values the game reads back from storage.
 */
package velnerel.game.td_r_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.GameView;
import velnerel.lib.MyLanguage;
import velnerel.lib.RMS;

/** [menus]: question dialogs, help, encyclopedia, options, reset, achievements, mastery. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	Host h;
	/**
	 * Captured when the test object is built and put back in end(), because
	 * masteryUpgradesRefusesResetsAndIsSaved switches the default locale to Japan.
	 */
	Locale locale = Locale.getDefault();

	@After
	public void end() {
		// h is still null if start() failed before Host.start returned.
		if (h != null) h.stop();
		Locale.setDefault(locale);
	}

	/** Starts the game and waits for the main menu to take touches. */
	void start() {
		CtrlScene.lockedNotification = CtrlScene.selectedButton = null;	// a test that failed mid-tap leaves them
		h = Host.start().toMainMenu();
		// toMainMenu checks only Common's state; this also waits for MainApp to be idle and the
		// screen drawn.
		state(6);
	}

	Common c() { return Ctrl.theCommon; }
	MainApp app() { return Ctrl.theApp; }
	/**
	 * nBlockPoint holds the value in def.protectData form, so it is decoded before any comparison.
	 */
	int blocks() { return def.getProtectData(c().nBlockPoint); }

	/** Runs r between two frames. */
	void run(Runnable r) {
		// Holds the same lock that Host.waitFor holds while it checks a condition, so r never runs
		// in the middle of a frame.
		synchronized (GameView.mSurfaceHolder) { r.run(); }
	}

	/** Waits until the screen of Common state s is up and drawn. */
	void state(int s) {
		// app().nGameState is 1 while a question box is open, as
		// dialogDragDoesNotPickAndCloseButtonGivesNoChoice asserts, so 0 also means no box covers
		// the screen.
		assertTrue("state " + s, h.waitFor(3000, () -> app().nGameState == 0 && StageTest.at(s)));
		h.waitMs(100);
	}

	/** Waits for question q and returns its box. */
	CtrlRichTextBox question(int q) {
		assertTrue("question " + q, h.waitFor(3000, () -> StageTest.asking(q)));
		// The open question box is MainApp's focused control, not Common's.
		return (CtrlRichTextBox) app().focusedCtrl;
	}

	static String text(CtrlRichTextBox b) {
		// Joins the wrapped lines with single spaces, so a message that wraps still compares as
		// one sentence.
		return String.join(" ", b.lines);
	}

	String infoText() {
		// Returns "" when the focused scene has no rich text box yet, so waitFor keeps polling
		// until one appears.
		for (Ctrl o : ((CtrlScene) c().focusedCtrl).child) if (o instanceof CtrlRichTextBox) return text((CtrlRichTextBox) o);
		return "";
	}

	@Test
	public void helpOffersEncyclopediaStoryAndVersion() {
		start();
		h.tap(450, 345);
		CtrlRichTextBox b = question(4);
		assertEquals(3, b.nMenu);
		h.choose(b, 2);
		assertEquals("version " + GameView.getVersionName(), text(question(5)));
		h.tap(100, 100);
		state(6);

		h.tap(450, 345);
		h.choose(question(4), 0);
		state(46);
		h.tap(200, 240);
		state(64);
		assertTrue(h.waitFor(2000, () -> infoText().startsWith("Archer Tower")));
		h.tap(600, 480);
		state(46);
		h.tap(330, 48);
		assertTrue(h.waitFor(1000, () -> ((CtrlEncyclopedia) c().focusedCtrl).nCategory == 1));
		h.tap(110, 200);
		state(64);
		assertTrue(h.waitFor(2000, () -> infoText().startsWith("Wolf")));
		h.tap(600, 480);
		state(46);
		// Coming back from an entry's info screen (64) keeps the category tab that was chosen
		// before it.
		assertEquals(1, ((CtrlEncyclopedia) c().focusedCtrl).nCategory);
		h.tap(850, 50);
		state(6);
	}

	@Test
	public void optionsChangeVolumeLanguageAndAdsAndAreReadBack() {
		start();
		h.tap(450, 265);
		state(11);
		CtrlOption2 o = (CtrlOption2) c().focusedCtrl;
		CtrlScrollBar s = (CtrlScrollBar) o.child.get(0);
		// Drags the cursor a quarter of the way along the bar, which sets the music volume to 25.
		h.drag(s.xCursor, s.yCursor, s.x + s.w / 4, s.yCursor);
		assertTrue(h.waitFor(1000, () -> Ctrl.theSound.nBGM == 25));
		h.tap(610, 283);
		// List item 2 of the language dialog selects Japanese.
		h.answer("item 2");
		state(11);
		assertEquals(MyLanguage.JA, MyLanguage.sharedInstance().nLang);
		CtrlButton ads = ((CtrlOption2) c().focusedCtrl).btnAds;
		h.tap(ads.x + ads.w / 2, ads.y + ads.h / 2);
		assertTrue(h.waitFor(1000, () -> !app().bBlockAds));
		h.tap(637, 182);
		state(6);

		h.stop();
		// Sets English in memory only; after the restart, Japanese must come back from the saved
		// options.
		MyLanguage.sharedInstance().setLanguage(MyLanguage.EN);
		h = Host.start();
		assertEquals(25, Ctrl.theSound.nBGM);
		assertFalse(app().bBlockAds);
		assertEquals(MyLanguage.JA, MyLanguage.sharedInstance().nLang);
	}

	@Test
	public void resetAllProgressAsksThenRestoresDefaults() {
		start();
		// Seeds progress in every saved store (stage, mastery, towers, game data) so the reset has
		// something to clear.
		run(() -> {
			c().openStage(1);
			c().findMasteryID(10).setLevel(2);
			c().saveMastery();
			c().newTowerInfo[1] = 2;
			c().saveTowerInfo();
			c().nBlockPoint = def.protectData(50);
			c().nKilledTotalCount = 7;
			c().saveGameData();
		});
		h.tap(450, 265);
		state(11);
		h.tap(610, 353);
		// Choice 0 declines, so the 50 blocks and the file 1.stg survive; choice 1 on the next
		// pass resets.
		h.choose(question(60), 0);
		state(11);
		assertEquals(50, blocks());
		assertTrue(RMS.isExit("1.stg"));

		h.tap(610, 353);
		h.choose(question(60), 1);
		state(11);
		assertEquals(0, blocks());
		assertEquals(0, c().nKilledTotalCount);
		// After the reset, item skill returns to 3 and mastery card 2010 starts at level 1 rather
		// than 0.
		assertEquals(3, def.getProtectData(c().nItemSkill));
		assertEquals(0, c().findMasteryID(10).getLevel());
		assertEquals(1, c().findMasteryID(2010).getLevel());
		assertEquals(0, c().newTowerInfo[1]);
		assertEquals(0, c().findMasteryID(3010).getLevel());
		assertFalse(RMS.isExit("1.stg"));
		assertTrue(c().isOpenStage(0));
	}

	@Test
	public void achievementsShowInfoAndPayTheirRewardOnce() {
		start();
		h.tap(450, 185);
		state(39);
		h.tap(180, 190);
		CtrlAchievement a = (CtrlAchievement) c().focusedCtrl;
		assertTrue(h.waitFor(1000, () -> a.nSelected == 6 && "Gold Mine".equals(a.strInfoTitle)));
		assertEquals("Earn 100000 gold in all.", a.strInfo);
		assertEquals(50, a.nReward);

		// Both flags are static and outlive a test, so they are set before the reward is paid.
		Map.bTutorial = Map.bChallengeMode = false;
		run(() -> c().insertAchievement(0, true));
		// Achievement 0 pays 10 blocks; the second insert adds neither blocks nor a list entry.
		assertEquals(10, blocks());
		assertTrue(c().isAchieve(0));
		assertEquals(1, c().achievementList.size());
		assertNotNull(c().achievementList.get(0).img);
		run(() -> c().insertAchievement(0, true));
		assertEquals(10, blocks());
		assertEquals(1, c().achievementList.size());
	}

	void openMastery() {
		run(() -> {
			c().unfocusingCtrl();
			c().callState(38);
		});
		state(38);
	}

	/** Taps upgrade once the mastery screen takes touches and the selected card's info box shows it (600 ms after it opens). */
	static void upgrade(Host h) {
		CtrlMastery m = (CtrlMastery) Ctrl.theCommon.focusedCtrl;
		// The upgrade tap only counts once the info box (child 3) shows and bReadInfo has cleared.
		assertTrue(h.waitFor(3000, () -> Ctrl.theApp.nGameState == 0 && StageTest.at(38) && !m.bReadInfo && m.child.get(3).bVisible));
		h.tap(700, 556);
	}

	void resetMastery() {
		h.tap(660, 55);
		h.choose(question(24), 1);
		question(25);
	}

	@Test
	public void masteryUpgradesRefusesResetsAndIsSaved() {
		Locale.setDefault(Locale.JAPAN);	// costs and names are read in the game's language
		start();
		run(() -> c().nBlockPoint = def.protectData(100));
		openMastery();
		upgrade(h);
		assertTrue(h.waitFor(1000, () -> c().findMasteryID(10).getLevel() == 1));
		// From 100 blocks, level 1 costs 10 (leaves 90) and level 2 costs 20 (leaves 70).
		assertEquals(90, blocks());
		upgrade(h);
		assertTrue(h.waitFor(1000, () -> c().findMasteryID(10).getLevel() == 2));
		assertEquals(70, blocks());

		h.stop();
		start();
		assertEquals(2, c().findMasteryID(10).getLevel());
		assertEquals(70, blocks());
		run(() -> c().nBlockPoint = def.protectData(10));
		openMastery();
		upgrade(h);
		// With only 10 blocks, level 3 is refused with question 22.
		question(22);
		h.tap(450, 300);
		state(38);
		h.tap(560, 265);
		upgrade(h);
		// This card needs another card learned first (question 23); the card tapped next needs a
		// cleared stage (question 26), and its level stays 0.
		assertEquals("Learn one of these first: Extra Life", text(question(23)));
		h.tap(450, 300);
		state(38);
		h.tap(290, 390);
		upgrade(h);
		CtrlRichTextBox b = question(26);
		assertTrue(text(b).startsWith("Clear stage 1-3 first."));
		h.choose(b, 0);
		state(38);
		assertEquals(0, c().findMasteryID(12).getLevel());

		resetMastery();
		// 90 % of 10+20 for card 10; the two cards that start learned were never paid
		assertEquals(10 + 27, blocks());
		assertEquals(0, c().findMasteryID(10).getLevel());
		assertEquals(1, c().findMasteryID(2010).getLevel());
		h.tap(450, 300);
		state(38);
		resetMastery();
		// The second reset refunds nothing more, because every paid level was already returned.
		assertEquals(10 + 27, blocks());
	}

	@Test
	public void dialogDragDoesNotPickAndCloseButtonGivesNoChoice() {
		start();
		h.tap(450, 345);
		CtrlRichTextBox b = question(4);
		h.drag(450, 266, 450, 366);
		// A drag over the menu lines leaves the box open (state 1) without choosing.
		assertEquals(1, app().nGameState);
		CtrlButton x = (CtrlButton) b.child.get(0);
		h.tap(x.x + 20, x.y + 20);
		state(6);
		// The close button, child 0, ends the question with no choice, so nParam is -1.
		assertEquals(-1, app().nParam);
	}

	@Test
	public void masteryScrollClampsGlidesAndADragPicksNoCard() {
		start();
		openMastery();
		h.tap(100, 65 + 87 + 40);
		CtrlMastery m = (CtrlMastery) c().focusedCtrl;
		assertTrue(h.waitFor(1000, () -> m.nCategory == 1 && m.ctrlScroll.nMaxScroll > 0));
		int max = m.ctrlScroll.nMaxScroll, sel = m.nSelected;
		h.drag(500, 150, 400, 150);
		// A 100 px drag to the left scrolls exactly 100 and leaves the selected card unchanged.
		assertEquals(100, m.ctrlScroll.nScroll);
		assertEquals(sel, m.nSelected);
		h.drag(500, 150, 0, 150);
		// A 500 px drag stops at nMaxScroll instead of going past it.
		assertEquals(max, m.ctrlScroll.nScroll);
		h.drag(300, 150, 400, 150);
		assertEquals(max - 100, m.ctrlScroll.nScroll);
		// a fling: the release comes 40 px past the last move, so the content glides on
		h.touch(MotionEvent.ACTION_DOWN, 600, 150);
		h.touch(MotionEvent.ACTION_MOVE, 640, 150);
		h.touch(MotionEvent.ACTION_UP, 680, 150);
		// The finger moves 80 px in all, which by itself would leave the scroll at max-180; the
		// strict < shows the content kept moving after the release.
		assertTrue(h.waitFor(1000, () -> m.ctrlScroll.nScroll < max - 180));
	}
}
