/*
 * Shows a two-tab browser. Children 0 and 1 are the tabs and child 2 is the close button.
 * Everything after FIXED_BTN_CNT is a grid that addButtons rebuilds for the current nCategory.
 * Choosing a tab swaps the tab images and rebuilds the grid. Choosing an entry stores an index in
 * theCommon.nShowTower and sets theCommon.nScene to 100 for a category 0 entry or to 200 for a
 * category 1 entry.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class CtrlEncyclopedia extends CtrlScene {

	int	nCategory = 0;
	
	/**
	 * Maps a category 0 grid position idx = i*3 + j to the value stored in nShowTower. For
	 * example, column 1, row 0 gives idx 3, which maps to 1.
	 */
	int[] towerIdx = {0, 4, 5, 1, 6, 7, 2, 8, 9, 3, 10, 11};
	/**
	 * Category 1 layout in rows of 7. A 0 marks an empty cell, which gets no button.
	 */
	int[][]  monIdx = {
			{1, 5, 8, 11, 14, 17, 25,},
			{2, 6, 9, 12, 15, 18, 26,},
			{3, 7, 10, 13, 16, 27, 0,},
			{4, 0, 0, 0, 0, 0, 0,},
			{19, 20, 21, 22, 23, 24, 0,},
	};
	
	int	FIXED_BTN_CNT = 3;
	
	void prepare() {
		removeAllChild();
		
		CtrlButton btn = null;
		
		for(int i = 0; i < 2; i++ ){
			btn  = new CtrlButton(10 + i*218, 18, png.prepareImages(20, 18 + i));
			btn.setNotify( new CtrlNotify(this, i));
			addChild(btn);
		}
		
		btn	 = new CtrlButton(GameView.ASW-88, 15, png.prepareImages(20, 2));
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		addButtons();
		
		bClipping = false;
	}
	
	void addButtons() {
		if( nCategory==0 ){
			for(int i = 0; i < 4; i++ ){
				for(int j = 0; j < 3; j++ ){
					int idx = i*3 + j;
					CtrlButton btn  = new CtrlButton(122 + i*186, 178 + j*135, 
							png.prepareImages(20, idx + 6));
					btn.setNotify(new CtrlNotify(this, idx + 100));
					btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
					addChild(btn);
				}
			}
		}
		else {
			for(int i = 0; i < 5; i++ ){
				for(int j = 0; j < 7; j++ ){
					if( monIdx[i][j]==0 ) continue;
					CtrlButton btn  = new CtrlButton(63 + j*111, 170 + i*82, 
							png.prepareImages(20, monIdx[i][j]+22-1));
					// The notify ID is the entry plus 199, so subtracting 200 in procNotification
					// yields the entry minus 1. Entry 5 becomes 4.
					btn.setNotify(new CtrlNotify(this, monIdx[i][j]+200-1));
					btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
					addChild(btn);
				}
			}
		}
	}

	void changeCategory(int nC) {
		if( nC==nCategory )
			return;
		nCategory = nC;
		CtrlButton btn  = null;
		for(int i = 0; i < 2; i++ ){
			btn  = (CtrlButton)getChildAt(i);
			// The tab images are 18 and 19 for category 0 and 20 and 21 for category 1.
			btn.setImage( png.prepareImages(20, nCategory*2 + 18 + i) );
		}
		// Removing from the end keeps the three fixed buttons at indices 0 to 2.
		while( child.size() > FIXED_BTN_CNT ){
			child.remove( child.size()-1 );
		}
		addButtons();
	}
	
	void reset() {
		
	}
	
	public void draw(Graphics g) {	
		g.setColor(0x473b2f);
		g.fillRect(0, 0, GameView.ASW, GameView.ASH);
		png.drawGeneralImage(g, 20, 0, 0, 0);
		
		png.drawGeneralImage(g, 20, 1, GameView.cx, 26);
		png.drawGeneralImage(g, 20, nCategory==0?4:3, GameView.cx, 102, 17);
		
		if( nCategory==0 ){
			for(int i = FIXED_BTN_CNT; i<child.size(); i++ ){
				Ctrl ctrl = child.get(i);
				png.drawGeneralImage(g, 20, 5, ctrl.x-10, ctrl.y+10);
			}
		}
		
		super.draw(g);
		procNotification();
	}

	public void procNotification() {
		if( nNotificationID != -1 ){

			theSound.playSound(3, false, 0);
			
			if( nNotificationID < 2 ){
				changeCategory(nNotificationID);
			}
			else if( nNotificationID>=100 && nNotificationID < 200 ){
				theCommon.nScene = 100;
				theCommon.nShowTower = towerIdx[nNotificationID - 100];
			} // 100 ~ 199
			else if( nNotificationID>=200 && nNotificationID < 300 ){
				theCommon.nScene = 200;
				theCommon.nShowTower = nNotificationID - 200; // not 'minus 1'
			} // 200 ~ 299
			else if( nNotificationID==999 )
				theCommon.nScene = 999;

			nNotificationID = -1;
		}
	}
}
