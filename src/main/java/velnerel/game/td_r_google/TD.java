package velnerel.game.td_r_google;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Random;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.RMS;

/**
 * The game view: creates the shared objects every control reaches through Ctrl's statics, then
 * hands drawing and input to MainApp.
 */
public class TD extends GameView
{
	public static Random rnd = new Random();
	public static TD g_GameView;
	public static int nPurchase = 0;
	public static int nPurchasePID = 0;

	MainApp mainApp;

	public TD(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		g_GameView = this;
		rms = new RMS();
		mainApp = new MainApp();

		Ctrl.theApp = mainApp;
		Ctrl.theCommon = mainApp.theCommon;
		Ctrl.png = png;
		Ctrl.theRMS = rms;
		Ctrl.theText = txt;
		Ctrl.theSound = sound;
		Ctrl.theMisc = misc;
		Ctrl.theMMR = mmr;

		misc.initMisc(this);
		mainApp.randomize();
		mainApp.OnCreate(this);
	}

	public void doPurchase(int nPID)
	{
		// TODO [store]
	}

	@Override
	public void OnDraw(Graphics g)
	{
		mainApp.paint(g);
	}

	@Override
	public boolean onPressed(int px, int py)
	{
		if(super.onPressed(px, py)) return true;
		return mainApp.onPressed(px, py);
	}

	@Override
	public boolean onDragged(int px, int py)
	{
		return mainApp.onDragged(px, py);
	}

	@Override
	public boolean onReleased(int px, int py)
	{
		super.onReleased(px, py);
		return mainApp.onReleased(px, py);
	}

	@Override
	public boolean keyPressed(int nKey)
	{
		return mainApp.keyPressed(nKey);
	}

	@Override
	public void keyReleased(int nKey)
	{
		mainApp.keyReleased(nKey);
	}
}
