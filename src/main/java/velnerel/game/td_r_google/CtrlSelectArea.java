/*
 * The area selection screen: a horizontally scrolling row of area buttons, three fixed buttons,
 * and a popup with the chosen area's text. prepare builds the buttons from StageData and marks
 * locked and completed areas in nReservedValue. draw runs the nSelectAniState machine: 0 browsing,
 * 1 starts moving the chosen button, 2 popup open, 3 starts the return move, 4 waits for that move
 * before going back to 0. Touch handlers act on the scroll and area buttons in state 0 and on the
 * popup's controls in state 2. procNotification, called at the end of each draw, turns the pending
 * nNotificationID into state or scene changes.
 */
package velnerel.game.td_r_google;

import android.content.ContextWrapper;

import java.io.FileInputStream;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;
import velnerel.lib.MyLanguage;

public class CtrlSelectArea extends CtrlScene {
	/**
	 * Created in prepare; onPressed and onReleased lock on scroll.sync, so prepare must run before
	 * touch input.
	 */
	Scrolling scroll;
	/**
	 * The chosen button's content position, restored by the return animation.
	 */
	int xSaved, ySaved;
	int xDest = 94, yDest = 90;
	StageData stageData = new StageData();
	int nAreaCount = 0;
	boolean bBlinkBtn = false;
	
	/**
	 * Holds the popup's close button, start button and text box; cleared by returnInit and
	 * release.
	 */
	CtrlScene buttons = new CtrlScene();
	/**
	 * Makes the popup controls get added once per opening instead of every frame.
	 */
	boolean bCloseBtn = false;
	int nSelectAniState = 0;
	int nSelect = 0;
	
	@Override void prepare () {
		removeAllChild();
		if (scroll != null)
			scroll = null;
		
		int _x = 20, sum;
		nAreaCount = 0;
		// Area n uses stage numbers from n*10. Area buttons are added first, so their child
		// indices equal area numbers, which nSelect and nPressed rely on.
		while (stageData.isExist(nAreaCount * 10)) {
			Image img = stageData.getAreaImage(nAreaCount * 10);
			if (img == null)
				break;
			CtrlButton btn = new CtrlButton(_x, GameView.cy - (int)(img.getHeight()/2f), img);
			btn.setNotify(new CtrlNotify(this, nAreaCount));
			// nReservedValue[1] == 1 marks a locked area
			btn.nReservedValue[1] = 0;
			// An area is locked (value 1) unless stage 5 of the previous area is cleared; for
			// example area 2 needs stage 15. Area 0 is never locked.
			if (nAreaCount > 0 && !theCommon.isClearStage((nAreaCount-1) * 10 + 5))
				btn.nReservedValue[1] = 1;
			addChild(btn);
			_x += (int)(img.getWidth()+20f);
			
			sum = 0;
			// Checks stages idx 0 to 5. Clearing stage 5 sets badge 100, and a star total equal to
			// 6*4 replaces it with 200.
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 3; j++) {
					int idx = i * 3 + j;
					int stageNum = nAreaCount * 10 + idx;
					if (idx == 5 && theCommon.isClearStage(stageNum))
						btn.nReservedValue[0] = 100;
					sum += theCommon.countStageStar(stageNum, 0);
				}
			}
			if (sum == 6*4)
				btn.nReservedValue[0] = 200;
			
			nAreaCount++;
		}
		
		Image img;
		
		img = png.prepareImages(8, 2);
		CtrlButton btn;
		// The fixed buttons use IDs 999, 1001 and 1000. All are at least 900, so onReleased skips
		// the area logic for them and procNotification uses the ID as the scene number.
		btn = new CtrlButton(GameView.ASW - (int)img.getWidth() - 20, 10, img);
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		img = png.prepareImages(8, 13);
		btn = new CtrlButton(GameView.ASW - (int)img.getWidth() - 10, GameView.ASH - (int)img.getHeight() - 3, img);
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 1001));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		img = png.prepareImages(8, 14);
		btn = new CtrlButton(20, GameView.ASH - (int)img.getHeight() - 10, img);
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 1000));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		setBounds(0,0,GameView.ASW,GameView.ASH);
		
		// After the loop _x lies 20 px past the last button, so the content length is _x-20.
		scroll = new Scrolling(10, 10, GameView.ASW-20, GameView.ASH-10, _x-20, true);
		nSelectAniState = 0;
		
		bBlinkBtn = false;
		theCommon.map.readGameData(1001);
		// Sets bBlinkBtn when any mastery card is available (arg 3 is 0, stage arg3-11 is cleared,
		// or its appear state is above 0) and its appear state is not 100. This drives the
		// blinking overlay on button 1001.
		for (int i = 0; i < theCommon.masteryCard.length; i++) {
			MasteryCard mc = theCommon.masteryCard[i];
			theText.readScene(mc.getUID());
			int n = 0;
			if (theText.getIntArg(3) == 0)
				n = 1;
			else if (theCommon.isClearStage(theText.getIntArg(3) - 11) || mc.getAppearState() > 0)
				n = 1;
			if (n == 1 && mc.getAppearState() != 100) {
				bBlinkBtn = true;
				break;
			}
		}
		
		bClipping = false;
	}
	void reset () {}
	@Override void release () {
		buttons.removeAllChild();
	}
	void returnInit () {
		nSelectAniState = 0;
		buttons.removeAllChild();
	}

	@Override public void draw (Graphics g) {
		
		png.drawGeneralImage(g, 8, 0, 0, 0);
		theMisc.drawMyBlockPoint(g, this, def.getProtectData(theCommon.nBlockPoint), GameView.cx, GameView.ASH-15, 33);
		
		// Once the return move ends, the button holds a screen x (xSaved - nScroll from state 3);
		// adding nScroll restores xSaved in content coordinates.
		if (nSelectAniState == 4) {
			CtrlButton btn = (CtrlButton)child.get(nSelect);
			if (!btn.bMove) {
				btn.x += scroll.nScroll;
				returnInit();
			}
		}
		if (nSelectAniState == 0) {
			scroll.doLocomotion();
			joinScroll(scroll);
			int px;
			
			for (int i = 0; i < child.size(); i++) {
				Ctrl ctrl = child.get(i);
				px = -scroll.nScroll;
				if (ctrl.bFixed)
					px = 0;
				
				if (ctrl.nReservedValue[1] == 1)
					g.setCopyPaintGrayscale();
				ctrl._draw(g, ctrl.x+px, ctrl.y+0);
				g.resetColorFillter();
				
				if (ctrl.nReservedValue[0] == 100)
					png.drawGeneralImage(g, 8, 27, ctrl.x+px, ctrl.y+0);
				else if (ctrl.nReservedValue[0] == 200)
					png.drawGeneralImage(g, 8, 28, ctrl.x+px, ctrl.y+0);
				
				// Blinks during the second half of every second, and only while no notification is
				// locked.
				if (lockedNotification == null && ctrl.bFixed && bBlinkBtn && ctrl.notification.btnID == 1001 && System.currentTimeMillis() % 1000L > 500)
					png.drawGeneralImage(g, 8, 26, ctrl.x, ctrl.y);
			}
			drawTitle(g);
			scroll.draw(g);
		} else {
			CtrlButton btn = (CtrlButton)child.get(nSelect);
			// States 1 and 3 each place the button at one end and call move toward the other. The
			// state then advances at once, so this runs a single time.
			if (nSelectAniState == 1) {
				btn.x = xDest;
				btn.y = yDest;
				btn.move(xSaved - xScroll, ySaved, 300);
				nSelectAniState = 2;
			}
			
			g.reserveClip();
			g.setClip(this);
			
			for (int i = 0; i < child.size(); i++) {
				if (nSelect != i) {
					Ctrl ctrl = child.get(i);
					int px = -scroll.nScroll;
					if (ctrl.bFixed)
						px = 0;
					
					if (ctrl.nReservedValue[1] == 1)
						g.setCopyPaintGrayscale();
					ctrl._draw(g, ctrl.x+px, ctrl.y+0);
					g.resetColorFillter();
					
					if (ctrl.nReservedValue[0] == 100)
						png.drawGeneralImage(g, 8, 27, ctrl.x+px, ctrl.y+0);
					else if (ctrl.nReservedValue[0] == 200)
						png.drawGeneralImage(g, 8, 28, ctrl.x+px, ctrl.y+0);
					
					if (lockedNotification == null && ctrl.bFixed && bBlinkBtn && ctrl.notification.btnID == 1001 && System.currentTimeMillis() % 1000L > 500)
						png.drawGeneralImage(g, 8, 26, ctrl.x, ctrl.y);
				}
			}
			drawTitle(g);
			scroll.draw(g);
			
			// The screen is darkened behind the popup; the selected button is drawn after this, so
			// it stays on top.
			theApp.darkenScreen(g, 50);
			
			if (nSelectAniState == 2) {
				long nT = System.currentTimeMillis() - btn.tMoveStart;
				// nR starts at 80 and grows by 60 per moveAniTime elapsed; once elapsed time
				// passes moveAniTime, nR exceeds 140 and the popup controls are added.
				int nR = (int)(60 * nT / btn.moveAniTime) + 80;
				theMisc.drawPopupFrame(g, GameView.cx + 120, GameView.cy, 0,0, nR,2);
				if (!bCloseBtn && nR > 60+80) {
					CtrlButton _btn = new CtrlButton (GameView.cx + 240, 80, png.prepareImages(8, 1));
					_btn.setNotify(new CtrlNotify(this, 10000));
					buttons.addChild(_btn);
					
					_btn = new CtrlButton (GameView.cx - 8, GameView.cy + 160, png.prepareImages(8, 5));
					_btn.setNotify(new CtrlNotify(this, 10001));
					buttons.addChild(_btn);
					
					
					bCloseBtn = true;
					
					g.setFontBgColor(0xffffffff);
					theText.setText(stageData.getAreaText(nSelect * 10), false);
					
					// Swaps language values 0 and 1 for the text box type; other values pass
					// through unchanged.
					int nType = MyLanguage.sharedInstance().nLang;
					if (nType == 1) nType = 0;
					else if (nType == 0) nType = 1;
					
					CtrlRichTextBox tb = new CtrlRichTextBox (theText, nType, GameView.cx - 65, GameView.cy - 100, 380, 240, true);
					tb.scroll.clr = 0xffffff;
					tb.bViewGuideArrow = true;
					buttons.addChild(tb);
				}
				buttons.draw(g);
			} else if (nSelectAniState == 3) {
				btn.x = xSaved - scroll.nScroll;
				btn.y = ySaved;
				btn.move(xDest, yDest, 300);
				nSelectAniState = 4;
			}
			if (btn.nReservedValue[1] == 1)
				g.setCopyPaintGrayscale();
			btn.draw(g);
			g.resetColorFillter();
			g.recoverClip();
		}
		procNotification();
	}
	void drawTitle (Graphics g) {
		if (nAreaCount > 3) {
			long nT = System.currentTimeMillis() % 2000L;
			double nR = Math.abs(MathExt.sin(180L*nT/2000L));
			g.setAlpha((int)(255.0*nR));
			if (scroll.nScroll > 0)
				png.drawGeneralImage(g, 8, 3, 10, GameView.cy, 6);
			if (scroll.nScroll < scroll.nMaxScroll)
				png.drawGeneralImage(g, 8, 4, GameView.ASW - 10, GameView.cy, 10);
			g.setAlpha(255);
		}
		png.drawGeneralImage(g, 8, 15, GameView.cx, 0, 17);
	}
	
	public boolean onPressed (int px, int py) {
		synchronized (scroll.sync) {
			if (nSelectAniState == 0) {
				nPressed = -1;
				if (inRect(px, py)) {
					for (int i = 0; i < child.size(); i++) {
						Ctrl ctrl = child.get(i);
						// calcPoint maps the screen x to content x. Unlike CtrlScene, children are
						// searched front to back, and nPressed keeps the index that accepted the
						// press.
						if (ctrl.onPressed(calcPoint(ctrl,px,xScroll), py)) {
							nPressed = i;
							break;
						}
					}
				}
				// The scroll always sees the press as well, so a drag that starts on a button
				// still scrolls.
				scroll.onPressed(px, py);
			} else if (nSelectAniState == 2)
				return buttons.onPressed(px, py);
			return false;
		}
	}
	public boolean onDragged (int px, int py) {
		if (nSelectAniState == 0)
			scroll.onDragged(px, py);
		else if (nSelectAniState == 2)
			buttons.onDragged(px, py);
		return false;
	}
	public boolean onReleased (int px, int py) {
		synchronized (scroll.sync) {
			if (nSelectAniState == 0) {
				scroll.onReleased(px, py);
				for (int i = 0; i < child.size(); i++) {
					CtrlButton btn = (CtrlButton)child.get(i);
					int _px = calcPoint(btn, px, xScroll);
					// When the scroll has moved, the button is tested with y -100 instead of py,
					// so ending a scroll is not taken as a tap on the button.
					if (btn.onReleased(_px, (scroll.isMoved(px) ? -100 : py))) {
						if (notification != null)
							notification.ctrlNotified();
						// Only area buttons (IDs below 900) get here. ENABLE_MAP falls back to 5
						// if the file is missing or unreadable or its text is not a number.
						if (btn.notification.btnID < 900) {
							try {
								FileInputStream fis = new ContextWrapper(GameView.mContext).openFileInput("enableDownload.txt");
								byte[] buf = new byte[fis.available()];
								fis.read(buf);
								fis.close();
								theCommon.ENABLE_MAP = Integer.valueOf(new String (buf));
							} catch (Exception e) {
								theCommon.ENABLE_MAP = 5;
							}
							// Compares the area index with ENABLE_MAP; at 5, areas 0 to 5 pass
							// this check.
							if (nPressed > theCommon.ENABLE_MAP) {
								theApp.LoadQuestion(13);
								theCommon.nScene = 1;
							} else if (btn.nReservedValue[1] == 1) {
								theApp.LoadQuestion(14);
								theCommon.nScene = 1;
							} else {
								xSaved = btn.x;
								ySaved = btn.y;
								nSelect = nPressed;
								nSelectAniState = 1;
								bCloseBtn = false;
							}
						}
						nPressed = -1;
						return true;
					}
				}
				nPressed = -1;
			} else if (nSelectAniState == 2)
				return buttons.onReleased(px, py);
			return false;
		}
	}
	public void procNotification () {
		if (nNotificationID == -1)
			return;
		theSound.playSound(3, false, 0);
		// IDs below 900 only play the sound. 10000 closes the popup only while it is open. 10001
		// stores the area and switches to scene 10.
		if (nNotificationID >= 900) {
			if (nNotificationID == 10000) {
				if (nSelectAniState == 2)
					nSelectAniState = 3;
			} else if (nNotificationID == 10001) {
				theCommon.nCurrentArea = nSelect;
				theCommon.nScene = 10;
			} else
				theCommon.nScene = nNotificationID;
		}
		// Clearing the ID makes each notification handled just once.
		nNotificationID = -1;
	}
}
