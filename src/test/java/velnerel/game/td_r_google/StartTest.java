/*
 * Robolectric tests of start-up and platform plumbing: title to main menu, settings kept in
 * SharedPreferences across a restart, the quit question on the back key, store and mail intents, a
 * single activity creation, dirty-rectangle scaling, a copied image, and MSR chunk files and
 * palette mapping. Each test starts its own Host, and end() stops it after the test.
 */
package velnerel.game.td_r_google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.lib.GameView;
import velnerel.lib.Image;
import velnerel.lib.MSR;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Host h;

	@After
	public void end() {
		if (h != null) h.stop();
	}

	SharedPreferences prefs(String name) {
		// Game files live as SharedPreferences named after the package plus "_" and the file name,
		// such as _TD.cfg.
		return h.act.getSharedPreferences(h.act.getPackageName() + "_" + name, Context.MODE_PRIVATE);
	}

	@Test
	public void startShowsTitleThenMainMenuAndKeepsSettings() {
		h = Host.start().toMainMenu();
		assertTrue(Ctrl.theApp.focusedCtrl instanceof Common);
		// The main menu scene holds nine controls.
		assertEquals(9, ((CtrlScene) Ctrl.theCommon.focusedCtrl).child.size());
		assertTrue(prefs("TD.cfg").getBoolean("isNewData", false));
		assertTrue(prefs("TD.prt").getBoolean("isNewData", false));

		// Values edited in the files before a restart must be read back at start: 33 as the music
		// setting, 1 as the hacking count.
		prefs("TD.cfg").edit().putInt("snd_bg", 33).commit();
		prefs("TD.prt").edit().putInt("hack_count", 1).commit();
		h.stop();
		h = Host.start();
		assertEquals(33, Ctrl.theSound.nBGM);
		assertEquals(1, def.nHackingCount);
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		h = Host.start().toMainMenu();
		h.back();
		// Answering no keeps the activity running; (450, 265) then opens the options, state 11.
		h.answer("no");
		assertFalse(h.act.isFinishing());
		h.tap(450, 265);
		assertTrue(h.waitFor(2000, () -> Ctrl.theCommon.nGameState == 11));
		h.back();
		// In the options the back key raises the same quit question, and yes finishes the
		// activity.
		assertTrue(h.shown.contains("dialog: QUIT / Would you end this game?"));
		h.answer("yes");
		assertTrue(h.act.isFinishing());
	}

	@Test
	public void storeAndMailButtonsSendTheirIntents() {
		h = Host.start().toMainMenu();
		// (42, 42) opens the store page; the scene must settle before (42, 112) sends the mail
		// intent.
		h.tap(42, 42);
		assertTrue(h.waitFor(2000, () -> shadowOf(h.act).peekNextStartedActivity() != null));
		Intent store = shadowOf(h.act).getNextStartedActivity();
		assertEquals("market://details?id=" + GameView.mContext.getPackageName(), store.getDataString());
		assertTrue(h.waitFor(2000, () -> Ctrl.theCommon.nScene == 1 && Ctrl.theCommon.nLastScene == 1));
		h.tap(42, 112);
		assertTrue(h.waitFor(2000, () -> shadowOf(h.act).peekNextStartedActivity() != null));
		Intent mail = shadowOf(h.act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:support@mail.example"));
	}

	@Test
	public void theActivityIsCreatedOnce() {
		int[] n = { 0 };
		// Counts onActivityCreated calls so that a second creation during start would show.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { n[0]++; }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		h = Host.start();
		assertEquals(1, n[0]);
	}

	@Test
	public void dirtyWindowIsInScreenPixels_andACopiedImageKeepsItsSize() throws Exception {
		h = Host.start();
		Field f = GameView.class.getDeclaredField("rcDirty");
		f.setAccessible(true);
		synchronized (GameView.mSurfaceHolder) {
			// At metrics of 1800x1200, twice the game size, the window 100, 50, 200, 100 becomes
			// Rect(200, 100, 600, 300): left 2*100, top 2*50, right 2*(100+200), bottom
			// 2*(50+100). The metrics are set back inside the lock.
			h.view.setMetrics(1800, 1200);
			h.view.SetWindow(100, 50, 200, 100);
			h.view.setMetrics(GameView.ASW, GameView.ASH);
		}
		assertEquals(new Rect(200, 100, 600, 300), f.get(h.view));
		assertEquals(40, Image.createImage(40, 20).copy().getWidth(), 0);
	}

	@Test
	public void savedChunkFileReadsAnEarlierChunk_andRegisteredMappingKeepsOtherColours() throws Exception {
		h = Host.start();
		FileOutputStream o = h.act.openFileOutput("t.msr", 0);
		// The file holds a chunk count of 2, offsets 16, 18 and 20, then "abcd": chunk 0 is bytes
		// 16 to 18 ("ab") and chunk 1 is bytes 18 to 20 ("cd").
		o.write(new byte[] { 2, 0, 0, 0, 16, 0, 0, 0, 18, 0, 0, 0, 20, 0, 0, 0, 'a', 'b', 'c', 'd' });
		o.close();
		MSR m = new MSR();
		assertTrue(m.openChunkSavedFile("t"));
		// Chunk 1 is read before chunk 0, so reading goes back to an earlier chunk.
		assertEquals("cd", new String(m.loadData(1)));
		assertEquals("ab", new String(m.loadData(0)));

		// a palette of red and green; registered-only mapping (1) turns red blue
		byte[] p = { 0, 0, 0, 6, 'P', 'L', 'T', 'E', -1, 0, 0, 0, -1, 0, 0, 0, 0, 0 };
		new MSR() { { initMapping(1, 0); registerMap(0xFF0000, 0xFF); changeColors(p); } };
		// Only red is registered, so red turns blue and green keeps its value.
		assertArrayEquals(new byte[] { 0, 0, -1, 0, -1, 0 }, Arrays.copyOfRange(p, 8, 14));
	}
}
