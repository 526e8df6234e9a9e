/*
 * Runs the game's screens as a state machine: paint dispatches on nGameState to one handler per
 * screen, and most handlers step through nScene, where 0 builds a focused control, 1 draws it
 * every frame, and larger values are actions posted by controls or dialog answers. Player stats,
 * coins, mastery cards, stage stars, tower unlock flags and area purchase keys are kept in
 * SharedPreferences and RMS files, and older RMS data is read when no SharedPreferences data
 * exists. Stage loading runs on a background thread through run(), which reports through
 * nLoadingPercent and nLoadResult while gameMain polls them. Touches reach the focused control
 * only while nScene and nLastScene are both 1.
 */
package velnerel.game.td_r_google;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.unity3d.ads.UnityAds;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import velnerel.game.billing.InAppVerify;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.IntroVelnerel;
import velnerel.lib.MathExt;
import velnerel.lib.MyLanguage;
import velnerel.lib.RMS;
import velnerel.lib.SimpleCallBack;
import velnerel.lib.TextFile;
import velnerel.lib.defkey;
import velnerel.lib.mmr.TDMapData;

public class Common extends MainBase implements Runnable{
	/**
	 * Coin balance, held in the encoded form def.protectData yields. Additions go through
	 * def.protectData, and saveGameData converts it back with def.getProtectData, so the stored
	 * value is the plain count.
	 */
	int nBlockPoint=0;	//게임 코인.
	public boolean bPurchase=false;
	/**
	 * Queue of achievement banners waiting to be shown. showAchievement animates only the head
	 * entry, using tick as elapsed milliseconds and img as the pre-rendered banner.
	 */
	ArrayList<_achievement> achievementList =new ArrayList<_achievement>();
	class _achievement {
		Image img;
		int idx;
		long tick;
	}
	/**
	 * Deadline in uptime milliseconds for the timed splash screens; a scene advances once the
	 * clock passes it.
	 */
	long nTimeSeq=0;
	IntroVelnerel im=new IntroVelnerel();
	
	final String[] AD_PID = {"YOUR_AD_PID_0", "YOUR_AD_PID_1"};
	
	boolean bDontShowBanner=false;
	int nShowBannerState=0;		//다음번에 보여줄 배너의 상태(0:아무것도 아니다, 1:다운로드를 받아야 한다, 2:작업완료) 
	long tShowBanner=0;			//배너 띄워주는 시점
	int nBannerType=0;			//다운로드 받은 배너의 Index
	
	int nNotice=0;				//공지사항 유무
	NetNotice netNotice=null;
	Image imgBanner=null;
	
	/**
	 * True while the options screen was opened from inside a stage, so options stop the world
	 * timer and return straight to state 34; gameMain clears it after reopening its pause popup.
	 */
	boolean bPlayingStage=false;
	
	int ENABLE_MAP=0;
	/**
	 * Areas with an index at or above this need a saved purchase key (see isPurchased); it also
	 * bounds the inner index of the stage-file sweep in gameDataAllReset.
	 */
	final int PURCHASE_AREA=6;
	int nCurrentArea=0;
	boolean bStartChallengeMode=false;
	int nCurrentStage=0;
	int nMaxScore=0;
	int nRankType=0;
	int nRankLastType=0;
	String addFriendName="";
	int nCurMasteryTab=0;
	/**
	 * Star and open bits of the stage loaded most recently by loadStageState. Every stage query
	 * reloads it, so it only holds one stage at a time.
	 */
	int nStageState=0;
	TDMapData mapData=null;
	
	/**
	 * High flag bits ORed into some defMastery entries; setDefaultMastery masks entries with
	 * 0xFFFF, so the flags never reach a card UID.
	 */
	final int MARGIN_DOWN=1<<28,MARGIN_UP=1<<29;
	String[] banner_name;
	String[] velnerel_app_id;

	/**
	 * Four mastery layouts. setDefaultMastery maps category k 0..5 to layouts 0,1,2,2,3,3, scans
	 * only the first half of each row, and turns each non-zero entry into UID (entry & 0xFFFF) +
	 * k*1000. Example: layout 1 row 0 has ten entries, so its first five {10,20,30,40,50} give
	 * 1010..1050 for k=1; layout 2 row 2 gives 2010, 2020, 2030 for k=2 and 3010.. for k=3.
	 */
	final int[][][] defMastery={
			{	
				{10,20,30,13,14,56},
				{40,11,21,109,15,16},
				{12,22,31,17,18,19},
				{13,23,108,107},
			},

			{
				{10,20,30,	40,50,	20,21,22,23,24},
				{11,21,31,	41,51,	25,26,27,28,29},
				{12,22,32,	42,52,	30,31,32,33,34},
			},
			
			{
				{0,0,0,0,0,MARGIN_DOWN|60,0,0,0,0,0,43},
				{0,
				 MARGIN_DOWN|21,
				 0,
				 0,
				 50,
				 MARGIN_DOWN|61,
				 70,
				 80,
				 0,
				 37,
				 0,
				 0,
				 41,
				 44,
				 47,
				 49
				},
				{10,0,20,30,35,0,36,39},
				{0,
				 MARGIN_UP|22,
				 0,
				 0,
				 51,
				 MARGIN_UP|62,
				 71,
				 81,
				 0,
				 38,
				 0,
				 0,
				 42,
				 45,
				 48,
				 50
				},
				{0,0,0,0,0,MARGIN_UP|63,0,0,0,0,0,46}
			},
			
			{
				{0,0,0,0,0,MARGIN_DOWN|60,0,0,0,0,0,74},
				{0,
				 MARGIN_DOWN|20,
				 0,
				 0,
				 50,
				 MARGIN_DOWN|61,
				 70,
				 80,
				 90,
				 0,
				 68,
				 0,
				 0,
				 72,
				 75,
				 78,
				 80,
				 82
				},
				{10,0,99,30,67,0,71,70},
				{0,
				 MARGIN_UP|21,
				 0,
				 0,
				 51,
				 MARGIN_UP|62,
				 71,
				 81,
				 91,
				 0,
				 69,
				 0,
				 0,
				 73,
				 76,
				 79,
				 81,
				 83
				},
				{0,0,0,0,0,MARGIN_UP|63,0,0,0,0,0,77}
			},
	};
	final int[] nMasteryPosition={
		0,		
		11,
		26,
		41,
		56,
		73
	};
	
	/**
	 * Per-tower unlock state, 0 absent, 1 newly opened, 2 shown; stored as 13 ints in TD.tin.
	 */
	int[] newTowerInfo=new int[13];
	int nShowTower=0;
	/**
	 * Set when the new-tower popup closes, so gameMain's scene 10000 goes to scene 50 and checks
	 * for more new towers before loading.
	 */
	boolean bShowNewTower=false;

	int tIntroAniCnt=0;
	/**
	 * Which tower-info view to open: 0 none, 1 or 2 chosen by the encyclopedia's scenes 100/200;
	 * gameMain also sets 2 when tower 12 is shown.
	 */
	int nEncyclopediaPopup=0;
	
	Image tempTutoImage=null;
	/**
	 * Tutorial touch target from the script: either a rectangle x, y, w, h, or 1000 followed by a
	 * circle's centre x, y and radius.
	 */
	int[] nTutoInput=new int[4];
	boolean bTutoKeyInput=false;
	boolean bFlagExt=false;
	/**
	 * Set by keyTutorial when an accepted touch is recorded at xTuto, yTuto; scene 103 replays it
	 * into the map and clears it.
	 */
	boolean bTotuTouch=false;
	int xTuto,yTuto;
	
	/**
	 * Counter that showRewardVideo bumps on every call to alternate between its two slots.
	 */
	int nRewardVideo=0;
	int nBuyItemType=0;
	/**
	 * Rewards of the chosen store item read from the text table: coins, skill items, continue
	 * items.
	 */
	int[] nBuyItem=new int[3];
	
	Thread loadThread=new Thread();
	/**
	 * -1 while a stage is loading; the loader thread writes 99 on success or 999 on failure, and
	 * gameMain copies that value into nScene.
	 */
	int nLoadResult=-1;
	public int nLoadingPercent=0;
	/**
	 * Pause in milliseconds between resource groups, so the loading bar shows each step.
	 */
	int nLoadingSleep=500;
	/**
	 * Set by the result screen when a continue item is spent; gameMain then restarts the current
	 * wave.
	 */
	boolean bContinueGame=false;
	Map map=new Map();
	
	MasteryCard[] masteryCard=null;
	/**
	 * Coins per newly earned star, indexed by area; areas 6 and above use the last entry.
	 */
	int nAreaObtainPoint[]={10,30,50,100,150,200};
	int nObtainPoint=0;
	/**
	 * Number of continue items a purchase adds, read from the text table before the offer is
	 * shown.
	 */
	int nAddContinueItemCnt=0;
	/**
	 * Screenshot of the previous frame drawn under popups; releaseTempBG frees it.
	 */
	Image tempBG=null;
	
	/**
	 * Lifetime counters, saved under keys "0" to "9" by saveGameData and checked against
	 * achievement thresholds in gameResult.
	 */
	int nMissOutMonTotalCount;
	int nAccumulateGold;
	int nKilledMonster;
	int nKilledTotalCount;
	int nKilledFlyMon;
	int nKilledWorkMon;
	int nBuildTowerTotalCount;
	int nUsedSkillTotalCount;
	int nUpgradeTotalCount;
	int nWaveFastCallGold;
	int nItemContinue;
	int nItemSkill;
	/**
	 * Bounds countAchievement; nAchievement keeps one bit per achievement index.
	 */
	final int MAX_ACHIEVEMENT_CNT=25;
	int nAchievement=0;
	int isInstalledGame=0;
	
	int nCurrentTuto;
	int nTutoImgIndex,nTutoDelay,nTutoTimer;
	long tIntro;
	long timeout;
	String NetID;
	String strItemName;
	boolean bClearStage;
	NetGift giftNet;
	NetCreateID netCreateID;
	NetUpdate updateFile;
	
	/**
	 * Reads mastery first, then the stats from SharedPreferences when the "isNewData" flag is
	 * present; otherwise it reads the RMS file TD.dat in the same field order. With neither source
	 * it applies defaults and returns false.
	 */
	boolean loadGameData() {
		boolean result = true;
		loadMastery();
		
		// The preferences file is named after the package plus "_TD.dat", matching saveGameData.
		SharedPreferences p = ToyDefender.mContext.getSharedPreferences(ToyDefender.mContext.getPackageName() + "_" +"TD.dat", Context.MODE_PRIVATE);
		boolean isNewData = p.getBoolean("isNewData", false);

		if (isNewData) {
			nMissOutMonTotalCount = p.getInt("0",0);
			nAccumulateGold = p.getInt("1",0);
			nKilledMonster = p.getInt("2", 0);
			nKilledTotalCount = p.getInt("3",0);
			nKilledFlyMon = p.getInt("4",0);
			nKilledWorkMon =  p.getInt("5",0);
			nBuildTowerTotalCount = p.getInt("6",0);
			nUsedSkillTotalCount = p.getInt("7",0);
			nUpgradeTotalCount = p.getInt("8",0);
			nWaveFastCallGold = p.getInt("9",0);
			// Stored item counts are plain numbers, so they are encoded again for memory.
			nItemContinue = def.protectData(p.getInt("10",0));
			nItemSkill = def.protectData(p.getInt("11",0));
			nBlockPoint = def.protectData(p.getInt("12",0));
			nAchievement = p.getInt("13",0);
			bPurchase = p.getBoolean("14", false);
		}
		else {
			// 이전 RMS 형식의 데이터
			if (theRMS.open("TD.dat",false)) {
				// The RMS layout is positional: fields must be read in exactly the order of the
				// keys "0" to "13".
				nMissOutMonTotalCount=theRMS.readInt();
				nAccumulateGold=theRMS.readInt();
				nKilledMonster=theRMS.readInt();
				nKilledTotalCount=theRMS.readInt();
				nKilledFlyMon=theRMS.readInt();
				nKilledWorkMon=theRMS.readInt();
				nBuildTowerTotalCount=theRMS.readInt();
				nUsedSkillTotalCount=theRMS.readInt();
				nUpgradeTotalCount=theRMS.readInt();
				nWaveFastCallGold=theRMS.readInt();
				nItemContinue=def.protectData(theRMS.readInt());
				nItemSkill=def.protectData(theRMS.readInt());
				nBlockPoint=def.protectData(theRMS.readInt());
				nAchievement=theRMS.readInt();
				// The purchase flag is read in a try block, so a file that ends before it leaves
				// bPurchase false.
				try {
					bPurchase=theRMS.readBool();
				} catch (Exception e) {
					bPurchase=false;
				}
				theRMS.close();
			}
			else {
				// Defaults stay in memory only; nothing is written until a later saveGameData.
				setDefaultGameData();
				result = false;
			}
		}
		return result;
	}

	/**
	 * New players start with 3 skill items and 2 continue items, both encoded; bPurchase is left
	 * untouched.
	 */
	void setDefaultGameData() {
			nBlockPoint = 0;
			nItemSkill = def.protectData(3);
			nItemContinue = def.protectData(2);
			nAchievement=0;
			nWaveFastCallGold = 0;
			nUpgradeTotalCount = 0;
			nUsedSkillTotalCount = 0;
			nBuildTowerTotalCount = 0;
			nKilledWorkMon = 0;
			nKilledFlyMon = 0;
			nKilledTotalCount = 0;
			nKilledMonster = 0;
			nAccumulateGold = 0;
			nMissOutMonTotalCount = 0;
	}

	/**
	 * Writes every field in plain form under the same keys loadGameData reads; commit writes
	 * synchronously.
	 */
	public void saveGameData() {
		// SharedPreferences 텍스트 형식으로 저장.
		SharedPreferences p = ToyDefender.mContext.getSharedPreferences(ToyDefender.mContext.getPackageName() + "_" + "TD.dat", Context.MODE_PRIVATE);
		SharedPreferences.Editor toEdit = p.edit();
		// Setting this flag makes every later load skip the RMS file.
		toEdit.putBoolean("isNewData",true);
		toEdit.putInt("0",nMissOutMonTotalCount);
		toEdit.putInt("1",nAccumulateGold);
		toEdit.putInt("2",nKilledMonster);
		toEdit.putInt("3",nKilledTotalCount);
		toEdit.putInt("4",nKilledFlyMon);
		toEdit.putInt("5",nKilledWorkMon);
		toEdit.putInt("6",nBuildTowerTotalCount);
		toEdit.putInt("7",nUsedSkillTotalCount);
		toEdit.putInt("8",nUpgradeTotalCount);
		toEdit.putInt("9",nWaveFastCallGold);
		// Encoded fields are decoded before saving, so the file holds plain counts.
		toEdit.putInt("10",def.getProtectData(nItemContinue));
		toEdit.putInt("11",def.getProtectData(nItemSkill));
		toEdit.putInt("12",def.getProtectData(nBlockPoint));
		toEdit.putInt("13",nAchievement);
		toEdit.putBoolean("14",bPurchase);
		toEdit.commit();
	}
	/**
	 * Records a kill: one bit per unit type in nKilledMonster plus the total and the flying or
	 * walking count.
	 */
	void killMonster(Unit u) {
		// Only the low five bits of the type are used, so type 33 would share bit 1 with type 1.
		nKilledMonster|=1<<(u.nTempUnitType&0x1F);
		nKilledTotalCount++;
		if (u.isFly()) nKilledFlyMon++; else nKilledWorkMon++;
	}
	/**
	 * Counts distinct unit types killed by counting set bits; gameResult grants achievement 7 at
	 * 20 or more.
	 */
	int countKilledMonster() {
		int cnt=0;
		for (int i=0;i<32;++i) if (0!=(nKilledMonster&1<<i)) ++cnt;
		return cnt;
	}
	/**
	 * Grants an achievement once per index, adds its coin reward, renders its banner and queues
	 * it. Pass bSave false when the caller saves afterwards, as gameResult does once after all its
	 * checks.
	 */
	void insertAchievement(int idx,boolean bSave) {
		// Tutorial and challenge runs never grant achievements.
		if (Map.bTutorial||Map.bChallengeMode) return;
		// The nAchievement bit makes repeats a no-op, so callers may test thresholds every time.
		if (!isAchieve(idx)) {
			_achievement a=new _achievement();
			a.idx=idx;
			a.tick=0;
			
			TextFile txt=new TextFile();
			// Table 0,3 holds one scene per achievement: int argument 0 is the coin reward and the
			// next line is its label.
			txt.read(0,3);
			txt.readScene(idx);
			nBlockPoint += def.protectData(txt.getIntArg(0));
			
			String label=txt.readNextLine();
			label="["+label+"] "+def.getString(defText.ACHIEVE);
			
			// The banner is 100 units high, as wide as the screen, and drawn in screen pixels
			// through scale2Screen.
			int H=100;
			a.img=Image.createImage((int)(GameView.ASW*GameView.scaleX),(int)(H*GameView.scaleY));
			Graphics imgG=a.img.getGraphics();
			imgG.scale2Screen(GameView.scaleX, GameView.scaleY);
			int nP=0;
			// Non-Korean text is longer, so the icon and label shift 120 units left and another
			// frame variant is used.
			if (!GameView.isKoeanLanguage()) nP=120;
			png.drawGeneralImage(imgG, 16, nP==0?2:0,  GameView.cx,  H/2, 3);
			png.drawGeneralImage(imgG,17,idx, GameView.cx-(nP+245),(H/2),6);
			imgG.setFontColor(0xFFFF00, -2);
			imgG.drawString(label,GameView.cx-(nP+135),(H/2.f),6);
			
			// The bit is set before queuing so a second call in the same frame is ignored.
			setAchievement(idx);
			achievementList.add(a);
			
			// 업적입력..
    		ToyDefender.mInstance.GGP_Achievement_Completed(idx);
			
			// Coins were already added above, so without a save here the reward lives only in
			// memory until the caller saves.
			if (bSave) {
				saveGameData();
			}
		}
	}
    /**
     * Advances frame state, then draws the screen for nGameState; states with no case draw
     * nothing.
     */
    public void paint(Graphics g) {
    	OnNextFrame(false);
    	// States 8 and 9 share the intro, and 35 and 36 share the result screen, which tells clear
    	// from fail by the state.
    	switch (nGameState) {
    	case 0:front1(g);break;
    	case 1:front2(g);break;
    	case 5:title(g);break;
    	case 6:mainMenu(g);break;
    	case 8:
    	case 9:intro(g);break;
    	case 10:option(g);break;
    	case 11:option2(g);break;
    	case 12:usimError(g);break;

    	case 32:gameSelectArea(g);break;
    	case 33:gameSelectStage(g);break;
    	case 34:gameMain(g);break;
    	case 35:
    	case 36:gameResult(g);break;
    	case 37:gameNewTower(g);break;
    	case 38:gameMastery(g);break;
    	case 39:gameAchievement(g);break;
    	case 41:gameGift(g);break;
    	case 42:gameTutorial(g);break;
    	case 43:gameItemStroe(g);break;
    	case 44:gameIntro(g);break;
    	case 45:gameEnding(g);break;
    	case 46:gameEncyclopedia(g);break;
    	case 48:gameChallengeMode(g);break;
    	case 49:gameAddFriend(g);break;
    	case 50:gameCreateID(g);break;
    	case 52:gameRanking(g);break;
    	
    	case 64:gameTowerInfo(g);break;
    	case 80:gameUpdate(g);break;
    	}
    }
	long nLightTime;
	long nTime;
	/**
	 * Draws the head banner over the canvas. Each banner lives 5000 ms: for fraction t it slides
	 * in over 0..0.2, holds until 0.8 and slides out by 1, then is freed and dropped without
	 * drawing that frame.
	 */
	public void showAchievement(Canvas g,long dt) {
		if (achievementList.size()>0) {
			_achievement a=achievementList.get(0);
			a.tick+=dt;
			float y;
			// Example: 500 ms gives t = 0.1 and y = 0.5, halfway in.
			float tick=a.tick/5000f;
			if (tick<0.2f) y=tick*5.f;
			else if (tick<0.8f) y=1;
			else if (tick<1) y=1-(tick-0.8f)*5;
			else {
				if (a.img!=null) a.img.free();
				a.img=null;
				achievementList.remove(0);
				return;
			}
	    	Rect org=new Rect(0,0,a.img.bmp.getWidth(),a.img.bmp.getHeight());
	    	int maxy=(int) (a.img.bmp.getHeight()/GameView.rY);
	    	// The top edge is maxy*(2y-1) minus a 50-unit margin; with maxy 100 and rY 1 it spans
	    	// -150..-50 at y=0 (hidden) and 50..150 at y=1.
	    	Rect dst=new Rect(0,(int) (maxy*y*2.f-maxy-50.f/GameView.rY),g.getWidth(),(int) (maxy*y*2.f-50.f/GameView.rY));
			g.drawBitmap(a.img.bmp, org, dst, GameView.mGameCanvas.copy_paint);
		}
	}
	/**
	 * Shown when startup checks fail: scene 0 blanks the screen and asks question 70; scene 1
	 * either quits (answer 0) or wipes all data and restarts at state 0. Scene 10 has no case, so
	 * the handler then idles.
	 */
	void usimError(Graphics g) {
		switch (nScene) {
		case 0:
			g.setColor(0);
			g.fillRect(0, 0, GameView.ASW, GameView.ASH);
			++nScene;
			theApp.LoadQuestion(70);
			break;
		case 1:
			nScene=10;
			// Any non-zero answer resets game data, configuration and protection data before
			// restarting.
			if (theApp.nParam==0) {
				GameView.destroyGame();
			}
			else {
				gameDataAllReset();
				theApp.setDefault();
				theApp.SaveConfiguration();
				theApp.setDefaultProtectionData();
				theApp.SaveProtectionData();
				theCommon.nGameState=0;
			}
			break;
		}
	}
    /**
     * Splash screen: plays a sound and the intro animation for 3 seconds, then frees resources,
     * checks the app version and moves on to state 1 for Korean or straight to the title.
     */
    void front1(Graphics g) {
    	switch (nScene) {
    	case 0:
    		theSound.playSound(6, false, 0);
    		// Case 0 falls through to case 1 so the animation draws on its first frame.
    		nTimeSeq=SystemClock.uptimeMillis()+3000;

    		im.setBounds(0, 0, GameView.ASW, GameView.ASH);
    		im.reset();
    		nScene = 1;

    	case 1:
    		im.draw(g);

    		if (nTimeSeq<SystemClock.uptimeMillis()) {
    			++nScene;
    		}
    		break;
    	default:
        	// Splash images and sound are released before the next screen loads its own.
        	png.releaseAllImage();
        	theSound.StopSound();
        	g.setFontSize(defkey.FONT_SIZE);
        	
    		InAppVerify.checkVersion(ToyDefender.mContext, false);
    		
        	nGameState = GameView.isKoeanLanguage() ? 1 : 5;
    	}
	}
    /**
     * Shows a logo on white, drawn once in scene 0, for 3 seconds, then goes to the title.
     */
    public void front2(Graphics g) {
    	switch (nScene) {
    	case 0:
    		g.clear(0xffffff);
    		++nScene;
    		nTimeSeq=SystemClock.uptimeMillis()+3000;
    		png.drawGeneralImage(g, 1, 25, GameView.cx, GameView.cy, 3);
    		break;
    	case 1:
    		if (nTimeSeq < SystemClock.uptimeMillis())
    		{
    			++nScene;
    		}
    		break;
    	default:
    		nGameState = 5;
    		break;
    	}
	}
    
    /**
     * Intro story control: state 8 (first play) shows 6 pages and then starts the tutorial; state
     * 9 shows 4 pages and returns to the caller.
     */
    public void intro(Graphics g) {
    	switch (nScene) {
    	case 0:
    		CtrlIntro ctrl=new CtrlIntro();
    		focusingCtrl(ctrl);
    		// msrIdx selects which page set the control shows.
    		if (nGameState==8) {
    			ctrl.msrIdx=14;
    			ctrl.maxScene = 6;
    		}
    		else {
				ctrl.msrIdx=19;
				ctrl.maxScene = 4;
    		}
    		++nScene;
    		break;
    	// Scene 2 is a redraw request that drops back into scene 1; most handlers below follow
    	// this pattern.
    	case 2:nScene=1;
    	case 1:
    		focusedCtrl.draw(g);
    		break;
    	// Scene 101 closes the intro.
    	case 101:
    		unfocusingCtrl();
    		if (nGameState == 8)
    			nGameState = 42;
    		else returnState();
    		break;
    	}
    }
    
    /**
     * Title screen. Scene 0 starts sign-in, music and image loading; scene 10 spins and grows the
     * title for about half a second; scene 1 bobs it, animates the prompt and flashes the logo at
     * random times. Something outside this method posts scene 2 to reach the main menu.
     */
    void title(Graphics g) 
    {
		final int _cx = GameView.cx;
		final int _cy = GameView.cy - 45;
		Image img;

		switch (nScene)
		{
		case 0:
			// Reward video preparation is started here so an ad can be ready by the store screen.
			ToyDefender.mInstance.GooglePlusInit();
			prepareRewardVideo();  

			theSound.playSound(15,true,0);
			png.prepareImages(0,1);
			nTime = System.currentTimeMillis();
			nScene = 10;
			break;
		
		case 10:
			//겹쳐지는 배경
			png.drawGeneralImage(g, 0, 0, 0, 0, 20);

			// Growth lasts 500 ms; at 600 ms the title is drawn at full size and the first flash
			// is scheduled 3 to 5 seconds later.
			int f2scale = 500;
			long nT = System.currentTimeMillis() - nTime;
			if (nT > f2scale + 100) {
				nTime = System.currentTimeMillis();
				nLightTime = theApp.getRand(3, 5) * 1000;
				png.drawGeneralImage(g, 0, 1, _cx, _cy, 3);

				nScene = 1;
				break;
			}
			//scale변화에 따라 작아졌다 커졌다 하는 타이틀
			img = png.prepareImages(0, 1);
			// Width grows linearly: at 250 ms the title is half its width.
			img.forceWidth(((int)(img.bmp.getWidth() * nT / f2scale)));
			img.drawRotate(g, _cx, _cy, 36 * nT, 3);
			break;

		case 1:
			//겹쳐지는 배경
			png.drawGeneralImage(g, 0, 0, 0, 0, 20);
			int dy = _cy;
			long t = System.currentTimeMillis();
			boolean bDraw = false;
			int at = 300;

			// For the first 300 ms the title stays still and the prompt shrinks in; after that the
			// title bobs by up to 10 units.
			if (t-nTime > at) {
				t = t - nTime;
				dy = _cy - (int)(10.0*MathExt.cos(((t/10)%180)));
				bDraw = true;
			}
			//정적인 타이틀
			png.drawGeneralImage(g, 0, 1, _cx, dy, 3);

			if (bDraw) {
				png.drawGeneralImage(g, 0, 8, _cx, dy + 240, 3);
			} else {
				t = t - nTime;
				img = png.prepareImages(0, 8);
				// Prompt width goes from 3x at t=0 to 2x at 300 ms, then jumps to normal size once
				// bDraw is set.
				img.forceWidth(((int)(img.bmp.getWidth() * (900 - t) / at)));
				img.drawScaled(g, _cx, _cy + 240, 3);
			}

			// A flash lasts 240 ms; afterwards the next one is scheduled 7 to 14 seconds later.
			if (t > nLightTime) {
				if (t > nLightTime + 240) {
					nLightTime = t + theApp.getRand(7, 14) * 1000; //다음 번쩍임 시간을 미리설정.
					break;
				}

				// Flash frames advance every 40 ms: 0..239 ms picks frames 2 to 7.
				png.drawGeneralImage(g, 0, (int)((t-nLightTime)/40)+2, _cx, dy, 3);
			}
			break;

		case 2:
			nGameState = 6;
			break;

		default:
			break;
		}
    }
    void releaseBannerImage() {
		if (imgBanner!=null) {
			imgBanner.free();
			imgBanner=null;
		}
	}
	/**
	 * Picks a promotional banner from files in app-private storage. banner.txt is split by
	 * language; its first int is the count, followed by an image-name line and an app-id line per
	 * banner. Nothing loads when theApp.loadDate() is true or the player has purchased.
	 */
	void loadBannerImage() {
		releaseBannerImage();
		// The old banner is freed first, so an early return leaves no banner.
		if (theApp.loadDate()||bPurchase) return;
		try {
			ContextWrapper cw=new ContextWrapper(GameView.mContext);
			FileInputStream f = cw.openFileInput("banner.txt");
			
			byte[] b = new byte[f.available()];
			f.read(b);
			f.close();
			theText.setText(b);
			
			if (GameView.isKoeanLanguage()) theText.readScene(0); //한국
			else if (GameView.isJapaneseLanguage()) theText.readScene(2); //일본
			else theText.readScene(1); //영
			
			// A count of 0 makes the modulo below throw; the catch then leaves state 0 and no
			// banner.
			int nMax=theText.getIntArg(0); // 배너 이미지의 개수.
			// Example: getRand gives 57 with 3 banners, so index 57 % 3 = 0.
			nBannerType=theApp.getRand(0,100)%nMax;
			nShowBannerState=1;
			
			banner_name=new String[nMax];
			velnerel_app_id=new String[nMax];
			for (int i=0;i<nMax;++i) {
				banner_name[i]=theText.readNextLine().trim();
				velnerel_app_id[i]=theText.readNextLine().trim(); // equal package name
			}
		}
		catch(Exception e) {
			// Any read failure means no banner this time.
			nShowBannerState=0;
		}
		// Image loading is a second step, so a missing image still ends in state 2, with imgBanner
		// left null.
		if (nShowBannerState==1) {
			try {
				ContextWrapper cw=new ContextWrapper(GameView.mContext);
				FileInputStream f = cw.openFileInput(banner_name[nBannerType]);
				byte[] b = new byte[f.available()];
				f.read(b);
				f.close();
				imgBanner=Image.createImage(b,0,b.length);
				nShowBannerState=2;
			}
			catch(Exception e) {
				nShowBannerState=2;
			}
		}
	}
    /**
     * Main menu: scene 0 reloads data, scenes 1/2 draw, and the other scenes are actions posted by
     * the menu control.
     */
    void mainMenu(Graphics g) {
    	switch (nScene) {
    	// Game data and tower info are reloaded here, so changes made on other screens are read
    	// from storage.
    	case 0:
    		png.releaseAllImage();
    		theMMR.removeAll();
    		loadGameData();
    		loadTowerInfo();
			theSound.playSound(15,true,0);
			focusingCtrl(new CtrlMainMenu());
			++nScene;
    		break;
    	case 2:nScene=1;
    	case 1:
			focusedCtrl.draw(g);
    		break;
    	case 10:
    		// A notice is handled once its request is finished (nOnlyOne 2 or more); only 3 shows
    		// its text, in the player's language.
    		if (netNotice!=null&&netNotice.nOnlyOne>=2) {
    			if (netNotice.nOnlyOne == 3) { // done
    				try {
    					byte[] d=netNotice.recvBuf.toByteArray();
    					theText.setText(d);
    					if (GameView.isKoeanLanguage()) 
    						theApp.LoadQuestion2(0);
    					else if (GameView.isJapaneseLanguage())
        					theApp.LoadQuestion2(2);
    					else 
    						theApp.LoadQuestion2(1);
    				} catch (Exception e) { }
    			}
    			// The receive buffer is closed and released on both outcomes before play starts.
    			try { netNotice.recvBuf.close(); } catch(IOException e) {}
    			netNotice.recvBuf=null;
				netNotice = null;
    		}
    		nScene=11;
    		break;
    	case 11:
    		png.releaseAllImage();
    		unfocusingCtrl();
    		// TD.tto is written when the tutorial ends, so a missing file sends first-time players
    		// to the intro and tutorial instead of area selection.
    		if (!RMS.isExit("TD.tto"))
    			callState(8);
    		else callState(32);
    		break;
    	case 20:
    		releaseBannerImage();
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(39);
    		break;
    	case 30:
    		releaseBannerImage();
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(11);
    		break;
    	
    	case 40:
    		theApp.LoadQuestion(4);
    		++nScene;
    		break;
    	case 41:
    		// Answer to question 4: 0 opens the encyclopedia, 1 replays the intro, 2 shows the
    		// version text.
    		switch (theApp.nParam) {
    		case 0:
    			releaseBannerImage();
        		png.releaseAllImage();
        		unfocusingCtrl();
        		callState(46);
    			break;
    		case 1:
        		releaseBannerImage();
        		png.releaseAllImage();
        		unfocusingCtrl();
        		callState(8);
    			break;
    		case 2:
    			// Returns without resetting nScene, so the version dialog can follow on from
    			// question 4.
    			theApp.strRData[0] = "version " + GameView.getVersionName();
    			theApp.LoadQuestion(5);
    			return;
    		}
    		nScene=1;
    		break;
    	case 110:
    		releaseBannerImage();
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(43);
    		break;
    	case 120:
    		releaseBannerImage();
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(41);
    		break;
    	case 130:
    		TD.g_GameView.goGoogleDownload(GameView.mContext.getPackageName());
    		nScene=1;
    		break;
    	case 140:
    		nScene=1;
    		String strEdition = "R ";
    		// Opens a mail composer whose body carries the device brand, model and version code.
    		ToyDefender.mInstance.startActivity(new Intent(Intent.ACTION_VIEW, 
    				Uri.parse("mailto:support@mail.example?subject=Toy Defender " + strEdition + "Issue Report" +
    						"&body=H/W : " + Build.BRAND.toUpperCase(Locale.ENGLISH) + " " + Build.MODEL.toUpperCase(Locale.ENGLISH) +
    						"\r\nS/W : " + GameView.getVersionCode())));
    		break;
    	case 150: //Achievement
    		// When not signed in, scene 151 waits for the login callback, which posts 150 to retry
    		// or 1 to give up.
    		if (ToyDefender.mInstance.GooglePlusIsLoggedin()) {
    			nScene = 1;
	    		ToyDefender.mInstance.GGP_ShowAchievement();
    		} else {
    			nScene = 151;
    			
    			ToyDefender.mInstance.GooglePlusLogin(new SimpleCallBack() {
					@Override
					public void onResult(boolean result) {
						nScene = (result) ? 150 : 1;
					}
				});
    		}
    		break;
    	
    	// Opens the store page of the banner's app id chosen in loadBannerImage.
    	case 500:
    		TD.g_GameView.goGoogleDownload(velnerel_app_id[nBannerType]);
    		nScene=1;
    		break;
    	}
    }
    /**
     * Deletes stage files in the order 0 to 5, then 10 to 15, 20 and so on, stopping at the first
     * one missing. It then clears the tower info in memory and rebuilds defaults in order: stats,
     * mastery (which also writes tower info), stage 0 opened, and tower info and stats read back.
     * The challenge ID "TD.chg" and the area "*.key" files are left in place.
     */
    void gameDataAllReset() {
    	// i is the area and j the stage within it, giving files i*10+j.
    	int i=0,j=0;
    	for (j=0;j<PURCHASE_AREA;++j) {
    		String s=(i*10+j)+".stg";
    		if (!RMS.isExit(s)){
    			break;
    		}
    		RMS.delete(s);
    		// After stage 5 the area advances and j becomes -1, so the loop's ++j restarts at
    		// stage 0 of the next area.
    		if (j==5) {
    			++i;
    			j=-1;
    		}
    	}
		RMS.delete("TD.tto");
		RMS.delete("TD.dat");
		RMS.delete("TD.mst");
		RMS.delete("TD.tin");
		// TD.tin is gone, so this zeros newTowerInfo before setDefaultMastery updates tower 0.
		loadTowerInfo();
		setDefaultGameData();
		saveGameData();
		setDefaultMastery();
		// Stage 0 has to be open, or a fresh game would have no playable stage.
		openStage(0);
		loadTowerInfo();
		loadGameData();
    }
    /**
     * Options screen with a reset confirmation in scenes 900/901 and an exit in scene 999.
     */
    void option(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlOption());
    		++nScene;
    		break;
    	case 2:nScene=1;
    	case 1:
    		// Inside a stage the world timer is stopped every frame, so the game stays paused
    		// behind the menu.
    		if (bPlayingStage) WorldTimer.stop();
    		focusedCtrl.draw(g);
    		break;

    	case 900:
    		theApp.LoadQuestion(60);
    		nScene=901;
    		break;
    	case 901:
    		if (theApp.nParam==1) gameDataAllReset();
    		nScene=1;
    		break;
    	// Saves configuration; when opened from a stage it returns to gameMain with the map
    	// focused instead of popping the state stack.
    	case 999:
    		theApp.SaveConfiguration();
    		unfocusingCtrl();
    		if (bPlayingStage) {
    			nGameState = 34;
    			focusingCtrl(map);
    		}
    		else returnState();
    		break;
    	}
    }

    /**
     * Second options page: adds language choice, sign-in and sign-out to the reset and exit flow
     * of option().
     */
    void option2(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlOption2());
    		++nScene;
    		break;
    	case 2:nScene=1;
    	case 1:
    		if (bPlayingStage) WorldTimer.stop();
    		focusedCtrl.draw(g);
    		break;
    	// Scene 99 rebuilds the control from scene 0, for example after a language change or
    	// sign-in.
    	case 99:
    		unfocusingCtrl();
    		nScene=0;
    		break;
    	case 100: //언어설정
        	nScene=1;
    		// The dialog has to be built on the UI thread; the tapped index goes to setLanguage,
    		// then scene 99 rebuilds the page.
    		ToyDefender.mInstance.runOnUiThread(new Runnable() 
    		{
                public void run() 
                {
            		final CharSequence addItem[] = {"English", "\ud55c\uad6d\uc5b4", "\u65e5\u672c\u8a9e", "\u0440\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a", "\u4e2d\u6587(\u7b80\u4f53) ", "\u4e2d\u6587(\u7e41\u9ad4) "};
            		AlertDialog.Builder builder = new AlertDialog.Builder(ToyDefender.mContext);
            		builder.setTitle("Choose Language")
            		.setItems(addItem, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int item) {
            				MyLanguage.sharedInstance().setLanguage(item);
            				nScene = 99;
            				dialog.cancel();
            			}
            		}).create();
            		builder.show();
                }
            });
			break;
    	// Scene 201 waits for the login callback, which posts 99 to rebuild or 1 to go back.
    	case 200: //Login
    		nScene=201;
    		ToyDefender.mInstance.GooglePlusLogin(new SimpleCallBack() {
				@Override
				public void onResult(boolean result) {
					nScene = (result) ? 99 : 1;
				}
			});
    		break;
    	case 300: //logout
    		nScene = 301;
    		ToyDefender.mInstance.GooglePlusLogout(new SimpleCallBack() {
				@Override
				public void onResult(boolean result) {
					nScene = (result) ? 99 : 1;
				}
			});
    		nScene=1;
    		break;

		case 900:
			theApp.LoadQuestion(60);
			nScene=901;
			break;
		case 901:
			if (theApp.nParam==1) gameDataAllReset();
			nScene=1;
			break;
		case 999:
			theApp.SaveConfiguration();
			unfocusingCtrl();
			if (bPlayingStage) {
				nGameState = 34;
				focusingCtrl(map);
			}
			else returnState();
			break;

    	}
    }
    
    /**
     * Marks an area as bought by writing the length and bytes of theRMS._k into "<area>.key".
     */
    void savePurchasedArea(int nArea) {
    	if (theRMS.open(nArea+".key", true)) {
    		try {
    			theRMS.writeInt(theRMS._k.length);
    			theRMS.writeByteArray(theRMS._k);
    			theRMS.close();
    		} catch(Exception e) {}
    	}
    }
    
    /**
     * True only when "<area>.key" exists and every stored byte equals theRMS._k; a missing file, a
     * mismatch or a read past _k's end gives false.
     */
    boolean isPurchased(int nArea) {
    	boolean result = false;
    	
    	if (theRMS.open(nArea+".key", false)) {
    		int nSize = theRMS.readInt();
    		byte[] buf = new byte[nSize];
    		theRMS.readByteArray(buf);
    		try {
    			for (int i=0;i<nSize;++i) {
    				if (buf[i] != theRMS._k[i]) {
    					theRMS.close();
    					return result;
    				}
    			}
    		} catch (Exception e) { return result; }
    		theRMS.close();
    		result = true;
    	}
    	return result;
    }
    /**
     * Area selection, including the purchase gate for paid areas and exits to update, mastery and
     * store screens.
     */
    void gameSelectArea(Graphics g) {
    	switch (nScene) {
    	case 0:
    		GameView.showWait(true);
    		theSound.playSound(15,true,0);
    		focusingCtrl(new CtrlSelectArea());
    		++nScene;
    		break;
    		
    	case 2:nScene=1;
    	case 1:
    		// The wait indicator shown on entry is hidden once nAniTicker is 0.
    		if (nAniTicker==0) GameView.showWait(false);
			focusedCtrl.draw(g);
    		break;
    		
    	case 10:
    		// Areas from PURCHASE_AREA up need a key file; otherwise question 11 offers the
    		// purchase.
    		if (nCurrentArea>=PURCHASE_AREA&&!isPurchased(nCurrentArea)) {
    			theApp.LoadQuestion(11);
    			nScene=100;
    		}
    		else {
    			png.releaseAllImage();
    			unfocusingCtrl();
    			callState(33);
    		}
    		break;
    	case 100:
    		// Answer to question 11: 0 declines and resets the control's selection animation, 1
    		// starts purchase 11.
    		switch (theApp.nParam) {
    		case 0:
    			((CtrlSelectArea) focusedCtrl).nSelectAniState=3;
    			nScene=1;
    			break;
    		case 1:
    			TD.nPurchasePID = 11;
    			TD.g_GameView.doPurchase(11);
    			nScene=101;
    			break;
    		}
    		break;
    	case 101:
    		// Polls TD.nPurchase each frame: 1 saves the key and re-runs scene 10, which now
    		// passes; 2 cancels; any other value keeps waiting.
    		if (TD.nPurchase==1) {
    			savePurchasedArea(nCurrentArea);
    			theApp.LoadQuestion(12);
    			nScene = 10;
    		}
    		if (TD.nPurchase==2) {
    			((CtrlSelectArea) focusedCtrl).nSelectAniState=3;
    			nScene=1;
    		}
    		break;
    	case 999:
    		unfocusingCtrl();
    		returnState();
    		break;
    	case 1000:
    		callState(80);
    		break;
    	case 1001:
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(38);
    		break;
    	case 5000:
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(43);
    		break;
    	}
    }
    
    /**
     * Stage selection; it also jumps straight into challenge mode when bStartChallengeMode was set
     * before entry.
     */
    void gameSelectStage(Graphics g) {
    	switch (nScene) {
    	case 0: 
    		theSound.playSound(15,true,0);
    		focusingCtrl(new CtrlSelectStage());
    		// One frame is drawn before the jump, so scene 400 can capture it as the challenge
    		// background.
    		if (bStartChallengeMode) {
    			focusedCtrl.draw(g);
    			nScene=400;
    			bStartChallengeMode=false;
    		}
    		else ++nScene;
    		break;
    	case 2:nScene=1;
    	case 1:
			focusedCtrl.draw(g);
    		break;
    		
    	case 10:
    		unfocusingCtrl();
    		png.releaseAllImage();
    		g.resetClip();
    		callState(34);
    		break;
    	case 300:
    		theApp.LoadQuestion(30);
    		nScene=1;
    		break;
    	case 400: //*** 도전모드
    		// Challenge mode needs a user ID saved in TD.chg as a 32-character field; without one,
    		// question 100 offers to create it.
    		if (theRMS.open("TD.chg", false)) {
    			NetID=theRMS.readString(32);
    			theRMS.close();
    			releaseTempBG();
    			png.releaseAllImage();
    			theApp.darkenScreen(g,25);
				// The darkened frame becomes tempBG, drawn under the challenge screen.
				tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);
    			unfocusingCtrl();
    			callState(48);
    		}
    		else {
    			theApp.LoadQuestion(100);
    			nScene=500;
    		}
    		break;
    	case 401:
    		theApp.LoadQuestion(13);
    		nScene=1;
    		break;
    	case 402:
    		theApp.LoadQuestion(71);
    		nScene=1;
    		break;
    	case 500: //유저ID 생성
    		// Answer 0 to question 100 opens ID creation.
    		if (theApp.nParam==0) {
    			unfocusingCtrl();
    			callState(50);
    		}
    		else nScene=1;
    		break;
    	case 999:
    		png.releaseAllImage();
    		unfocusingCtrl();
    		returnState();
    		break;
    	case 1001:
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(38);
    		break;
    	case 1100:
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(42);
    		break;
    	case 5000:
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(43);
    		break;    	
    	}
    }
    /**
     * Challenge setup: scene 200 charges the entry cost and copies the chosen settings into
     * Map.nChallengeData before starting play in state 34.
     */
    void gameChallengeMode(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlChallengeMode());
    		++nScene;
    		break;
    	case 2: nScene = 1;
    	case 1:
    		// tempBG is the stage-select snapshot taken in gameSelectStage.
    		if (tempBG != null) g.drawImage(tempBG, 0, 0);
    		focusedCtrl.draw(g);
    		break;
    	case 100: //랭킹보기
    		unfocusingCtrl();
    		png.releaseAllImage();
    		g.resetClip();
        	nRankType = 0;
			callState(52);     		
    		break;
    	case 200: //*** 시작 start
    		CtrlChallengeMode ctrl=(CtrlChallengeMode) focusedCtrl;
    		// nBonus[3] is the coin cost; when it is too high, question 200 is shown and nothing
    		// is charged.
    		if (ctrl.nBonus[3]>nBlockPoint) {
    			theApp.LoadQuestion(200);
    			nScene=1;
    			break;
    		}
    		if (ctrl.nBonus[3]>0){
    			nBlockPoint-=ctrl.nBonus[3];
    			saveGameData();
    		}
    		// Layout of nChallengeData: 0 life, 1 gold, 2 plane, 3-5 settings, 6-8 bonuses, 9-11
    		// difficulty levels, 12 level, 13 setting 3.
    		Map.bChallengeMode=true;
    		Map.nChallengeData[0]=ctrl.nCurLife;
    		Map.nChallengeData[1]=ctrl.nCurGold;
    		Map.nChallengeData[2]=ctrl.nCurPlane;
    		for (int i=0;i<3;++i) Map.nChallengeData[i+3]=ctrl.settingData[i];
    		for (int i=0;i<3;++i) Map.nChallengeData[i+6]=ctrl.nBonus[i];
    		for (int i=0;i<3;++i) Map.nChallengeData[i+9]=ctrl.nDifficultLevel[i];
    		Map.nChallengeData[12]=ctrl.nCurLV;
    		Map.nChallengeData[13]=ctrl.settingData[3];
    		unfocusingCtrl();
    		png.releaseAllImage();
    		g.resetClip();
    		callState(34);
    		break;
    	case 999:
    		releaseTempBG();
    		png.releaseAllImage();
    		unfocusingCtrl();
    		returnState();
    		break;
    	}
    }
    
    /**
     * Writes the ID into the same fixed 32-character field that gameSelectStage reads.
     */
    void writeUserID(String id) {
    	if (theRMS.open("TD.chg", true)) {
    		theRMS.writeString(id, 32);
    		theRMS.close();
    	}
    }
    /**
     * User ID creation: checks the input, confirms, registers over the network with a 30-second
     * timeout, and saves the ID on success.
     */
    void gameCreateID(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlCreateUserID());
    		((CtrlCreateUserID) focusedCtrl).nType=0;
    		++nScene;
    		break;
    	case 2:nScene=1;
    	case 1:
			focusedCtrl.draw(g);
    		break;
    	case 10:
    		// IDs containing a space are rejected with question 105 before any network call.
    		theApp.strRData[0]=((CtrlCreateUserID) focusedCtrl).strInputID;
    		for (int i=0;i<theApp.strRData[0].length();++i) {
    			if (theApp.strRData[0].charAt(i)==' ') {
    				theApp.LoadQuestion(105);
    	    		nScene=1;
    	    		return;
    			}
    		}
    		theApp.LoadQuestion(102);
    		nScene=11;
    		break;
    	case 11:
    		nScene=1;
    		if (theApp.nParam==1) {
    			nScene=12;
    		}
    		break;
    	case 12:
    		if (netCreateID==null) netCreateID=new NetCreateID();
    		netCreateID.strID=((CtrlCreateUserID) focusedCtrl).strInputID;
    		netCreateID.doNetwork();
    		// Scene 100 treats passing this deadline as a failure.
    		timeout=System.currentTimeMillis()+30000;
    		nScene=100;
    		break;
    	case 20:
    		theApp.LoadQuestion(101);
    		nScene=1;
    		break;
    	case 100:
    		long nT = System.currentTimeMillis();
    		theMisc._drawPopupFrame0(g, 100);
    		g.setFontFgColor(0xFFFFFF);
    		g.drawString("Registering User...", GameView.cx, GameView.cy-20, 3);

    		g.setColor(0);
    		g.fillRoundRect(GameView.cx - 120, GameView.cy + 30, 240, 30);
    		g.setColor(0xFF);
    		// The bar cycles every second: at nT % 1000 = 500 it is 120 of 240 units wide.
    		g.fillRoundRect(GameView.cx - 120, GameView.cy + 30, ((int)(nT % 1000)) * 240 / 1000, 30);
    		// Forcing fState to -1 reuses the failure path to disconnect and report.
    		if (nT>timeout) netCreateID.fState=-1;
    		switch (netCreateID.fState) {
    		case -1:
				netCreateID.disconnect();
				theApp.LoadQuestion(999);
    			netCreateID=null;
    			nScene=999;
    			break;
    		case 3:
    			// nResult 1 saves the ID and leaves; -1, -2 (which shows strReturnParam) and -3
    			// show their own messages and stay on the input; other codes show the generic
    			// error.
    			switch (netCreateID.nResult) {
    			case 1: //성공
    				writeUserID(netCreateID.strID);
    				theApp.strRData[0]=netCreateID.strID;
    				theApp.LoadQuestion(104);
    				break;
    			case -1:
    				theApp.LoadQuestion(103);
    				nScene=1;
    				netCreateID.disconnect();
    				netCreateID=null;
    				return;
    			case -2:
    				theApp.strRData[0]=netCreateID.strReturnParam;
    				theApp.LoadQuestion(106);
    				nScene=1;
    				netCreateID.disconnect();
    				netCreateID=null;
    				return;
    			case -3:
    				theApp.LoadQuestion(115);
    				nScene=1;
    				netCreateID.disconnect();
    				netCreateID=null;
    				return;
    			default:
    				theApp.LoadQuestion(999);
    				break;
    			}
    			netCreateID.disconnect();
    			netCreateID=null;
    			nScene=999;
    			break;
    		}
    		break;
    		
    	case 900:
    		TD.g_GameView.showEdit("");
    		nScene=1;
    		break;
    	case 999:
    		netCreateID=null;
    		unfocusingCtrl();
    		returnState();
    		break;
    	}
    }
    /**
     * Ranking screen; scene 100 opens the add-friend screen.
     */
    void gameRanking(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlRanking());
    		++nScene;
    		break;
    	case 2:nScene=1;
    	case 1:
			focusedCtrl.draw(g);
    		break;
    	case 100:
    		unfocusingCtrl();
    		callState(49);
    		break;
    	case 998:
    		returnState();
    	case 999:
    		png.releaseAllImage();
    		unfocusingCtrl();
    		returnState();
    		break;
    	}
    }
    /**
     * Add friend: asks for a name in the ID input control and leaves it in addFriendName.
     */
    void gameAddFriend(Graphics g) {
    	switch (nScene) {
    	case 0:
    		// The ranking tab is remembered here and restored in scene 999, so the ranking screen
    		// comes back on the same tab.
    		nRankLastType=nRankType;
    		focusingCtrl(new CtrlCreateUserID());
    		((CtrlCreateUserID) focusedCtrl).nType=1;
    		++nScene;
    		break;
    	case 2:nScene=1;
    	case 1:
    		if (tempBG != null) g.drawImage(tempBG, 0, 0);
			focusedCtrl.draw(g);
    		break;
    	case 10:
    		theApp.strRData[0]=((CtrlCreateUserID) focusedCtrl).strInputID;
    		for (int i=0;i<theApp.strRData[0].length();++i) {
    			if (theApp.strRData[0].charAt(i)==' ') {
    				theApp.LoadQuestion(105);
    	    		nScene=1;
    	    		return;
    			}
    		}
    		addFriendName=((CtrlCreateUserID) focusedCtrl).strInputID;
    		nScene=999;
    		break;
    	case 20:
    		theApp.LoadQuestion(114);
    		nScene=1;
    		break;
    	case 900:
    		TD.g_GameView.showEdit("");
    		nScene=1;
    		break;
    	case 999:
    		// On a cancel addFriendName keeps its old value.
    		nRankType=nRankLastType;
    		png.releaseAllImage();
    		unfocusingCtrl();
    		returnState();
    		break;
    	}
    }
    /**
     * Mastery screen: scenes 10/11 level up a card, 20 checks its requirements, 30-32 buy an
     * unlock of all cards, 900/901 refund all levels.
     */
    void gameMastery(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlMastery());
    		((CtrlMastery) focusedCtrl).prepare(nCurMasteryTab);
    		++nScene;
    		break;
    	case 2: nScene = 1;
    	case 1:
			focusedCtrl.draw(g);
    		break;
    	case 10: //돈확인..
    		// The cost is decoded for display only; the comparison below uses the encoded values.
    		theApp.LoadQuestion(20);
    		theApp.nRData[0]=def.getProtectData(((CtrlMastery) focusedCtrl).nLevelupExp);
    		nScene=11;
    		break;
    	case 11: //진행.
    		CtrlMastery ctrl=(CtrlMastery) focusedCtrl;
    		MasteryCard mc
    			=findMasteryID(ctrl.ctrlSelected.nReservedValue[2]);
    		// Both values are encoded, so they are compared and subtracted as they are.
    		if (ctrl.nLevelupExp<=nBlockPoint) {
    			nBlockPoint-=ctrl.nLevelupExp;
    			mc.levelUP();
				ctrl.ctrlSelected.nReservedValue[0]++;
				ctrl.bReadInfo=true;
				ctrl.nReservedValue[3]=1;

				saveGameData();
    			mc.setAppearState(100);
    			saveMastery();
    			completAllMastery();
    			
    			//신타워 및 관련 마스터리 갱신
    			int nUpdateNewTower=-1;
    			// Each tower-opening card maps to a tower number; updateNewTower gets that number
    			// minus 3, so 3010 updates tower 1, 2050 tower 4 and 5051 tower 11.
    			switch (ctrl.ctrlSelected.nReservedValue[2]) {
    			case 3010:
    				nUpdateNewTower=4;break;
    			case 4010:
    				nUpdateNewTower=5;break;
    			case 5010:
    				nUpdateNewTower=6;break;
    			case 2050:
    				nUpdateNewTower=7;break;
    			case 2051:
    				nUpdateNewTower=8;break;
    			case 3050:
    				nUpdateNewTower=9;break;
    			case 3051:
    				nUpdateNewTower=10;break;
    			case 4050:
    				nUpdateNewTower=11;break;
    			case 4051:
    				nUpdateNewTower=12;break;
    			case 5050:
    				nUpdateNewTower=13;break;
    			case 5051:
    				nUpdateNewTower=14;break;
    			}
    			if (nUpdateNewTower>=0) updateNewTower(nUpdateNewTower-3);
    		}
    		else {
    			theApp.LoadQuestion(22);
    		}
    		nScene=1;
    		break;
    	case 20: //선행 조건 확인
    		ctrl=(CtrlMastery) focusedCtrl;
    		// nUnlock -11 means no stage requirement; otherwise it is a stage index shown as area
    		// nUnlock/10+1 and stage nUnlock%10+1, so 23 reads as 3-4.
    		if (ctrl.nUnlock!=-11&&!isClearStage(ctrl.nUnlock)) {
    			theApp.nRData[0]=ctrl.nUnlock/10+1;
    			theApp.nRData[1]=ctrl.nUnlock%10+1;
    			theApp.LoadQuestion(26);
    			nScene = 30;
    			break;
    		}
    		// The requirement holds if no prior skill is listed, or if any listed one has at least
    		// level 1.
    		boolean bOK=true;
    		for (int i=0;i<3;++i) {
    			if (ctrl.nPreceidSkill[i]!=0) {
    				bOK = false;
    				if (findMasteryID(ctrl.nPreceidSkill[i]).getLevel()>0) {
    					bOK=true;
    					break;
    				}
    			}
    		}
    		
    		if (!bOK) {
    			// Skill names are text scenes at the UID plus the language offset.
    			int add = findLangPos();
    			
    			map.readGameData(1001);
    			String s="";
    			for (int i=0;i<3;++i) {
    				if (ctrl.nPreceidSkill[i]!=0) {
    					if (i!=0) s+=",";
    					theText.readScene(ctrl.nPreceidSkill[i]+add);
    					s+=theText.readNextLine();
    				}
    			}
    			theApp.strRData[0]=s;
    			theApp.LoadQuestion(23);
    			nScene=1;
    			break;
    		}
    		nScene=11;
    		break;
    	case 30: //구매 확인
    		// Answer to question 26: 1 goes on to purchase 10.
    		if (theApp.nParam==1) {
    			nScene=31;
    		}
    		else nScene=1;
    		break;
    	case 31:
    		//구매
    		TD.nPurchasePID=10;
    		// Polled in scene 32 by TD.nPurchase: 1 unlocks every card and rebuilds the page, 2
    		// cancels.
    		TD.g_GameView.doPurchase(10);
    		nScene=32;
    		break;
    	case 32:
			if (TD.nPurchase==1) {
				ctrl=(CtrlMastery) focusedCtrl;
				unlockAllMastery();
				ctrl.prepare(ctrl.nCategory);
				nScene=1;
				break;
			}
			if (TD.nPurchase==2) {
				nScene=1;
			}
    		break;
    	case 900:
    		theApp.LoadQuestion(24);
    		nScene=901;
    		break;
    	case 901:
    		if (theApp.nParam==1) {
    			//환불
    			map.readGameData(1001);
    			// Level j costs the base price times 2^j, so a card with base 5 at level 3 cost
    			// 5+10+20 = 35.
    			int sum=0;
    			for (int i=0;i<masteryCard.length;++i) {
            		theText.readScene(masteryCard[i].getUID());
            		for (int j=0;j<masteryCard[i].getLevel();++j) {
            			sum+=theText.getIntArg(0)* (1<<j);
            		}
    			}
    			//90%
    			setDefaultMastery();
    			// The levels that setDefaultMastery gives again (1010, 2010, the card of a seen tower) were
    			// never paid or stay learned, so they are taken off the refund.
    			for (int i=0;i<masteryCard.length;++i) {
    				theText.readScene(masteryCard[i].getUID());
    				for (int j=0;j<masteryCard[i].getLevel();++j) sum-=theText.getIntArg(0)* (1<<j);
    			}
    			// The refund is 90% with integer division: 35 returns 31.
    			nBlockPoint+=def.protectData(sum*90/100);
    			saveGameData();
    			theApp.LoadQuestion(25);
    			nScene=0;
    		}
    		else nScene=1;
    		break;
    	case 999:
    		saveMastery();
    		png.releaseAllImage();
    		unfocusingCtrl();
    		returnState();
    		break;
    	case 5000:
    		saveMastery();
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(43);
    		break;
    	}
    }
    /**
     * Returns the text-scene offset for the current language: index 1 uses 0, index 0 uses 10000,
     * then 20000 to 50000; any other index uses 0.
     */
    public static int findLangPos() {
		int add=0;
		int nLang=MyLanguage.sharedInstance().nLang;
		switch(nLang){
		case 0:
			add=10000;break;
		case 1:
			add=0;break;
		case 2:
			add=20000;break;//Japanese
		case 3:
			add=30000;break;//Russian
		case 4:
			add=40000;break;//ChineseSimplified
		case 5:
			add=50000;break;//ChineseTraditional
		}
		return add;
    }
	/**
	 * Stage bits: 0 is the easy-mode clear star, 1 to 3 the normal-mode stars, 5 marks the stage
	 * as open.
	 */
	void setStageInfo(int nIndex) {
		nStageState|=1<<nIndex;
	}
	boolean getStageInfo(int nIndex) {
		return (nStageState&(1<<nIndex))!=0;
	}
	/**
	 * Cleared means either the easy star or the first normal star. This reloads nStageState from
	 * that stage's file.
	 */
	boolean isClearStage(int nStage) {
		loadStageState(nStage);
		return getStageInfo(0)||getStageInfo(1);
	}
	/**
	 * Like the other stage queries, this overwrites nStageState.
	 */
	boolean isOpenStage(int nStage) {
		loadStageState(nStage);
		return getStageInfo(5);
	}
	/**
	 * Reads, sets the open bit and writes back, so the stage's stars are kept.
	 */
	void openStage(int nStage) {
		loadStageState(nStage);
		setStageInfo(5);
		saveStageState(nStage);
	}
	/**
	 * Counts star bits from sIdx to 3; sIdx 1 counts only normal-mode stars.
	 */
	int countStageStar(int nStage,int sIdx) {
		int cnt=0;
		loadStageState(nStage);
		for (int i=sIdx;i<4;++i) if (getStageInfo(i)) ++cnt;
		return cnt;
	}
	/**
	 * A missing "<stage>.stg" leaves 0, meaning closed with no stars.
	 */
	void loadStageState(int nStage) {
		nStageState=0;
		if (theRMS.open(nStage+".stg",false)) nStageState=theRMS.readInt();
		theRMS.close();
	}
	void saveStageState(int nStage) {
		if (theRMS.open(nStage+".stg",true)) theRMS.writeInt(nStageState);
		theRMS.close();
	}
	/**
	 * Prepares the map for the stage id and loads its star state, which gameResult later updates;
	 * on failure nothing else changes.
	 */
	boolean prepareStage(int nStage) {
		if (!map.prepare(nStage)){
			return false;
		}
		else {
			loadStageState(nStage);
			focusingCtrl(map);
			map.searchStartWaveBtn();
			return true;
		}
	}
	/**
	 * Replaces the card array with cnt fresh cards; a cnt of 0 or less keeps the current array.
	 */
	void allocMastery(int cnt) {
		if (cnt>0) {
			if (masteryCard!=null) {
				for (int i=0;i<masteryCard.length;++i) masteryCard[i]=null;
				masteryCard=null;
			}
			masteryCard=new MasteryCard[cnt];
			for (int i=0;i<masteryCard.length;++i) masteryCard[i]=new MasteryCard();
		}
	}
	/**
	 * Loads cards from SharedPreferences, then the RMS file TD.mst, else builds and saves defaults
	 * and returns false. In both stores max level and effect value come from text table 1001
	 * (arguments 1 and 2), not from the saved data.
	 */
	boolean loadMastery() {
		SharedPreferences p = ToyDefender.mContext.getSharedPreferences(ToyDefender.mContext.getPackageName() + "_" +"TD.mst", Context.MODE_PRIVATE);

		boolean isNewData = p.getBoolean("isNewData", false);

		if (isNewData) {
			// 마스터리 텍스트 형식으로 로드..
			int cnt = p.getInt("mastery_len", 0);

			allocMastery(cnt);

			// Loads text table 1001 so readScene(UID) finds each card's entry.
			map.readGameData(1001);
			for (int i=0;i<cnt;++i) {
				masteryCard[i].read(i,p);
				theText.readScene(masteryCard[i].getUID());
				masteryCard[i].setMaxLevel(theText.getIntArg(1));
				masteryCard[i].setEffValue(theText.getIntArg(2));
			}

			return true;
		}

		// The RMS layout is a count followed by the cards.
		if (theRMS.open("TD.mst",false)) {
			int cnt=theRMS.readInt();
			allocMastery(cnt);
			map.readGameData(1001);
			for (int i=0;i<cnt;++i) {
				masteryCard[i].read(theRMS);
				theText.readScene(masteryCard[i].getUID());
				masteryCard[i].setMaxLevel(theText.getIntArg(1));
				masteryCard[i].setEffValue(theText.getIntArg(2));
			}
			theRMS.close();
			return true;
		}
		setDefaultMastery();
		return false;
	}

	/**
	 * Writes the count and each card by index; with no cards nothing is written.
	 */
	void saveMastery() {
		if (masteryCard!=null) {
			// 마스터리 텍스트 형식으로 저장.
			SharedPreferences p = ToyDefender.mContext.getSharedPreferences(ToyDefender.mContext.getPackageName() + "_" +"TD.mst", Context.MODE_PRIVATE);
			SharedPreferences.Editor toEdit = p.edit();
			toEdit.putBoolean("isNewData", true);
			toEdit.putInt("mastery_len", masteryCard.length);

			for (int i=0;i<masteryCard.length;++i) 
				masteryCard[i].write(i,toEdit);

			toEdit.commit();
		}
	}
    /**
     * Rebuilds every card at level 0 from defMastery in two passes (count, then init), gives the
     * starting cards level 1, and saves.
     */
    void setDefaultMastery() {
		int cnt=0;
		for (int k=0;k<6;++k) {
			// Categories 2-3 share layout 2 and 4-5 share layout 3; k stays the category for the
			// UID.
			int c=k;
			if (c==2||c==3) c=2;
			else if (c==4||c==5) c=3;
			for (int i=0;i<defMastery[c].length;++i) {
				// Only the first half of each row holds cards.
				int nLen=defMastery[c][i].length/2;
				for (int j=0;j<nLen;++j) {
					if (defMastery[c][i][j]!=0) ++cnt;
				}
			}
		}
		allocMastery(cnt);
		map.readGameData(1001);
		cnt=0;
		for (int k=0;k<6;++k) {
			int c=k;
			if (c==2||c==3) c=2;
			else if (c==4||c==5) c=3;
			for (int i=0;i<defMastery[c].length;++i) {
				int nLen=defMastery[c][i].length/2;
				for (int j=0;j<nLen;++j) {
					if (defMastery[c][i][j]!=0) {
						int uid = defMastery[c][i][j];
						// Strips the MARGIN flags before the category offset is added.
						uid&=0xFFFF;
						uid+=k*1000;
						theText.readScene(uid);
						masteryCard[cnt++].init(uid, 0, theText.getIntArg(1), theText.getIntArg(2));
					}
				}
			}
		}
		// Cards 2010 and 1010 always start learned.
		MasteryCard mc = findMasteryID(2010);
		mc.setLevel(1);
		mc.setAppearState(100);
		mc = findMasteryID(1010);
		mc.setLevel(1);
		mc.setAppearState(100);
		
		//신규타워 정보 업데이트.
		updateNewTower(0);
		// After tower 0 is updated, towers 1 and 2 already seen (state 2) also give their cards
		// 3010 and 4010 level 1.
		if (newTowerInfo[1]==2) {
			mc = findMasteryID(3010);
			mc.setLevel(1);
			mc.setAppearState(100);
		}
		if (newTowerInfo[2]==2) {
			mc = findMasteryID(4010);
			mc.setLevel(1);
			mc.setAppearState(100);
		}
		saveMastery();
	}
	 /**
	  * Linear search by UID; returns null with no cards or no match.
	  */
	 MasteryCard findMasteryID(int uid) {
		if (masteryCard==null||masteryCard.length<1) return null;
		for (int i=0;i<masteryCard.length;++i) {
			if (masteryCard[i].getUID()==uid) {
				return masteryCard[i];
			}
		}
		return null;
	}
	/**
	 * Makes each unlearned card available (appear state 1000) and saves.
	 */
	void unlockAllMastery() {
		for (int i=0;i<masteryCard.length;++i) {
			if (masteryCard[i].getLevel()==0) {
				masteryCard[i].setAppearState(1000);
			}
		}
		saveMastery();
	}
	/**
	 * Grants achievement 24 once every card has a level above 0; later calls are ignored by
	 * insertAchievement.
	 */
	boolean completAllMastery() {
		for (int i=0;i<masteryCard.length;++i) {
			if (masteryCard[i].getLevel()==0) {
				return false;
			}
		}
		insertAchievement(24, true);
		return true;
	}

	/**
	 * Moves the tower one step, 0 to 1 or 1 to 2, where 2 stays, and saves the whole array.
	 */
	public void updateNewTower(int idx) {
		// 0이면 없는 타워
		// 1이면 새롭게 개방된 타워
		// 2면 자동으로 해당 능력치 오픈
		if (newTowerInfo[idx]==0) newTowerInfo[idx]=1;
		else
			if (newTowerInfo[idx]==1) newTowerInfo[idx]=2;
		
		saveTowerInfo();
	}
	
	/**
	 * A missing TD.tin zeros every entry and returns false.
	 */
	public boolean loadTowerInfo() {
		if (theRMS.open("TD.tin",false)) {
			for (int i=0;i<newTowerInfo.length;++i)
				newTowerInfo[i]=theRMS.readInt();
			theRMS.close();
			return true;
		}
		for (int i=0;i<newTowerInfo.length;++i) newTowerInfo[i]=0;
		return false;
	}
	void saveTowerInfo() {
		if (theRMS.open("TD.tin",true)) {
			for (int i=0;i<newTowerInfo.length;++i)
				theRMS.writeInt(newTowerInfo[i]);
			theRMS.close();
		}
	}
	/**
	 * Finds the first tower in state 1, marks it shown (state 2) and returns its index; with none
	 * it frees tempBG and returns -1. gameMain calls this every playing frame.
	 */
	int checkNewTower() {
		for (int i=0;i<newTowerInfo.length;++i) {
			if (newTowerInfo[i]==1) {
				nShowTower=i;
				updateNewTower(i);
				return i;
			}
		}
		releaseTempBG();
		return -1;
	}

	/**
	 * New-tower popup over the tempBG snapshot; nEncyclopediaPopup chooses the view and is cleared
	 * after use.
	 */
	void gameNewTower(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlTowerInfo());
    		if (nEncyclopediaPopup>0) {
    			CtrlTowerInfo ctrl=(CtrlTowerInfo) focusedCtrl;
    			ctrl.nType=nEncyclopediaPopup;
    			nEncyclopediaPopup=0;
    		}
    		nScene=1;
    		break;
    	case 2:nScene=1;
    	case 1:
    		g.drawImage(tempBG, 0, 0);
			focusedCtrl.draw(g);
    		break;
    	case 999:
    		// Tells gameMain's scene 10000 to check for more new towers before loading.
    		bShowNewTower=true;
    		unfocusingCtrl();
    		returnState();
    		break;
    	}
    }
	void gameIntro(Graphics g) {
    	
    }
	/**
	 * Ending screen, opened after clearing the last stage of area 5.
	 */
	void gameEnding(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlEnding());
    		nScene=1;
    		break;
    	case 2:nScene=1;
    	case 1:
			focusedCtrl.draw(g);
    		break;
    	case 999:
    		png.releaseAllImage();
    		unfocusingCtrl();
    		returnState();
    		break;
    	}
    }
	/**
	 * Encyclopedia; nEncyclopediaPopup reopens it at the category last viewed.
	 */
	void gameEncyclopedia(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlEncyclopedia());
    		
    		if (nEncyclopediaPopup>0) {
    			CtrlEncyclopedia ctrl=(CtrlEncyclopedia) focusedCtrl;
    			ctrl.changeCategory(nEncyclopediaPopup-1);
    		}
    		nScene=1;
    		break;
    	case 2:nScene=1;
    	case 1:
			focusedCtrl.draw(g);
    		break;
    	case 100:
    	case 200:
    		// Records which tower-info view to open, and the category to restore after it.
    		nEncyclopediaPopup=nScene == 100 ? 1 : 2;
    		png.releaseAllImage();
    		unfocusingCtrl();
    		callState(64);
    		break;
    	case 999:
    		nEncyclopediaPopup=0;
    		png.releaseAllImage();
    		unfocusingCtrl();
    		returnState();
    		break;
    	}
    }
	/**
	 * Tower info over a snapshot of the encyclopedia frame.
	 */
	void gameTowerInfo(Graphics g) {
    	switch (nScene) {
    	case 0:
			// Captured before the control draws, so the background is the previous screen.
			tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);
    		focusingCtrl(new CtrlTowerInfo());
    		if (nEncyclopediaPopup>0) {
    			CtrlTowerInfo ctrl=(CtrlTowerInfo) focusedCtrl;
    			ctrl.nType=nEncyclopediaPopup;
    		}
    		nScene=1;
    		break;
    	case 2:nScene=1;
    	case 1:
    		g.drawImage(tempBG, 0, 0);
			focusedCtrl.draw(g);
    		break;
    	case 999:
    		png.releaseAllImage();
    		releaseTempBG();
    		unfocusingCtrl();
    		returnState();
    		break;
    	}
    }
	/**
	 * Skip button; its 120 by 40 box at (ASW-150, 72) must match the hit test in keyTutorial.
	 */
	void tutoSkipBtn(Graphics g) {
		int _x=GameView.ASW-150, _y=72;
		g.fillTitleRect(_x, _y, 120, 40, 0x808000);
		g.setFontFgColor(0xFFFFFF);
		g.drawString("SKIP", _x+30, _y+4);
	}
	long tTutorialProgress;
	int nNextTuto;
	/**
	 * Scripted tutorial on stage 99999: scene 100 reads a script step, 101 waits out its delay,
	 * 102 shows the hint image until a valid touch, 103 replays the touch into the map and loops.
	 * Scene 999 marks the tutorial done.
	 */
	void gameTutorial(Graphics g) {
    	switch (nScene) {
    	case 0:
    		theSound.StopSound();
    		// bTutorial also stops achievements from being granted.
    		Map.bTutorial=true;
    		prepareStage(99999);
			map._addMainButtons();
			WorldTimer.initialize();
			WorldTimer.start();
			// The tutorial stage runs at speed 2.
			WorldTimer.nSpeed=2;
			nScene=100;
			tTutorialProgress=WorldTimer.getTime()+1000;
			nNextTuto=0;
    		break;
    	case 100:
    		// Table 0,5 scene n: argument 0 next step, 1 image, 2 delay in ms, 3 flags applied
    		// now, 4 flags applied after the delay, 5-8 the touch target.
    		theText.read(0,5);
    		theText.readScene(nNextTuto); //튜토리얼 관련
    		nNextTuto=theText.getIntArg(0); // 1000은 무조건 종료
    		if (nNextTuto==1000) {
    			nScene=999;
    			break;
    		}
    		bTutoKeyInput=false;
    		
			nTutoImgIndex=theText.getIntArg(1);
    		nTutoDelay=theText.getIntArg(2);
    		changeTutoState(theText.getIntArg(3));
			nTutoTimer=theText.getIntArg(4);
    		for (int i=0;i<4;++i) nTutoInput[i]=theText.getIntArg(i+5);
    		// The delay is timed on the world timer when taps go to the map, otherwise on the wall
    		// clock.
    		if (bTutoKeyInput)
    			tTutorialProgress=WorldTimer.getTime();
    		else
    			tTutorialProgress=System.currentTimeMillis();
    		tTutorialProgress+=nTutoDelay;
    		bFlagExt=false;
    		// Step 12 sets bEraseBtn at its start; step 4 sets it after its delay.
    		if (nNextTuto==12) {
    			Map.bEraseBtn=true;
    		}
    		nScene=101;
    		break;
    		
    	case 101:
    		map.gogogo(g);
    		tutoSkipBtn(g);

    		long time;
            if (bTutoKeyInput) time=WorldTimer.getTime();
            else time=System.currentTimeMillis();
			// In step 7 the tutorial taps (266, 242) once, 500 ms before the delay ends.
			if (nNextTuto==7&&!bFlagExt&&tTutorialProgress-500<time) {
				map.onPressed(266,242);
				map.onReleased(266,242);
				bFlagExt=true;
			}
			// When the delay ends, the second flag set is applied and the hint image appears.
			if (tTutorialProgress<time) {
				changeTutoState(nTutoTimer);
				if (nNextTuto==4) Map.bEraseBtn=true;
				++nScene;
			}
    		break;
    	case 102:
    		map.gogogo(g);
    		drawTutoImg(g);
    		tutoSkipBtn(g);
    		break;
    	case 103:
    		map.gogogo(g);
    		// The hint image is freed before the next step loads its own.
    		if (tempTutoImage!=null) tempTutoImage.free();
    		tempTutoImage=null;
    		// The touch that dismissed the hint is passed on to the map.
    		if (bTotuTouch) {
	    		bTotuTouch=false;
	    		map.onPressed(xTuto,yTuto);
	    		map.onReleased(xTuto,yTuto);
    		}
    		tutoSkipBtn(g);
    		nScene=100;
    		break;
    	// Scene 200 also frees the image and applies the post-delay flags, then returns to the
    	// hint scene.
    	case 200:
    		if (tempTutoImage!=null) tempTutoImage.free();
    		tempTutoImage=null;
    		changeTutoState(nTutoTimer);
    		nScene=102;
    		break;
    	case 999:
            // The TD.tto marker is written only once; mainMenu checks it to skip the intro.
            if (!RMS.isExit("TD.tto"))
            if (theRMS.open("TD.tto",true)) {
            	theRMS.writeBool(true);
            	theRMS.close();
            }
    		theSound.StopSound();
    		Map.bTutorial=false;
    		unfocusingCtrl();
    		// State 9 shows the short intro, which returns to the caller.
    		nGameState=9;
    		break;
    	}
    }
	/**
	 * Flag bits: 1 stops and 2 starts the world timer, 4 sends taps to the map, 8 sends them to
	 * keyTutorial. The stop is checked before the start, so 3 leaves the timer running.
	 */
	void changeTutoState(int n) {
		if ((n&1)!=0) WorldTimer.stop();
		if ((n&2)!=0) WorldTimer.start();
		if ((n&4)!=0) bTutoKeyInput=true;
		if ((n&8)!=0) bTutoKeyInput=false;
	}
	/**
	 * Loads "imgTuto/<index>.png" on first draw; if loading fails the image stays null and is
	 * tried again next frame.
	 */
	void drawTutoImg(Graphics g) {
		if (tempTutoImage==null) {
			try {
				tempTutoImage=Image.loadAssetsImg("imgTuto/"+nTutoImgIndex+".png");
			} catch (Exception e) { }
		}
		g.drawImage(tempTutoImage, 0, 0);
	}
	/**
	 * Half-open bounds: a point on the right or bottom edge is outside.
	 */
	boolean inRect(int px,int py,int x,int y,int w,int h) {
		return px>=x&&px<x+w&&py>=y&&py<y+h;
	}
	/**
	 * Tutorial touch handling. The skip button works at any time; otherwise only scene 102 with no
	 * pending tap reacts. Every touch is consumed.
	 */
	boolean keyTutorial(int px,int py) {
		if (inRect(px,py,GameView.ASW-150,72,120,40)) {
			nScene=999;
		}
		else if (nScene==102&&!bTotuTouch) {
			// A zero target accepts any touch.
			if (nTutoInput[0]!=0) {
				boolean bNext=false;
				// For 1000 the touch must be within the radius and on a lane pixel equal to
				// -65281; a touch elsewhere inside the circle is consumed without advancing.
				if (nTutoInput[0]==1000) {
					if (MathExt.getLength(px,py,nTutoInput[1],nTutoInput[2])<nTutoInput[3]) {
						int c = map.stageData.getBGLaneImage().bmp.getPixel(px, py);
						if (-65281==c) bNext=true;
						else return true;
					}
				}
				else {
					bNext=inRect(px,py,nTutoInput[0],nTutoInput[1],nTutoInput[2],nTutoInput[3]);
				}
				// A missed target is swallowed so play does not react.
				if (!bNext) return true;
				xTuto=px;
				yTuto=py;
				bTotuTouch=true;
				
			}
			++nScene;
		}
		return true;
	}
	
	public void prepareRewardVideo() {
	}
	/**
	 * Availability comes only from UnityAds.isReady().
	 */
	public boolean hasRewardVideo() {
		return UnityAds.isReady();
	}
	/**
	 * Runs on the UI thread: with no ad it shows a short message; otherwise it bumps nRewardVideo
	 * and tries two slots, where only the slot with an even value calls UnityAds.
	 */
	public void showRewardVideo() {
		ToyDefender.mInstance.runOnUiThread(new Runnable() {
				public void run() {
					if (!hasRewardVideo()) {
						GameView.showBriefMsg(GameView.mContext.getText(R.string.nomore_ads));
						return;
					}

					nRewardVideo++;
					// One of the two slots is always even, so Unity is tried on every call; with
					// nRewardVideo 1, slot i=1 gives 0 and shows the ad. Setting i to 2 ends the
					// loop.
					for (int i=0;i<2;++i) {
						switch ((nRewardVideo+i)%2) {
						case 0:
							if (UnityAds.isReady()) {
								UnityAds.show(ToyDefender.mInstance, "rewardedVideoZone");
								i=2;
							}
							break;
						}
					}
				}
			});
	}
	/**
	 * Reward callback: 5 coins, saved right away, only for an ad watched to the end.
	 */
	public void unityAdsCompleted(boolean bSkip) {
		if (!bSkip) {
			nBlockPoint+=def.protectData(5); // 시청한 경우에만 5 증가
			saveGameData();
		}
	}
	
	/**
	 * Item store: scene 100 reads the item, 101 starts its purchase, 102 polls the result, 777
	 * offers a reward video.
	 */
	void gameItemStroe(Graphics g) {
		switch (nScene) {
    	case 0:
    		theSound.playSound(15,true,0);
    		focusingCtrl(new CtrlItemStore());
    		++nScene;
    		break;
    	case 2: nScene = 1;
    	case 1:
			focusedCtrl.draw(g);
    		break;
    	// Table 0,4 scene nBuyItemType: arguments 0 to 2 are coins, skill items and continue
    	// items.
    	case 100:
    		theText.read(0,4);
    		theText.readScene(nBuyItemType);
    		for (int i=0;i<3;++i) nBuyItem[i]=theText.getIntArg(i);
    		nScene=101;
    		break;
    	case 101:
    		// The purchase id is the item type.
    		TD.nPurchasePID=nBuyItemType;
    		TD.g_GameView.doPurchase(nBuyItemType);
    		nScene=102;
    		break;
    	case 102:
			if (TD.nPurchase==1) {
				nBlockPoint+=def.protectData(nBuyItem[0]);
				nItemSkill+=def.protectData(nBuyItem[1]);
				nItemContinue+=def.protectData(nBuyItem[2]);
				theApp.LoadQuestion(51);
				
				theApp.strRData[0]=strItemName;
				saveGameData();
				nScene=1;
	         }
	         if (TD.nPurchase==2) {
	          	nScene=1;
	         }
    		break;
    	case 777:
    		nScene=1;
    		// With ad blocking enabled a dialog asks first; only OK turns the blocking off, saves
    		// it and shows the video.
    		if (theApp.bBlockAds) {
    			ToyDefender.mInstance.runOnUiThread(new Runnable() {
    				public void run() {
    					AlertDialog.Builder builder=new AlertDialog.Builder(ToyDefender.mContext);

    					builder.setTitle(android.R.string.dialog_alert_title).setMessage(def.getString(defText.ALERT_RELEASE_ADS))
    					.setCancelable(false)
    					.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,int whichButton) {
    							theApp.bBlockAds = false;
    							theApp.SaveConfiguration();
    							showRewardVideo(); // Yes를 누른 경우만 보여준다..
    						}
    					})
    					.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,int whichButton) {
    							dialog.cancel();
    						}
    					})
    					.create();
    					builder.show();
    				}
    			});
    		} else showRewardVideo();
    		break;
    	case 999:
    		unfocusingCtrl();
    		returnState();
    		break;
		}
	}
    /**
     * Gift codes: sends the code, shows a progress popup with a 30-second timeout, then grants the
     * reward.
     */
    public void gameGift(Graphics g) {
    	switch (nScene) {
    	case 0:
    		focusingCtrl(new CtrlGift());
    		++nScene;
    		break;
    	case 2:nScene=1;
    	case 1:
			focusedCtrl.draw(g);
    		break;
    	case 10:
    		if (giftNet==null) giftNet=new NetGift();
    		giftNet.setCode(((CtrlGift) focusedCtrl).strInput);
    		giftNet.doNetwork();
    		timeout=System.currentTimeMillis()+30000;
    		nScene=100;
    		break;
    	case 100:
    		long nT = System.currentTimeMillis();
    		theMisc._drawPopupFrame0(g, 100);
    		g.setFontFgColor(0xFFFFFF);
    		g.drawString(def.getString(defText.CHECK_GIFTCODE), GameView.cx, GameView.cy-20, 3);

    		g.setColor(0);
    		g.fillRoundRect(GameView.cx - 120, GameView.cy + 30, 240, 30);
    		g.setColor(0xFF0000);
    		// Same one-second cycling bar as ID creation, in red.
    		g.fillRoundRect(GameView.cx - 120, GameView.cy + 30, ((int)(nT % 1000)) * 240 / 1000, 30);

    		if (nT>timeout) giftNet.fState=-1;
    		switch (giftNet.fState) {
    		case -1:
				giftNet.disconnect();
				theApp.LoadQuestion(999);
    			giftNet=null;
    			nScene=999;
    			break;
    		// nResult -2 and -1 are error codes; otherwise nResult is the amount and getResult the
    		// kind: 0 coins, 1 skill items, 2 continue items. The message is question 900 plus the
    		// kind.
    		case 3:
    			if (giftNet.nResult==-2) theApp.LoadQuestion(910);
    			else if (giftNet.nResult==-1) theApp.LoadQuestion(911);
    			else {
    				int nR = giftNet.getResult();
    				switch (nR) {
    				case 0: //point
    					nBlockPoint+=def.protectData((giftNet.nResult));
    					break;
    				case 1: //skill
    					nItemSkill+=def.protectData((giftNet.nResult));
    					break;
    				case 2:
    					nItemContinue+=def.protectData((giftNet.nResult));
    					break;
    				}
					saveGameData();
    				theApp.nRData[0]=(giftNet.nResult);
    				theApp.LoadQuestion(nR+900);
    			}
    			giftNet.disconnect();
    			giftNet=null;
    			nScene=999;
    			break;
    		}
    		break;
    		
    	case 900:
    		TD.g_GameView.showEdit("");
    		nScene=1;
    		break;
    	case 999:
    		giftNet=null;
    		unfocusingCtrl();
    		returnState();
    		break;
    	}
    }

	/**
	 * Resets the loader state and frees the loading-screen images and the banner once loading is
	 * over.
	 */
	void releaseLoadingData() {
		nLoadResult=-1;
		nLoadingPercent=0;
		for (int i=0;i<4;++i) png.releaseImage(15, i);
		releaseBannerImage();
	}

	// 스테이지 로딩 스레드
	@Override
	public void run() {
		// Loader thread entry, started by gameMain's scene 10000.
		theSound.StopSound();
		nLoadingPercent=1;
		// Stage id: a challenge uses (area+1)*10000, so area 2 gives 30000; a normal stage uses
		// area*10+stage, so area 1 stage 3 gives 13.
		boolean bPrepare=prepareStage(Map.bChallengeMode ? (nCurrentArea+1)*10000 : nCurrentArea*10+nCurrentStage);
		if (!bPrepare) {
			theApp.LoadQuestion(10);
			nLoadResult=999;
		}
		else {
			// Resource groups load in order with pauses, moving the bar from 50 to 100.
			try {
				theMMR.load(0);
				nLoadingPercent=50;
				Thread.sleep(nLoadingSleep);
				theMMR.load(1);
				nLoadingPercent=60;
				Thread.sleep(nLoadingSleep);
				theMMR.load(15);
				nLoadingPercent=70;
				Thread.sleep(nLoadingSleep);
				theMMR.load(21);
				nLoadingPercent=80;
				Thread.sleep(nLoadingSleep);
				theMMR.load(22);
				nLoadingPercent=90;
				Thread.sleep(nLoadingSleep);
				theMMR.load(23);
				nLoadingPercent=100;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Written last so gameMain leaves the loading screen only after loading; a load
			// exception is printed and still counts as success.
			nLoadResult=99;
		}
	}

	/**
	 * Stage play. Scene 0 applies first-play tower unlocks, 10000-10001 load the stage, 99 starts
	 * the clock, 1 plays, 10-12 are the pause popup and 200/201 open the result.
	 */
	void gameMain(Graphics g) {
		// Returning from options: draw one frame, then reopen the pause popup.
		if (bPlayingStage) {
			if (!Map.bChallengeMode) releaseTempBG();
			nScene=10;
			map.gogogo(g);
			bPlayingStage=false;
		}
		// Continue after a loss: the wave counter goes back one and _goNextWave restarts that wave
		// with full life and no units, skills or effects.
		if (bContinueGame) {
			bContinueGame=false;
			map.bEOG=false;
			map.nCurrentWave--;
			map.nCurLife=map.nLife;
			map.bShowGoWaveBtn=true;
			Map.bEndedWave=false;
			map._goNextWave(false);
			map.removeAllUnit();
			map.resetSkill();
			map.resetSkillCooltime();
			map.removeAllEffect();
			map.motionBabyFace.setMotion(0, 500);
			nScene=1;
			focusedCtrl=null;
			focusingCtrl(map);
		}
		switch (nScene) {
		case 0:
			// First-play unlocks in area 0: stage 1 opens tower 2 (card 4010 at level 1), stage 3
			// tower 12, stage 5 tower 1 (card 3010 up one level).
			if (!Map.bChallengeMode) {
				if (newTowerInfo[2]==0&&nCurrentArea==0&&nCurrentStage==1) {
					findMasteryID(4010).setLevel(1);
					saveMastery();
					updateNewTower(2);
				}
				if (newTowerInfo[1]==0&&nCurrentArea==0&&nCurrentStage==5) {
					findMasteryID(3010).levelUP();
					saveMastery();
					updateNewTower(1);
				}
				if (newTowerInfo[12]==0&&nCurrentArea==0&&nCurrentStage==3) {
					updateNewTower(12);
				}
			}
			nScene=10000;
			break;
		case 2:nScene=1;
		case 1:
			map.gogogo(g);
			// A new tower stops the timer, snapshots the frame and opens the popup.
			if (!Map.bChallengeMode&&checkNewTower()>=0) {
				if (nShowTower==12) {
					nEncyclopediaPopup=2;
					nShowTower=24;
				}
				map.buttons.removeAllChild();
				WorldTimer.stop();
				tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);
				callState(37);
			}
			break;
		case 10:
			{
				theSound.StopSound();
				TextFile txt=new TextFile();
				txt.read(0,1);
				// The pause popup shows a random tip from table 0,1.
				txt.readScene(theApp.getRand(0,15));
				theApp.strRData[0]=txt.readWholeSceneText();
				theApp.darkenScreen(g,50);
				theApp.LoadQuestion(0);
				nScene=11;
			}
			break;
		case 11:
			// Pause answers: 0 resumes, 1 retries (a challenge shows question 6, then the pause
			// popup again), 2 opens options, 3 quits the stage.
			switch (theApp.nParam) {
			case 0:
				map.playBGSnd();
				nScene=1;
				WorldTimer.start();
				break;
			case 1:
				if (Map.bChallengeMode) {
					theApp.LoadQuestion(6);
					nScene=12;
					break;
				}
				nScene=0;
				break;
			case 2:
				bPlayingStage=true;
				nGameState=10;
				break;
			case 3:
				map.reset();
				unfocusingCtrl();
				returnState();
				break;
			}
			break;
		case 12:
			{
				TextFile txt=new TextFile();
				txt.read(0,1);
				txt.readScene(theApp.getRand(0,15));
				theApp.strRData[0]=txt.readWholeSceneText();
				theApp.LoadQuestion(0);
				nScene=11;
			}
			break;
		// Reached when a tower popup closed before loading; it checks for more, otherwise it goes
		// to the start.
		case 50:
			if (!Map.bChallengeMode&&checkNewTower()>=0) {
				if (nShowTower==12) {
					nEncyclopediaPopup=2;
					nShowTower=24;
				}
				callState(37);
				break;
			}
			releaseTempBG();
			nScene=99;
			focusingCtrl(map);
			break;
		case 99:
			WorldTimer.initialize();
			WorldTimer.start();
			map.tWaveMonsterInfoTime=WorldTimer.getTime();
			map._addMainButtons();
			map.playBGSnd();
			nScene=1;
			break;
		// 200 opens the fail result (state 36) and 201 the clear result (state 35).
		case 200:
		case 201:
			theApp.darkenScreen(g,25);
			callState(nScene==200 ? 36 : 35);
			break;
		case 999:
			returnState();
			break;
		case 10000:
			if (bShowNewTower) {
				nScene=50;
				bShowNewTower=false;
				break;
			}
			png.releaseAllImage();
			// The frame thread polls nLoadResult, so loading doesn't block drawing.
			loadThread=new Thread(this);
			loadThread.start();
			++nScene;
			break;
		case 10001:
			if (nLoadResult!=-1) {
				nScene=nLoadResult;
				releaseLoadingData();
				break;
			}
			png.drawGeneralImage(g, 15, 1, 367, 295);
			g.reserveClip();
			// The bar is revealed by clipping: 60% shows 207 of 345 units.
			g.setClip(367, 295, nLoadingPercent*345/100, 87);
			png.drawGeneralImage(g, 15, 2, 367, 295);
			g.recoverClip();
			png.drawGeneralImage(g, 15, 0, 0, 0);
			break;
		case 10002:
			TD.g_GameView.goGoogleDownload(velnerel_app_id[nBannerType]);
			nScene=10001;
			break;
		}
	}

	/**
	 * Frees the background snapshot, if any, and clears the reference.
	 */
	void releaseTempBG() {
		if (tempBG!=null) tempBG.free();
		tempBG=null;
	}

	/**
	 * Results. Challenge: scenes 10/20 pop three states and 20 opens rankings. Normal: scene 0
	 * adds stats, stars, coins and achievements, and later scenes leave, retry or continue.
	 */
	public void gameResult(Graphics g) {
		if (Map.bChallengeMode) {
			switch (nScene) {
			case 0:
				if (!bPurchase) TD.g_GameView.showGoogleAds();
				releaseTempBG();
				tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);
				focusingCtrl(new CtrlRankResult());
				++nScene;
				break;
			case 2:nScene=1;
			case 1:
				g.drawImage(tempBG, 0, 0);
				focusedCtrl.draw(g);
				break;
			case 10:
			case 20:
				png.releaseAllImage();
				map.reset();
				theSound.StopSound();
				releaseTempBG();
				unfocusingCtrl();
				returnState();
				returnState();
				returnState();
				System.gc();
				if (nScene==20) callState(52);
				break;
			}
		}
		else {
			switch (nScene) {
			case 0:
				// State 35 is a clear, 36 a failure.
				bClearStage = nGameState==35;
				int nG=map.nWaveClearGold;
				nAccumulateGold+=map.nAcquiredTotalGold;
				nBuildTowerTotalCount+=map.nBuildTowerCount;
				nUsedSkillTotalCount+=map.nUsedSkillCount;
				nUpgradeTotalCount+=map.nUpgradeTowerCount;
				releaseTempBG();
				tempBG = g.getImage(0, 0, GameView.ASW, GameView.ASH);
				if (bClearStage) focusingCtrl(new CtrlClearGame());
				else focusingCtrl(new CtrlFailedGame());
				nObtainPoint=0;
				if (bClearStage) {
					insertAchievement(0, false);
					int nOffset;
					// Easy mode uses star bit 0 and normal mode bits 1 to 3.
					if (Map.bEasyMode) nOffset=0;
					else nOffset=1;
					for (int i=nOffset;i<map.nResultStar+nOffset;++i) {
						if (!getStageInfo(i)) {
							// Only stars earned for the first time pay: two new normal stars in
							// area 2 give 2*50 = 100 coins.
							nObtainPoint+=nCurrentArea<6 ? nAreaObtainPoint[nCurrentArea] : nAreaObtainPoint[5];
							setStageInfo(i);
						}
					}
					int nCurStage=nCurrentArea*10+nCurrentStage;
					saveStageState(nCurStage);
					// Stage 5 opens the next area's first stage: 25 opens 30.
					if (nCurrentStage==5) openStage((nCurrentArea+1)*10);
					else openStage(nCurStage+1);
					focusingCtrl(new CtrlClearGame());
					// Normal clears add the wave-clear gold: all of it for 3 stars, half for 2, a
					// quarter for 1.
					if (!Map.bEasyMode&&nG>0) {
						if (map.nResultStar==2) nG/=2;
						else if (map.nResultStar==1) nG/=4;
						nObtainPoint+=nG;
					}
					nBlockPoint+=def.protectData(nObtainPoint);
				}
				else {
					// A normal-mode loss pays one coin per 500 gold collected: 2600 gives 5.
					if (Map.bEasyMode) nObtainPoint=0;
					else nObtainPoint=map.nAcquiredTotalGold/500;
					insertAchievement(1, false);
					focusingCtrl(new CtrlFailedGame());
					nBlockPoint+=def.protectData(nObtainPoint);
				}
				// Achievements are added without saving; the single save below covers them.
				if (nMissOutMonTotalCount>=100) insertAchievement(5, false);
				if (nAccumulateGold>=100000) insertAchievement(6, false);
				if (countKilledMonster()>=20) insertAchievement(7, false);
				if (nKilledWorkMon>=1000) insertAchievement(8, false);
				if (nKilledFlyMon>=500) insertAchievement(9, false);
				if (nKilledTotalCount>=10000) insertAchievement(10, false);
				if (nBuildTowerTotalCount>=500) insertAchievement(11, false);
				if (nUsedSkillTotalCount>=500) insertAchievement(12, false);
				if (nUpgradeTotalCount>=1000) insertAchievement(13, false);
				if (def.getProtectData(map.nCurLife)==1&&bClearStage) insertAchievement(14, false);
				if (nWaveFastCallGold>=3000) insertAchievement(15, false);
				saveGameData();
				++nScene;
				if (!bPurchase) TD.g_GameView.showGoogleAds();
				break;
			case 2:nScene=1;
			case 1:
				g.drawImage(tempBG, 0, 0);
				focusedCtrl.draw(g);
				break;
			case 10:
			case 20:
				map.reset();
				theSound.StopSound();
				releaseTempBG();
				unfocusingCtrl();
				png.releaseAllImage();
				g.resetClip();
				returnState();
				TD.g_GameView.nextGoogleAds();
				break;
			// 11 and 21 pop two states; clearing area 5 stage 5 then opens the ending.
			case 11:
			case 21:
				png.releaseAllImage();
				map.reset();
				theSound.StopSound();
				releaseTempBG();
				unfocusingCtrl();
				returnState();
				returnState();
				System.gc();
				if (bClearStage&&nScene==11&&nCurrentArea==5&&nCurrentStage==5) callState(45);
				TD.g_GameView.nextGoogleAds();
				break;
			case 22:
				TD.g_GameView.nextGoogleAds();
				// With continue items left, question 40 asks to use one; otherwise question 41
				// offers to buy more.
				if (def.getProtectData(nItemContinue)>0) {
					theApp.LoadQuestion(40);
					++nScene;
					break;
				}
				theText.read(0,4);
				theText.readScene(6);
				// Table 0,4 scene 6 argument 2 is how many continue items the purchase gives.
				theApp.nRData[0]=nAddContinueItemCnt=theText.getIntArg(2);
				theApp.LoadQuestion(41);
				nScene=30;
				break;
			case 23:
				if (theApp.nParam==1) {
					// Subtracting PROTECTION_DATA from the encoded count removes one item.
					nItemContinue-=def.PROTECTION_DATA;
					png.releaseAllImage();
					releaseTempBG();
					bContinueGame=true;
					returnState();
					saveGameData();
					break;
				}
				nScene=1;
				break;
			case 30:
				if (theApp.nParam==0) {
					nScene=1;
					break;
				}
				// Purchase 6 buys continue items; scene 40 polls the result.
				TD.nPurchasePID=6;
				TD.g_GameView.doPurchase(6);
				nScene=40;
				break;
			case 40:
				if (TD.nPurchase==1) {
					theApp.LoadQuestion(42);
					nItemContinue+=def.protectData(nAddContinueItemCnt);
					saveGameData();
					nScene=1;
				}
				if (TD.nPurchase==2) {
					nScene=1;
				}
				break;
			}
		}
	}

	/**
	 * Achievement flags are bits of nAchievement, one per index.
	 */
	void setAchievement(int nIndex) {
		nAchievement|=1<<nIndex;
	}
	boolean isAchieve(int nIndex) {
		return (nAchievement&(1<<nIndex))!=0;
	}
	/**
	 * Counts set bits among the first MAX_ACHIEVEMENT_CNT indexes.
	 */
	int countAchievement() {
		int n=0;
		for (int i=0;i<MAX_ACHIEVEMENT_CNT;++i) if (isAchieve(i)) ++n;
		return n;
	}

	public void gameAchievement(Graphics g) {
		switch (nScene) {
		case 0:
			focusingCtrl(new CtrlAchievement());
			++nScene;
			break;
		case 2: nScene = 1;
		case 1:
			focusedCtrl.draw(g);
			break;
		case 999:
			unfocusingCtrl();
			returnState();
			break;
		}
	}
	/**
	 * Stores isInstalledGame in "_ig_" through its own RMS instance; returns false if the file
	 * can't be opened.
	 */
	boolean saveInstalledGame() {
		boolean result = true;
		RMS r=new RMS();
		if (r.open("_ig_", true)) {
			r.writeInt(isInstalledGame);
			r.close();
		} else result = false;
		
		return result;
	}
	/**
	 * A missing "_ig_" sets isInstalledGame to 0 and returns false.
	 */
	boolean loadInstalledGame() {
		boolean result = false;
		RMS r=new RMS();
		if (r.open("_ig_", false)) {
			isInstalledGame=r.readInt();
			r.close();
			
			result = true;
		} else isInstalledGame=0;
		
		return result;
	}
	/**
	 * Content update: asks with question 1, downloads on yes, shows progress, then reports 2 or 3
	 * depending on whether anything changed.
	 */
	public void gameUpdate(Graphics g) {
    	switch (nScene) {
    	case 0:
    		theApp.LoadQuestion(1);
    		nScene=10;
    		break;
    	case 10:
    		if (theApp.nParam==1)
    		{
    			updateFile=new NetUpdate();
    			updateFile.doNetwork();
    			nScene=100;
    		}
    		else nScene=999;
    		break;
    	case 100:
    		int sy=GameView.cy-20;
    		theMisc._drawPopupFrame0(g, 100);
    		g.setFontColor(0xFFFFFF, -2);
    		
    		String st="";
    		// Shows 0 to 3 dots, one more every 250 ms.
    		for (int i=0;i<System.currentTimeMillis()%1000/250;++i) st+=".";
    		g.drawString(def.getString(defText.UPDATING) + st, GameView.cx, sy, 3);

    		// The bar appears only after the file list is read and the total is above zero, so
    		// nC*300/nM never divides by zero.
    		if (updateFile.bReadList&&updateFile.nTotalDownload>0) {
    			int nM=updateFile.nTotalDownload;
    			int nC=updateFile.nCurrentDownload;
    			g._fillRoundRect(GameView.cx-150,sy+35,300,30,8,0x808080);
    			g._fillRoundRect(GameView.cx-150,sy+35,nC*300/nM,30,8,0x808000);
    			g.drawString(""+nC+"/"+nM, GameView.cx, sy+35, 17);
    		}
    		switch (updateFile.fState) {
    		case -1:
				updateFile.disconnect();
				theApp.LoadQuestion(999);
    			nScene=999;
    			break;
    		case 3:
    			updateFile.disconnect();
    			// Mastery is reloaded so max levels and effect values are read again from the text
    			// table.
    			loadMastery();
    			theApp.LoadQuestion(updateFile.bHasUpdateContent ? 2 : 3);
    			nScene=999;
    			break;
    		}
    		break;
    	case 999:
    		updateFile=null;
    		returnState();
    		break;
    	}
    }

	/**
	 * Key presses are never handled here.
	 */
	public boolean keyPressed(int nKey) {
		return false;
	}

	@Override
	public boolean onPressed(int px,int py) {
		// In the tutorial, taps go to the map when flag 4 is set and otherwise to keyTutorial.
		if (nGameState==42) {
			if (bTutoKeyInput) map.onPressed(px,py);
			else if (keyTutorial(px,py)) return true;
		}
		else if (nScene==1&&nLastScene==1&&focusedCtrl!=null) {
			// Other screens pass taps to the focused control only while nScene and nLastScene are
			// both 1.
			return focusedCtrl.onPressed(px,py);
		}
		return false;
	}

	@Override
	public boolean onDragged(int px,int py) {
		// Tutorial drags are always consumed.
		if (nGameState==42) return true;
		if (nScene==1&&nLastScene==1&&focusedCtrl!=null) return focusedCtrl.onDragged(px,py);
		return false;
	}

	@Override
	public boolean onReleased(int px,int py) {
		if (nGameState==42) {
			if (bTutoKeyInput) map.onReleased(px,py);
		}
		else if (nScene==1&&nLastScene==1) {
			// A release the control doesn't use moves nScene to 2, which handlers turn back into 1
			// on the next frame.
			if (focusedCtrl==null||!focusedCtrl.onReleased(px,py)) ++nScene;
		}
		else return false;
		return true;
	}
}
