package velnerel.game.td_r_google;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velnerel.lib.GameView;

/**
 * The Android host's part for tests and the start command: builds ToyDefender as Android would, gives
 * the game a SurfaceHolder over a Bitmap as its screen, feeds touches and keys, runs the main looper
 * and records the toasts and dialogs that appear.
 */
public class Host {
	public ToyDefender act;
	public TD view;
	public final Bitmap screen = Bitmap.createBitmap(GameView.ASW, GameView.ASH, Bitmap.Config.ARGB_8888);
	public final List<String> shown = new ArrayList<String>();
	ActivityController<ToyDefender> ctl;
	int nToasts;
	Dialog lastDialog;

	public static Host start() {
		Host h = new Host();
		// A new process would start with these statics cleared.
		CtrlScene.lockedNotification = null;
		CtrlScene.selectedButton = null;
		h.ctl = Robolectric.buildActivity(ToyDefender.class).create();
		h.act = h.ctl.get();
		h.view = (TD) h.act.findViewById(R.id.main_view);
		h.view.setMetrics(GameView.ASW, GameView.ASH);
		GameView.mSurfaceHolder = h.new BitmapHolder();
		h.ctl.start().resume().visible();
		h.nToasts = ShadowToast.shownToastCount();
		return h;
	}

	/** From the start through the splash and the title to the main menu. */
	public Host toMainMenu() {
		if (!waitFor(8000, () -> Ctrl.theCommon.nGameState == 5 && Ctrl.theCommon.nLastState == 5 && Ctrl.theCommon.nScene == 1)) throw new AssertionError("no title");
		tap(450, 500);
		if (!waitFor(3000, () -> Ctrl.theCommon.nGameState == 6 && Ctrl.theCommon.nLastState == 6 && Ctrl.theCommon.nScene == 1 && Ctrl.theCommon.nLastScene == 1)) throw new AssertionError("no main menu");
		return this;
	}

	/** Ends the frame loop (no onDestroy: the game's onDestroy exits the process). */
	public void stop() {
		view.OnPause();
	}

	public void waitMs(long ms) {
		for (long t = 0; t < ms; t += 10) step(10);
	}

	/** Waits up to ms for cond, looked at between two frames (the game sets its state on its own thread); returns whether it came true. */
	public boolean waitFor(long ms, Callable<Boolean> cond) {
		try {
			for (long t = 0; ; t += 10) {
				synchronized (GameView.mSurfaceHolder) {
					if (cond.call()) return true;
				}
				if (t >= ms) return false;
				step(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void step(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) {}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		report();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(100);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(100);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			waitMs(30);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(100);
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x / GameView.rX, y / GameView.rY, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Enters Common state n as the game's code does, for screens whose way in can't be played yet. */
	public void state(int n) {
		synchronized (GameView.mSurfaceHolder) {
			Ctrl.theCommon.unfocusingCtrl();
			Ctrl.theCommon.callState(n);
		}
	}

	/** Moves the current Common screen to its scene n, a step its own code takes (e.g. 400: challenge entry). */
	public void scene(int n) {
		synchronized (GameView.mSurfaceHolder) {
			Ctrl.theCommon.nScene = n;
		}
	}

	/** Puts the app-private file name holding the ints v on the device. */
	public void save(String name, String... v) throws Exception {
		java.io.DataOutputStream o = new java.io.DataOutputStream(act.openFileOutput(name, 0));
		for (String i : v) o.writeInt(Integer.parseInt(i));
		o.close();
	}

	/** Types text into the game's input box and ends it with the keyboard's Done. */
	public void type(String s) {
		GameView.editText.setText(s);
		GameView.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitMs(100);
	}

	/** Taps menu line m of a question box like a player. */
	public void choose(CtrlRichTextBox b, int m) {
		for (int i = 0, y = b.y - b.scroll.nScroll; i < b.lines.size(); i++) {
			int k = b.menus.get(i);
			if (k == m) tap(b.x + b.w / 2, y + CtrlRichTextBox.MENU_H / 2);
			y += k < 0 ? CtrlRichTextBox.LINE_H : CtrlRichTextBox.MENU_H;
		}
	}

	public void back() {
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitMs(100);
	}

	/** Answers the dialog on top: yes/ok (positive), no/cancel (negative), or item N of a list. */
	public void answer(String a) {
		if (!waitFor(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) throw new IllegalStateException("no dialog to answer");
		Dialog d = ShadowDialog.getLatestDialog();
		if (a.startsWith("item ")) shadowOf((AlertDialog) d).clickOnItem(Integer.parseInt(a.substring(5).trim()));
		else {
			int which = a.equals("yes") || a.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
			((AlertDialog) d).getButton(which).performClick();
		}
		waitMs(100);
	}

	public void shot(String name) throws Exception {
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		synchronized (GameView.mSurfaceHolder) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		o.close();
	}

	/** Prints and records the toasts and dialogs shown since the last look. */
	void report() {
		if (nToasts < ShadowToast.shownToastCount()) {
			nToasts = ShadowToast.shownToastCount();
			say("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != lastDialog && d.isShowing()) {
			lastDialog = d;
			if (d instanceof AlertDialog) say("dialog: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage());
			else say("dialog: " + (d.getClass().isAnonymousClass() ? d.getClass().getSuperclass() : d.getClass()).getSimpleName());
		}
	}

	void say(String s) {
		shown.add(s);
		System.out.println(s);
	}

	class BitmapHolder implements SurfaceHolder {
		public Canvas lockCanvas() { return new Canvas(screen); }
		public Canvas lockCanvas(Rect dirty) { return new Canvas(screen); }
		public void unlockCanvasAndPost(Canvas c) {}
		public void addCallback(Callback c) {}
		public void removeCallback(Callback c) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int w, int h) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean on) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, GameView.ASW, GameView.ASH); }
		public Surface getSurface() { return null; }
	}
}
