/*
 * A SurfaceView base for the game that draws into a fixed ASW by ASH off-screen bitmap and
 * stretches it onto the real display from a worker thread. setMetrics runs at construction and on
 * size changes. It builds the back buffer, its Graphics wrapper and the rX and rY ratios that
 * touch input and SetWindow use. OnPause and OnResume stop and start the render thread and the
 * world timer in step with the activity. Requests that need the UI thread, such as dialogs, store
 * pages and ads, are posted to mHandler, so it must be set before any of them is called.
 */
package velnerel.lib;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

import velnerel.game.td_r_google.Ctrl;
import velnerel.game.td_r_google.FakeEditText;
import velnerel.game.td_r_google.Misc;
import velnerel.game.td_r_google.PNGList;
import velnerel.game.td_r_google.R;
import velnerel.game.td_r_google.WorldTimer;
import velnerel.lib.mmr.MMR;

/**
 * The drawing and input hooks in this class do nothing beyond keeping the press counter, so all
 * game behaviour has to come from overriding them.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Centre of game space, set by setMetrics to ASW / 2 and ASH / 2, for example 450 and 300 with
	 * the 900 by 600 default.
	 */
	public static int cx, cy;
	public static FakeEditText editText = null;
	/**
	 * Fixed game resolution: the back buffer always has this size, and everything drawn into
	 * mGameCanvas uses these coordinates.
	 */
	public static int ASW = 900, ASH = 600;
    public static int HANFONT_WIDTH = 11;
    public static int ENGFONT_WIDTH = 6;
    public static int FNT_HEIGHT;
    
    /**
     * Game units per screen pixel: screen coordinates are multiplied by these and game coordinates
     * are divided. A 900-wide game on an 1800-pixel screen gives 0.5.
     */
    public static float rX = 1.f, rY = 1.f;
	public static float scaleX = 1.f, scaleY = 1.f;
    public WorkerThread mThread;
    public Bitmap mBackBuffer;
    public static SurfaceHolder mSurfaceHolder;
    public static Graphics mGameCanvas;
    public static Context mContext;
    public static boolean bRunLock = false;
    public static boolean bFlushed = false;
    public float nZoom = 1.f, _nZoom = 1.f;
    float zd;
    /**
     * 0 means the world timer was running at the last pause that stopped a live thread. The int
     * default is 0, so the first resume also starts the timer.
     */
    int nSaveGameState;
    
    public MSR msr = new MSR();
    public PNGList png = new PNGList();
    public RMS rms;
    public TextFile txt = new TextFile();
    public Misc misc = new Misc();
    public SoundMgr sound = new SoundMgr();
    public MMR mmr = new MMR();
    public static Handler mHandler;
    static TransparentProgressDialog dlgProgress;
    
    public Rect orgRect = null;
    public Rect actRect = null;
    
    /**
     * True for any width up to 900, including the default.
     */
    public static boolean isHVGA() {
    	return (ASW <= 900);
    }

    public static boolean isWSVGA() {
    	return (ASW == 1024);
    }

    /**
     * Uptime in milliseconds at the start of the last frame, which the worker uses to pace frames.
     */
    public long m_LastTime = 0;
    Rect rcDirty = new Rect();
    /**
     * Number of presses not yet released. While it is above zero, further key or touch presses are
     * swallowed, and releases never take it below zero.
     */
    public int fKeyBlock = 0;
    
	/**
	 * Only the language code is compared, so Korean in any region matches.
	 */
	static public boolean isKoeanLanguage() {
		String lang = Locale.getDefault().getLanguage();
		return (lang.compareTo("ko") == 0);
	}

	static public boolean isJapaneseLanguage() {
		String lang = Locale.getDefault().getLanguage();
		return (lang.compareTo("ja") == 0);
	}

	/**
	 * Needs mContext from the constructor, and returns "not Found" when the package lookup throws.
	 */
	public static String getVersionName() {
		PackageInfo pi;
		String version = "not Found";
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return version;
		}

		return version;
	}

	/**
	 * Same lookup as getVersionName, but returns the version code as a decimal string.
	 */
	public static String getVersionCode() {
		PackageInfo pi;
		String version = "not Found";
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = Integer.toString(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return version;
		}

		return version;
	}

	/**
	 * The lookup throws NameNotFoundException for an absent package, which maps to false.
	 */
	public static boolean isInstalledPackage(String strPackageName) {
		try {
			mContext.getPackageManager()
					.getPackageInfo(strPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return true;
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
        init();
	}

	public static KeyguardManager km = null;
	
	/**
	 * The default display's size seeds the metrics before the surface exists, and the callback is
	 * registered last.
	 */
	public void init() {
        mSurfaceHolder = getHolder();
        km = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
        Display d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        setMetrics(d.getWidth(), d.getHeight());
        mSurfaceHolder.addCallback(this);
	}
	
	/**
	 * Width and height are swapped so the width is always the longer side. Buffers are rebuilt
	 * only when that size changes: 1080 by 1920 becomes 1920 by 1080, giving rX = 900 / 1920 =
	 * 0.46875 and rY = 600 / 1080 ≈ 0.556. A rebuild replaces mBackBuffer and mGameCanvas, so
	 * earlier drawing is lost.
	 */
	public void setMetrics(int w, int h) {
		if(h > w) {
			int temp = w;
			w = h;
			h = temp;
		}
		
		if(actRect == null || actRect.width() != w || actRect.height() != h) {
			actRect = new Rect(0, 0, w, h);
			orgRect = new Rect(0, 0, ASW, ASH);
			mBackBuffer = Bitmap.createBitmap(ASW, ASH, Bitmap.Config.ARGB_8888);
	        mGameCanvas = new Graphics(mBackBuffer);
	        mGameCanvas.drawRGB(0,0,0);
	        
	        // Font metrics are copied out of each new Graphics so static callers see the current
	        // values.
	        HANFONT_WIDTH = mGameCanvas.HANFONT_WIDTH;
	        ENGFONT_WIDTH = mGameCanvas.ENGFONT_WIDTH;
	        FNT_HEIGHT = mGameCanvas.FNT_HEIGHT;
	        
	        rX = (float)ASW / w;
			rY = (float)ASH / h;
			cx = ASW / 2;
			cy = ASH / 2;
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(w != oldw || h != oldh) {
			setMetrics(w, h);
		}
	}
	
	/**
	 * The new width and height are not used; ResetWindow only restores the full-screen dirty
	 * rectangle.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mThread != null)
			mThread.setSurfaceSize(w, h);

		setFocusable(true);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		setFocusable(true);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	//////////////////////////////////////////////////////////////////////////
	// ACTIVITY CONTROL
	public void OnPause() { // Activity:onPause()
		// Sound pauses first, then the run flag drops and join is retried after each interrupt, so
		// the thread has ended before the timer state is read.
		sound.pauseSound(true);

		if (mThread != null)
			mThread.m_bRun = false;
		
		boolean retry = true;
		while (retry) {
			try {
				if(mThread != null) mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		
		// 0 means the world timer was running when paused, and OnResume restarts it only in that
		// case. A pause with no thread running (a resume under the lock screen started none) keeps
		// the state the last real pause recorded.
		if (mThread != null)
			nSaveGameState = (WorldTimer.bStart ? 0 : 1);
		// Clearing the reference is what lets OnResume start a fresh thread.
		mThread = null;
		if (nSaveGameState == 0)
			WorldTimer.stop();
	}

	public void OnResume() { // Activity:onResume()
		// No thread starts while the keyguard restricts input, and the null check keeps a second
		// resume from starting a second thread.
		if (km.inKeyguardRestrictedInputMode() == false && mThread == null) {
			(mThread = new WorkerThread()).m_bRun = true;
			mThread.start();

			sound.pauseSound(false);

			if (nSaveGameState == 0)
				WorldTimer.start();
		}
	}

	public void OnRestart() {
	}

	public void OnStart() {
	}

	public void OnStop() {
	}

	public void OnDestroy() { // Activity:onDestroy()
		sound.release();
	}
	
	class WorkerThread extends Thread {
		public boolean m_bRun = true;

		/**
		 * Resetting m_LastTime keeps the first frame's dt from spanning the whole pause.
		 */
		public WorkerThread() {
			m_LastTime = SystemClock.uptimeMillis();
		}

		/**
		 * Both sizes are ignored.
		 */
		public void setSurfaceSize(int width, int height) {
			ResetWindow();
		}

		@Override public void run() {
			bFlushed = false;
			try {
				while (m_bRun) {
					Canvas c = null;
					long dt = SystemClock.uptimeMillis() - m_LastTime;
					
				    // For dt of zero or more this is 15 - dt: at dt = 4 the thread sleeps 11 ms,
				    // and at dt of 15 or more it does not sleep, giving roughly 15 ms frames.
				    long ct = Math.min(15, 15 - dt);
					if(ct > 0) sleep(ct);
					
					m_LastTime = SystemClock.uptimeMillis();
					
					// Holding the holder's monitor keeps OnDraw and the blit from overlapping
					// other code that synchronizes on mSurfaceHolder.
					synchronized (mSurfaceHolder) {
						
						// The game redraws only after the previous frame has been posted and while
						// bRunLock is clear. On the first pass bFlushed is false, so the existing
						// buffer is shown without a redraw.
						if (bFlushed == true && bRunLock == false) {
							mGameCanvas.reset();
							OnDraw(mGameCanvas);
							bFlushed = false;
						}
						
						try {
							// Only rcDirty is locked, and orgRect to actRect scales the whole game
							// buffer onto the screen.
							c = mSurfaceHolder.lockCanvas(rcDirty);
							if (c != null) {
								c.drawBitmap(mBackBuffer, orgRect, actRect, null);
								
								bFlushed = true;
								// The achievement overlay is drawn straight onto the screen canvas
								// after the blit, with this frame's dt.
								Ctrl.theCommon.showAchievement(c, dt);
							}else yield();
						} finally {
							// Unlocking in finally posts the frame even if drawing throws.
							if (c != null)
								mSurfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	public void OnDraw(Graphics g) {
		
	}

    /**
     * Starts an su process, gives it one shell command and exit, and counts any exit code other
     * than 255 as rooted. An IOException, such as su not being runnable, or an interrupt leaves
     * the result false.
     */
    public static boolean isRooted(){
        boolean bRooted = false;
        try {
            Process p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            os.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");
            os.writeBytes("exit\n");
            os.flush();
            try {
                p.waitFor();
                if (p.exitValue() != 255) {
                    bRooted = true;
                }
                else {
                    bRooted = false;
                }
            } 
			catch (InterruptedException e) {}
        } 
		catch (IOException e) {}
		
        return bRooted;    
    }
	
	/**
	 * Duration is in milliseconds.
	 */
	public void doVibration(int tMili) {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(tMili);
	}

	/**
	 * Message handlers like this one only post to mHandler, so the work runs on the handler's
	 * thread and not the caller's.
	 */
	public static void showBriefMsg(CharSequence szMsg) {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.SHOW_SIMPLEDIALOG, szMsg) );
	}

	public void showPurchaseDialog(StoreProxy obj) {
		mHandler.sendMessage( Message.obtain(mHandler, 1, obj) );
	}

	public void goSKAFSearch() {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.GO_SKAFSEARCH, "") );
	}

	public void goSKAFDownload(String strPID) {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.GO_SKAFDOWNLOAD, strPID) );
	}
	
	public void goGoogleSearch() {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.GO_GOOGLESEARCH, "") );
	}

	public void goGoogleDownload(String strPID) {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.GO_GOOGLEDOWNLOAD, strPID) );
	}

	public void showEdit(String strInit) {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.SHOW_EDIT, strInit) );
	}

	public void callPhone(String strPhoneNumber) {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.CALL, strPhoneNumber) );
	}

	public void ftDialog(String szMsg) {
		mHandler.sendMessage( Message.obtain(mHandler, 102, szMsg) );
	}

	public void QDialog(String szMsg) {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.QDIALOG, szMsg) );
	}
	
	public void exitGameDialog() {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.EXIT, null) );
	}

	public static void showProgressbar(boolean bShow) {
		if(bShow) mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.SHOW_PROGRESS, null) );
		else mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.HIDE_PROGRESS, null) );
	}
	
	public static void destroyGame() {
		mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.DESTROY_GAME, null) );
	}

    /**
     * The early return avoids posting a hide when nothing is shown. Repeated shows are ignored
     * while dlgProgress is set, and all dialog changes happen on the UI thread.
     */
    public static void showWait(final boolean bShow) {
    	if(dlgProgress == null && !bShow) return;
    	
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
            	if(bShow) {
	            	if(dlgProgress == null)
	            		dlgProgress = TransparentProgressDialog.show(mContext);
            	} else
            		if(dlgProgress != null) {
            			dlgProgress.dismiss();
            			dlgProgress = null;
            		}
            }
        });
    }

	public void showDirectTap(boolean bShow) {
		if(bShow) mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.SHOW_DIRECTTAP, null) );
		else mHandler.sendMessage( Message.obtain(mHandler, ArmActivity.HIDE_DIRECTTAP, null) );
	}

    public void showGoogleAds() {
        mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.SHOW_GOOGLE_ADS, null));
    }

    public void nextGoogleAds() {
        mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.NEXT_GOOGLE_ADS, null));
    }

    /**
     * The dirty region becomes the whole screen.
     */
    public void ResetWindow() {
		rcDirty.set(actRect);
	}
	
	/**
	 * With rX = rY = 0.5, the game rectangle at (100, 50) sized 200 by 100 becomes the screen
	 * rectangle (200, 100) to (600, 300).
	 */
	public void SetWindow(int l, int t, int w, int h) {
		// Game-space edges are divided by rX and rY (screen to game) into the screen-pixel dirty
		// rectangle used by the next lockCanvas.
		rcDirty.set(
			(int)(l / rX), 
			(int)(t / rY), 
			(int)((l + w) / rX), 
			(int)((t + h) / rY) );
	}

	/** Handle the key pressed event. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always asks for the exit dialog, whatever the counter says. Any other key reaches
		// keyPressed only when no press is pending, and a swallowed key still reports true.
		boolean bEvaluated = true;

		if(keyCode == KeyEvent.KEYCODE_BACK) exitGameDialog();
		else {
			if (fKeyBlock > 0) return bEvaluated;
			fKeyBlock ++;
			
			bEvaluated = keyPressed(keyCode);
		}
		
		return bEvaluated;
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		keyRepeated(keyCode);
		return true;
	}

	public boolean keyPressed(int nKey) {
		return false;
	}

	public void keyRepeated(int nKey) {
	}

	public void keyReleased(int nKey) {
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The counter is clamped at zero so an unmatched release cannot leave it negative.
		if(--fKeyBlock < 0) fKeyBlock = 0;
		keyReleased(keyCode);
		return true;
	}

	public boolean onPressed(int px, int py) {
		// The base version only claims the press counter and reports the touch as unhandled.
		if (fKeyBlock > 0) return true;
		fKeyBlock ++;
		
		return false;
	}

	public boolean onDragged(int px, int py) {
		return false;
	}

	public boolean onReleased(int px, int py) {
		if(--fKeyBlock < 0) fKeyBlock = 0;
		return false;
	}

	public synchronized boolean onTouchEvent(MotionEvent event)	{
		// Screen coordinates become game coordinates here: a touch at (960, 540) with rX 0.46875
		// and rY ≈ 0.556 maps to (450, 300), the game centre. Only down, up and move are handled,
		// and the event is always reported as consumed.
		int px = (int)(event.getX() * rX), py = (int)(event.getY() * rY);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onPressed(px, py);
				break;
			case MotionEvent.ACTION_UP:
				onReleased(px, py);
				break;
			case MotionEvent.ACTION_MOVE:
				onDragged(px, py);
				break;
		}

		return true;
	}
	
    float calcDistance(MotionEvent e) {
    	// Uses pointers 0 and 1, so it expects a two-finger event, and the distance is in game
    	// units.
    	int px1 = (int)(e.getX(0) * rX), py1 = (int)(e.getY(0) * rY);
    	int px2 = (int)(e.getX(1) * rX), py2 = (int)(e.getY(1) * rY);
    	return MathExt.getLengthF(px1, py1, px2, py2);
    }

    /**
     * A non-cancelable dialog showing only a large spinner. Back is passed to the activity instead
     * of closing it.
     */
    static class TransparentProgressDialog extends Dialog {
    	
        public static TransparentProgressDialog show(Context context) {
            TransparentProgressDialog dialog = new TransparentProgressDialog(context) {
            	
            	@Override
            	public void onBackPressed() {
            		// hijack
            		((ArmActivity)mContext).onBackPressed();
            	}
            	
            };

            ProgressBar pb = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
            dialog.addContentView(pb, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            
            dialog.setCancelable(false);
            dialog.show();
            
            return dialog;
        }
        
        public TransparentProgressDialog(Context context) {
            super(context, R.style.TransparentDialog);
        }
    }
}
