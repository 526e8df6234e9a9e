/*
 * Builds the challenge setup screen, where the player tunes lives, gold, difficulty level and a
 * plane count. Each row has minus and plus buttons, and a bonus score is computed for each row.
 * prepare loads the area's game data and reads limits from text scenes 0..4. Index 0 holds the
 * minimum, 1 the maximum, 2 the starting value and 3 the per-unit bonus. draw recomputes every
 * row's bonus each frame from the current values and then runs pending button actions. All values
 * pass through def.protectData and are read back with def.getProtectData.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class CtrlChallengeMode extends CtrlScene {
	int nPlaneBlock;
	int nMaxPlane;
	int[] settingData = new int[10];
	int[] nDifficultLevel = new int[10];
	int[] nLife = new int[4];
	int[] nGold = new int[4];
	int sx = GameView.cx;
	int sy = GameView.cy - 250;
	int nSpace = 67;
	int nCurLife;
	int nCurGold;
	int nCurLV = 0;
	int nCurPlane;
	int[] nBonus = new int[4];

	void prepare() {
		this.removeAllChild();
		// The data key is (area+1)*10000, so area 0 reads 10000.
		theCommon.map.readGameData((theCommon.nCurrentArea+1)*10000);			
		theText.readScene(0);
		for (int i = 0; i < 4; i++) {
			nLife[i] = def.protectData(theText.getIntArg(i));
		}
		theText.readScene(1);
		for (int i = 0; i < 4; i++) {
			nGold[i] = def.protectData(theText.getIntArg(i));
		}

		// Lives and gold start at index 2 of their scene data.
		nCurLife = nLife[2];
		nCurGold = nGold[2];

		theText.readScene(2);
		for (int i = 0; i < 4; i++) {
			settingData[i] = def.protectData(theText.getIntArg(i));
		}
		theText.readScene(3);
		nPlaneBlock = def.protectData(theText.getIntArg(0));
		nMaxPlane = def.protectData(theText.getIntArg(1));

		theText.readScene(4);
		for (int i = 0; i < 4; i++) {
			nDifficultLevel[i] = def.protectData(theText.getIntArg(i));
		}
		CtrlButton btn;
		// Row i gets a minus button with ID i*10 and a plus button with ID i*10+1. This gives 0/1
		// for life, 10/11 for gold, 20/21 for level and 30/31 for planes, which procNotification
		// matches.
		for (int i = 0; i < 4; i++) {
			btn = new CtrlButton(sx - 175, sy + 170 + nSpace * i,
					png.prepareImages(26, 4));
			btn.setNotify(new CtrlNotify(this, i * 10));
			this.addChild(btn);

		}
		for (int i = 0; i < 4; i++) {
			btn = new CtrlButton(sx - 10, sy + 170 + nSpace * i,
					png.prepareImages(26, 5));
			btn.setNotify(new CtrlNotify(this, (i * 10) + 1));
			this.addChild(btn);

		}
		
		// Buttons 100, 200 and 999 are not row IDs, so procNotification passes them straight to
		// nScene.
		btn = new CtrlButton(sx - 198, sy + 430, png.prepareImages(26, 2));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		btn.setNotify(new CtrlNotify(this, 100));
		this.addChild(btn);
		btn = new CtrlButton(btn.x + btn.w + 40, sy + 430,
				png.prepareImages(26, 3));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		btn.setNotify(new CtrlNotify(this, 200));
		this.addChild(btn);
		//back
		btn=new CtrlButton(sx+195,sy+50,png.prepareImages(18, 3));
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		bClipping = false;

	}

	public void draw(Graphics g) {
		png.drawGeneralImage(g, 26, 17, sx, sy, 17);		
		png.drawGeneralImage(g, 26, 1, sx, sy + 55, 17);
		png.drawGeneralImage(g, 26, 6, sx + 50, sy + 50 + (15 + 58 + 10));
		int nY = 0;
		for (int i = 0; i < 4; i++) {
			png.drawGeneralImage(g, 26, 18 + i, sx - 250, sy + 160 + nSpace
					* i);
			nY = sy + 190 + nSpace * i;
			int num = 0;
			switch (i) {
				case 0:
					// The life and gold bonuses reward the units left unused: (maximum - current)
					// * per-unit value.
					nBonus[i] = (nLife[1] - nCurLife)*def.getProtectData(nLife[3]);
					num = def.getProtectData(nCurLife);
					break;
				case 1:
					nBonus[i] = (nGold[1] - nCurGold)*def.getProtectData(nGold[3]);
					num = def.getProtectData(nCurGold);
					break;
				case 2:
					// The level bonus doubles with each step. For example, a base of 50 at level 3
					// gives 50<<2 = 200, and level 0 gives 0. The planes row uses nPlaneBlock in
					// the same way.
					nBonus[i] = nCurLV > 0? (nDifficultLevel[3]<<(def.getProtectData(nCurLV)-1)):0;
					break;
				case 3:
					nBonus[i] = nCurPlane > 0? (nPlaneBlock<<(def.getProtectData(nCurPlane)-1)):0;
					num = def.getProtectData(nCurPlane);
					break;
			}
			// The level row shows an image (index 22 + level) instead of a number. For every row,
			// drawNumber returns the x where the suffix image is placed.
			if(i == 2)
				png.drawGeneralImage(g, 26, def.getProtectData(nCurLV) + 22, sx - 75, nY, 3);
			else
				theMisc.drawNumber(g, png.prepareImages(26, 8), sx - 75, nY, 28, 40, num, 3);			
			int nX = theMisc.drawNumber(g, png.prepareImages(26, 8), sx + 160, nY, 28, 40, 
					def.getProtectData(nBonus[i]), 3);
			if(i<3) png.drawGeneralImage(g, 26, 9, nX-5, nY, 10);
			else  png.drawGeneralImage(g, 26, 7, nX-10, nY, 10);
		}
		super.draw(g);
		procNotification();
	}
	@Override
	public void procNotification()
	{
		// Life steps by 1 within nLife[0]..nLife[1], and gold steps by 100 within
		// nGold[0]..nGold[1]. Level moves within 0..3 and planes within 0..nMaxPlane. Each bound
		// is checked before stepping.
		if(nNotificationID!=-1)
		{
			switch(nNotificationID)
			{
				case 0:
					if(nCurLife > nLife[0])
						nCurLife -= def.protectData(1);
					break;
				case 1:
					if(nCurLife < nLife[1])
						nCurLife += def.protectData(1);
					break;
				case 10:
					if(nCurGold > nGold[0])
						nCurGold -= def.protectData(100);
					break;
				case 11:
					if(nCurGold < nGold[1])
						nCurGold += def.protectData(100);
					break;
				case 20:
					if(nCurLV > 0)
						nCurLV -= def.protectData(1);
					break;
				case 21:
					if(nCurLV < def.protectData(3))
						nCurLV += def.protectData(1);
					break;
				case 30:
					if(nCurPlane > 0)
						nCurPlane -= def.protectData(1);
					break;
				case 31:
					if(nCurPlane < nMaxPlane)
						nCurPlane += def.protectData(1);
					break;
				default:
					theCommon.nScene=nNotificationID;
					break;
			}
			nNotificationID=-1;
		}
	}
}
