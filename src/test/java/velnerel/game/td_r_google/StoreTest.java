/*
 * Robolectric tests of purchases, rewarded video and Play Games sign-in, driven by taps. Each
 * purchase test first buys without pay() and expects TD.nPurchase 2 and no item, then calls pay()
 * and expects 1 and the item. pay() swaps the activity's private billing helper by reflection for
 * one that reports success at once and replaces vproxy with a verifier that accepts. state() waits
 * until no question is up and the given scene is settled.
 */
package velnerel.game.td_r_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Purchase;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.game.billing.InAppVerify;
import velnerel.game.billing.NetworkResponse;
import velnerel.lib.BillingActivity;
import velnerel.lib.GameView;
import velnerel.lib.GooglePlusActivity;

/** [store]: purchases (refused by the stand-ins, paid by pay()), rewarded video, Play Games sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	Host h;

	@After
	public void end() {
		if (h != null) h.stop();
	}

	Common c() { return Ctrl.theCommon; }

	/** Puts a paying billing helper and an accepting verifier into the activity. */
	void pay() throws Exception {
		Field f = BillingActivity.class.getDeclaredField("mHelper");
		f.setAccessible(true);
		// launchPurchaseFlow reports result 0 with a purchase of the asked sku and payload, and
		// consumeAsync reports the purchase as consumed.
		f.set(h.act, new IabHelper(h.act, null) {
			@Override public void launchPurchaseFlow(Activity a, String sku, int code, OnIabPurchaseFinishedListener l, String payload) {
				l.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku, payload));
			}
			@Override public void consumeAsync(Purchase p, OnConsumeFinishedListener l) {
				l.onConsumeFinished(p, new IabResult(0, "Consumed"));
			}
		});
		h.act.vproxy = new InAppVerify(NetworkResponse.GameType.ToyDefenderR, h.act, false) {
			InAppProcess p;
			// The process handed to requestBilling is kept so that onItemPurchaseComplete can
			// report success straight to it.
			@Override public void requestBilling(InAppProcess p) { super.requestBilling(this.p = p); }
			@Override public void onItemPurchaseComplete(String json, String signature) { p.onResult(this, true); }
		};
	}

	void state(int s) {
		assertTrue("state " + s, h.waitFor(3000, () -> Ctrl.theApp.nGameState == 0 && StageTest.at(s)));
		// Waits 100 ms more after the scene settles before the next tap.
		h.waitMs(100);
	}

	/** Taps the button of the current screen that notifies id. */
	void tapButton(int id) {
		// Searches the focused scene's children for the one whose notification carries id and taps
		// its centre; no match fails the test.
		for (Ctrl o : ((CtrlScene) c().focusedCtrl).child)
			if (o.notification != null && o.notification.btnID == id) {
				h.tap(o.x + o.w / 2, o.y + o.h / 2);
				return;
			}
		throw new AssertionError("no button " + id);
	}

	@Test
	public void shopPackIsRefusedUnpaidAndGrantedWhenPaid() throws Exception {
		h = Host.start().toMainMenu();
		// (845, 545) opens the shop, state 43; button 4 buys pack 4.
		h.tap(845, 545);
		state(43);
		tapButton(4);
		assertTrue(h.waitFor(3000, () -> TD.nPurchasePID == 4 && TD.nPurchase == 2));
		state(43);
		assertEquals(3, def.getProtectData(c().nItemSkill));

		pay();
		tapButton(4);
		assertTrue(h.waitFor(3000, () -> TD.nPurchase == 1));
		assertTrue(h.waitFor(3000, () -> Ctrl.theApp.nGameState == 1 && Ctrl.theApp.nQScene == 51));
		// The paid pack adds 15 skill items to the 3 of a new game and shows question 51 with its
		// text.
		assertEquals(3 + 15, def.getProtectData(c().nItemSkill));
		assertEquals("15 skill items", Ctrl.theApp.strRData[0]);
		// A paid pack also sets key "14" in _TD.dat.
		assertTrue(h.act.getSharedPreferences(h.act.getPackageName() + "_TD.dat", Context.MODE_PRIVATE).getBoolean("14", false));
	}

	@Test
	public void masteryUnlockIsGrantedOnlyWhenPaid() throws Exception {
		h = Host.start().toMainMenu();
		synchronized (GameView.mSurfaceHolder) {
			// The current control is unfocused before state 38 is called, both within one frame.
			c().unfocusingCtrl();
			c().callState(38);
		}
		for (boolean paid : new boolean[] { false, true }) {
			if (paid) pay();
			state(38);
			h.tap(290, 390);
			MenusTest.upgrade(h);
			assertTrue(h.waitFor(3000, () -> StageTest.asking(26)));
			h.choose((CtrlRichTextBox) Ctrl.theApp.focusedCtrl, 1);
			// Mastery purchases use id 10; only the paid pass makes mastery 12's appear state
			// 1000.
			assertTrue(h.waitFor(3000, () -> TD.nPurchasePID == 10 && TD.nPurchase == (paid ? 1 : 2)));
			state(38);
			assertEquals(paid ? 1000 : 0, c().findMasteryID(12).getAppearState());
		}
	}

	@Test
	public void rewardedVideoAsksWhenBlockedThenFindsNoAd() {
		h = Host.start().toMainMenu();
		h.tap(845, 545);
		state(43);
		tapButton(777);
		// With ads blocked, the shop asks first; ok clears bBlockAds and the shop then shows the
		// no-ads toast.
		assertTrue(h.waitFor(2000, () -> h.shown.contains("dialog: Attention / " + def.getString(19))));
		h.answer("ok");
		assertFalse(Ctrl.theApp.bBlockAds);
		assertTrue(h.waitFor(2000, () -> h.shown.contains("toast: No more ads available.")));
	}

	@Test
	public void playGamesSignInShowsAchievementsAndReportsThem() {
		h = Host.start().toMainMenu();
		// (42, 182) starts sign-in through an activity for result and leaves the player logged in.
		h.tap(42, 182);
		assertTrue(h.waitFor(3000, () -> shadowOf(h.act).peekNextStartedActivityForResult() != null));
		assertTrue(h.act.GooglePlusIsLoggedin());

		// Tutorial and challenge flags are cleared before achievement 3 is inserted; loading the
		// achievements then gives one id.
		Map.bTutorial = Map.bChallengeMode = false;
		synchronized (GameView.mSurfaceHolder) { c().insertAchievement(3, true); }
		List<String> ids = new ArrayList<String>();
		Games.Achievements.load(null, false).setResultCallback(r -> { for (Achievement a : r.getAchievements()) ids.add(a.getAchievementId()); });
		h.waitMs(100);
		assertEquals(1, ids.size());

		h.tap(450, 265);
		state(11);
		tapButton(300);
		// Button 300 signs out and stores isLogin false in the package's .ggpLoginInfo file;
		// button 200 signs in again.
		assertTrue(h.waitFor(3000, () -> !h.act.GooglePlusIsLoggedin()));
		assertFalse(h.act.getSharedPreferences(h.act.getPackageName() + ".ggpLoginInfo", Context.MODE_PRIVATE).getBoolean("isLogin", true));
		state(11);
		tapButton(200);
		assertTrue(h.waitFor(3000, () -> h.act.GooglePlusIsLoggedin()));
		state(11);
		tapButton(300);	// the screen offers SIGN OUT at once
	}

	@Test
	public void playGamesSignInFailingWithNoResolutionShowsAnErrorAndReturnsToTheOptions() throws Exception {
		h = Host.start().toMainMenu();
		Field f = GooglePlusActivity.class.getDeclaredField("mGoogleApiClient");
		f.setAccessible(true);
		// connect() fails at once with an empty ConnectionResult, which has no resolution, so the
		// game shows its sign-in error and returns to the options.
		f.set(h.act, new GoogleApiClient() {
			@Override public void connect() { h.act.onConnectionFailed(new ConnectionResult()); }
		});
		h.tap(450, 265);
		state(11);
		tapButton(200);
		assertTrue(h.waitFor(3000, () -> h.shown.contains("dialog:  / ERROR:signin_other_error")));
		state(11);
	}

	@Test
	public void continuePackIsGrantedOnlyWhenPaid_andTheResultAsksForAnInterstitial() throws Exception {
		StageTest st = new StageTest();
		st.start();
		h = st.h;
		List<Integer> sent = new ArrayList<Integer>();
		Handler game = GameView.mHandler;
		// Every message sent to the game's handler is recorded by its what and a copy is passed
		// on, so the test can see which requests were sent.
		GameView.mHandler = new Handler(Looper.getMainLooper()) {
			@Override public boolean sendMessageAtTime(Message m, long t) {
				sent.add(m.what);
				return game.sendMessageAtTime(Message.obtain(m), t);
			}
		};
		Map m = st.play(0, 0);
		// One life and no continue items, so the failure screen has to offer a continue pack for
		// sale.
		StageTest.onFrame(() -> { m.nCurLife = m.nLife = def.protectData(1); c().nItemContinue = 0; });
		h.tap(60, 545);
		st.fast();
		st.until(60000, () -> StageTest.at(36) && c().focusedCtrl instanceof CtrlFailedGame && ((CtrlFailedGame) c().focusedCtrl).nScene == 2);
		// Message 402 is sent while the failure screen is reached.
		assertTrue(sent.contains(402));
		for (boolean paid : new boolean[] { false, true }) {
			if (paid) pay();
			h.tap(526, 450);
			st.dialog(41);
			h.choose((CtrlRichTextBox) Ctrl.theApp.focusedCtrl, 1);
			// The continue pack uses purchase id 6; the paid pass confirms question 42 and ends
			// with 3 continue items.
			assertTrue(h.waitFor(3000, () -> TD.nPurchasePID == 6 && TD.nPurchase == (paid ? 1 : 2)));
			if (paid) {
				st.dialog(42);
				h.tap(450, 300);
			}
			st.until(5000, () -> StageTest.at(36));
			assertEquals(paid ? 3 : 0, def.getProtectData(c().nItemContinue));
		}
	}

	@Test
	public void areaSixIsOfferedAndItsKeyWrittenOnlyWhenPaid() throws Exception {
		StageTest st = new StageTest();
		st.start(55, StageTest.OPEN | StageTest.STAR1 | StageTest.STAR2);
		h = st.h;
		// what the data update leaves: areas up to 6 may be entered
		FileOutputStream o = h.act.openFileOutput("enableDownload.txt", 0);
		o.write('6');
		o.close();
		st.toAreas();
		// Two leftward drags scroll the area list so area 6 comes into view.
		h.drag(800, 300, 0, 300);
		h.drag(800, 300, 0, 300);
		CtrlSelectArea a = (CtrlSelectArea) c().focusedCtrl;
		for (boolean paid : new boolean[] { false, true }) {
			if (paid) pay();
			st.until(5000, () -> StageTest.at(32) && a.nSelectAniState == 0);
			for (Ctrl b : a.child)
				if (b.notification.btnID == 6) h.tap(b.x - a.xScroll + b.w / 2, b.y + b.h / 2);
			st.until(5000, () -> a.bCloseBtn);
			h.tap(527, 490);
			st.dialog(11);
			h.choose((CtrlRichTextBox) Ctrl.theApp.focusedCtrl, 1);
			assertTrue(h.waitFor(3000, () -> TD.nPurchasePID == 11 && TD.nPurchase == (paid ? 1 : 2)));
			// Area 6 counts as purchased only after the paid pass.
			assertEquals(paid, c().isPurchased(6));
		}
		// After the purchase, question 12 comes up; closing it leads to the stage screen.
		st.dialog(12);
		h.tap(450, 300);
		st.until(10000, () -> StageTest.at(33));
	}
}
