/*
 * Points the Ctrl statics at this view's png, txt, sound, misc and mmr, plus a new RMS and
 * MainApp, before any MainApp setup runs, then starts the notice download. Purchases go through a
 * StoreProxy whose callbacks report back through the static nPurchase and Common fields.
 */
package velnerel.game.td_r_google;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Random;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.RMS;
import velnerel.lib.StoreProxy;
import velnerel.lib.TextFile;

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

		// The statics are filled before misc.initMisc and mainApp.OnCreate, so those calls already
		// see them.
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
		// The notice object is stored in Common before doNetwork starts, so Common can poll its
		// nOnlyOne.
		mainApp.theCommon.netNotice = new NetNotice();
		mainApp.theCommon.netNotice.doNetwork();
	}

	public void doPurchase(int nPID)
	{
		// Resets nPurchase to pending; onClose later sets it to 1 on success or 2 otherwise.
		nPurchase = 0;
		StoreProxy proxy = new StoreProxy() {
			@Override public void onItemPurchaseComplete() {
				mainApp.theCommon.strItemName = strItemName;
				mainApp.theCommon.bPurchase = true;
			}
			@Override public void onClose(boolean bResult) {
				nPurchase = bResult ? 1 : 2;
			}
		};
		// The product's name and price are its scene of the shop text (0..9 the packs, 10 all mastery, 11 an area).
		TextFile t = new TextFile();
		t.read(0, 4);
		t.readScene(nPID);
		proxy.strPID = "td_r_item_" + nPID;
		proxy.strItemName = t.readNextLine();
		proxy.nPrice = t.getIntArg(3);
		showPurchaseDialog(proxy);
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
		// The base handler's result is ignored: MainApp always gets the release and decides the
		// return value.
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
