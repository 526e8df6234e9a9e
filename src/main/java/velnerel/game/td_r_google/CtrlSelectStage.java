/*
 * Runs the stage selection screen for the current area. prepare lays out six stage buttons in a
 * 2x3 grid, adds fixed Top10, Back and Skip buttons, and scans the mastery cards to decide whether
 * Top10 blinks. draw paints the background and the grid through drawStage, then a difficulty popup
 * driven by nSelectAniState, and calls procNotification every frame. Button presses arrive as
 * notification IDs, which procNotification turns into opening the popup, choosing a difficulty or
 * setting theCommon.nScene. While popup buttons exist, touch input goes only to them.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlSelectStage extends CtrlScene {

	int nButtonCnt = 0;
	/**
	 * Indexed by grid slot 0..5, computed as row * 3 + column, which matches the order prepare
	 * adds the stage buttons as children.
	 */
	Image [] thumbnailImage = new Image[6];
	boolean [] bLocked = new boolean[6];
	/**
	 * Set when slot 5, the last stage of the area, is cleared; it picks the Skip image and decides
	 * where Skip leads.
	 */
	boolean bClearedArea = false;
	boolean bBlinkBtn = false;
	/**
	 * Holds the popup's buttons apart from the main children, so onPressed and onReleased can
	 * route input to them alone.
	 */
	CtrlScene buttons = new CtrlScene();
	long tAni = 0;
	
	/**
	 * 0 means no popup, 1 means the panel is bouncing in, and 2 means the panel is shown with its
	 * buttons.
	 */
	int nSelectAniState = 0;
	
	void prepare() {
		removeAllChild();
		
		Image img;
		CtrlButton btn;
		img = png.prepareImages(8, 17);
		
		StageData stageData = new StageData();
		int nStageNum;
		
		nButtonCnt = 0;
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 3; x++) {
				int nIdx = y * 3 + x;
				// Stage numbers are area * 10 + slot, so slot 4 of area 2 is stage 24.
				nStageNum = theCommon.nCurrentArea * 10 + nIdx;
				
				thumbnailImage[nIdx] = stageData.getThumbnail(nStageNum);
				bLocked[nIdx] = theCommon.isOpenStage(nStageNum) == false;
				
				// Each column adds the image width plus 15 px and each row adds the height plus 10
				// px, starting at (80, 100). With a 200 px wide image, column 1 sits at x = 295.
				btn = new CtrlButton((int)img.getWidth() * x + 5 + 75 + 15 * x, (int)img.getHeight() * y + 95 + 5 + 10 * y, img);

				btn.setNotify(new CtrlNotify(this, nIdx));
				if (thumbnailImage[nIdx] == null) {
					// A disabled button is skipped entirely by drawStage, so the slot appears
					// empty.
					btn.bDisable = true;
				}
				else {
					// loadStageState must run before getStageInfo. The four flags are copied as 0
					// or 1 into nReservedValue, and drawStage draws them as icons.
					theCommon.loadStageState(nStageNum);
					for (int k = 0; k < 4; k++)
						btn.nReservedValue[k] = theCommon.getStageInfo(k) ? 1 : 0;
				}
					
				addChild(btn);
				
				if (nIdx == 5)
					if (theCommon.isClearStage(nStageNum))
						bClearedArea = true;
			}
		}
		
		img = png.prepareImages(8, 13);
		// Anchored 10 px from the right edge and 3 px from the bottom. drawStage checks ID 1001 to
		// apply the blink.
		btn = new CtrlButton(GameView.ASW - (int)img.getWidth() - 10, GameView.ASH - (int)img.getHeight() - 3, img);
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 1001));  //-- Top10
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);

		img = png.prepareImages(8, 2);
		btn = new CtrlButton(GameView.ASW - (int)img.getWidth() - 20, 10, img);
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 999)); //-- Back
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
	
		//-- Skip All
		img = png.prepareImages(26, bClearedArea ? 0 : 30);
		btn = new CtrlButton(20, GameView.ASH - (int)img.getHeight() - 10, img);
		btn.bFixed = true;
		btn.setNotify(new CtrlNotify(this, 400)); //-- Skip
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		//-- Master Card 뽑기 처리(Top10 버튼 반짝임 연출을 위한 용도)
		bBlinkBtn = false;
		theCommon.map.readGameData(1001);
		// The scan stops at the first card that is visible and whose appear state is not 100, and
		// turns on the Top10 blink.
		for (int i = 0; i < theCommon.masteryCard.length; i++) {
			MasteryCard mc = theCommon.masteryCard[i];
			theText.readScene(mc.getUID());
			
			boolean bShow = true;
			// A nonzero argument 3 names a required stage. The card stays hidden while that stage
			// (argument minus 11) is uncleared and the card's appear state is 0 or less.
			if (theText.getIntArg(3) != 0) {
				if (theCommon.isClearStage(theText.getIntArg(3) - 11) == false)
					if (mc.getAppearState() <= 0)
						bShow = false;
			}
			
			if (bShow) {
				if (mc.getAppearState() != 100) {
					bBlinkBtn = true;
					break;
				}
			}
		}
		
		bClipping = false;
	}
	
	void reset() {
	}
	
	void release() {
		for (int i = 0; i < thumbnailImage.length; i++) {
			thumbnailImage[i] = null;
		}
	}
	
	public void draw(Graphics g) {
		png.drawGeneralImage(g, 8, 0, 0, 0);
		png.drawGeneralImage(g, 8, 16, GameView.cx, 10, 1|16);
		
		theMisc.drawMyBlockPoint(g, this, def.getProtectData(theCommon.nBlockPoint), GameView.cx, GameView.ASH - 15, 1|32);
		
		drawStage(g);
		
		switch(nSelectAniState) {
		// The panel width bounces over 300 ms but is held at half width or more. After 500 ms the
		// popup buttons are created once, because the state advances in the same step.
		case 1:
			Image img;
			img = png.prepareImages(8, 33);
			
			int maxW = img.bmp.getWidth();
			int nW = calcBounceEff(300, tAni, maxW, 30);
			if (nW < maxW / 2) nW = maxW / 2; //-- 너무작아서 안보임.
			img.forceWidth(nW);
			img.drawScaled(g, GameView.cx, GameView.cy, 1 | 2);
			
			if (System.currentTimeMillis() - tAni > 500) {
				int y = GameView.cy - 118;
					
				y += 40;
				for (int i = 0; i < 2; i++) {
					img = png.prepareImages(8, 29 + i);
					// The two difficulty buttons (IDs 200 and 201) are centred and placed 100 px
					// apart, starting at cy - 78.
					CtrlButton btn = new CtrlButton(GameView.cx - (int)img.getWidth() / 2, y + i * 100, img);
					btn.setNotify(new CtrlNotify(this, 200 + i));
					btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
					buttons.addChild(btn);
				}
				
				// A close button with ID 210 sits at the panel's top-right.
				CtrlButton btn = new CtrlButton(GameView.cx + 155, GameView.cy - 150, png.prepareImages(18, 3));
				btn.setNotify(new CtrlNotify(this, 210));
				btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
				buttons.addChild(btn);
				
				buttons.bClipping = false;
				
				nSelectAniState++;
			}
			break;
		case 2:
			png.drawGeneralImage(g, 8, 33, GameView.cx, GameView.cy, 1 | 2);
			buttons.draw(g);
			break;
		}
		
		// Runs after drawing, so a press is acted on at the end of the frame in which it was
		// reported.
		procNotification();
	}
	
	void drawStage(Graphics g) {
		//-- Map Scene 그리고
		for (int i = 0; i < child.size(); i++) {
			Ctrl ctrl = child.get(i);
	
			if (ctrl.bDisable == false) {
				ctrl.draw(g);
		
				// Only the first six children are stage buttons, because prepare adds them first.
				// The later children are the fixed buttons.
				if (i < 6 && thumbnailImage[i] != null) {
					// A highlighted stage is drawn half transparent; alpha is restored below.
					if (ctrl.bHighlight)
						g.setAlpha(128);
					
					//-- 썸네일
					for (int k = 0; k < 4; k++) {
						if (ctrl.nReservedValue[k] == 1) {
							// Flag 0 uses image 32 and flags 1 to 3 use image 10, spaced 38 px
							// apart from x + 45.
							int no = (k == 0) ? 32 : 10;
							png.drawGeneralImage(g, 8, no, ctrl.x + 45 + k * 38, ctrl.y + 159);
						}
					}
					g.drawImage(thumbnailImage[i], ctrl.x + 11, ctrl.y + 12);
	
					if (bLocked[i]) {
						png.drawGeneralImage(g, 8, 18, ctrl.x, ctrl.y + 10);
					}
					
					g.setAlpha(255);
				}
				else {
					// Image 13 is overlaid during the second half of each second, which makes
					// Top10 blink.
					if (lockedNotification == null && ctrl.bFixed == true && bBlinkBtn == true) { //-- 빈박스가 아니라 장열 마법카드가 떳음.....
						if (ctrl.notification.btnID == 1001) {
							png.drawGeneralImage(g, 8, 26, ctrl.x, ctrl.y);
								
							if ((System.currentTimeMillis() % 1000) > 500)
								png.drawGeneralImage(g, 8, 13, ctrl.x, ctrl.y);
						}
					}
				}
			}
		}
	}
	
	
	public boolean onPressed(int cx, int cy) {
		// While the popup has buttons, the stage grid gets no input. In that case false is
		// returned after the super call.
		if (buttons.child.size() > 0) {
			return buttons.onPressed(cx, cy);
		}
		else {
			super.onPressed(cx, cy);
			return false;
		}
	}
	
	public boolean onReleased(int cx, int cy) {
		if (buttons.child.size() > 0) {
			return buttons.onReleased(cx, cy);
		}
		else {
			super.onReleased(cx, cy);
			return false;
		}
	}

	public void procNotification() {
		if (nNotificationID != -1) {
			theSound.playSound(3, false, 0);
			
			// IDs below 100 are grid slots. An unlocked stage stores the slot and opens the popup,
			// and a locked one switches to scene 300.
			if (nNotificationID < 100) {
				//-- 난이도 선택
				if (bLocked[nNotificationID] == false) {
					theCommon.nCurrentStage = nNotificationID;
					
					nSelectAniState = 1;
					tAni = System.currentTimeMillis();
				}
				else {
					theCommon.nScene = 300;
				}
			}
			else if (nNotificationID < 300) {
				Map.bChallengeMode = false;
				buttons.removeAllChild();
				
				int n = nNotificationID - 200;
				switch (n) {
				case 0:
					Map.bEasyMode = true;
					theCommon.nScene = 10;
					break;
				case 1:
					Map.bEasyMode = false;
					theCommon.nScene = 10;
					break;
				case 2:
				case 10:
					nSelectAniState = 0;
					break;
				}
			}
			else {
				// Skip becomes scene 400 when the area is cleared and the next area's data loads
				// (area 3 checks UID 40000). It becomes 401 if that data fails to load, and 402 if
				// the area is not cleared.
				if (nNotificationID == 400) { //-- Skip All
					if (bClearedArea) {
						//-- 다음 미션이 잇으면.
						int nNextUID = (theCommon.nCurrentArea + 1) * 10000;
						if (theCommon.map.readGameData(nNextUID) == false) {
							nNotificationID++;
						}
					}
					else nNotificationID += 2;
				}

				theCommon.nScene = nNotificationID;
			}
			
			// Reset so that each notification is handled only once.
			nNotificationID = -1;
		}
	}
}
