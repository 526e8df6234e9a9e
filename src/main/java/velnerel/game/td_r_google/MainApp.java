/*
 * Runs the top-level game state machine. OnCreate loads the configuration and protection records,
 * writing defaults when none exist. paint advances the frame counters and draws either the main
 * Common control (state 0) or a popup question window (state 1). Touch input goes to whichever
 * control holds focus. Settings live in SharedPreferences, with a fallback read from the RMS file
 * of the same name when the isNewData flag is absent. The counters in def gate paint and input: a
 * nonzero nHacker replaces the game with a notice, and a nonzero nHacking shows a timed notice
 * before the game is destroyed. A banner download is polled once per frame through nBannerState.
 */
package velnerel.game.td_r_google;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.util.Calendar;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.MyLanguage;
import velnerel.lib.PurchaseLog;

public class MainApp extends MainBase
{
	/**
	 * Main-action control; it takes focus at start and gets focus back each time a popup closes.
	 */
	Common theCommon=new Common();
	
	boolean bBlockAds = true;
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 메인 함수
	public void OnCreate(TD theApp)
	{
		bLoaded=true;
		// A control already focused is kept; only an unset focus falls back to theCommon.
		if(focusedCtrl==null)
		{
			focusedCtrl=theCommon;
		}				
		
		// False only when neither preferences nor the RMS file existed, after setDefault has
		// filled the values; saving then creates the preference store, so later starts take the
		// isNewData branch.
		boolean bLoad=LoadConfiguration();
		
		if(bLoad==false)
		{
			SaveConfiguration();
		}
		
		// 무결성 파일을 읽자
		bLoad=LoadProtectionData();
		if(bLoad==false)
		{
			SaveProtectionData();
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 기본설정
	void setDefault()
	{
		MyLanguage.sharedInstance().setDefault();
		
		bBlockAds = true;
		
		// Random value in 1001..1599 inclusive (width 599), persisted under protectData.
		def.PROTECT_DATA=theApp.getRand(1001,1599);
		// Config bits 0, 1 and 2 hold BGM, FX and vibration; doVibration tests bit 2.
		setCFG(0,true);				// BGM
		setCFG(1,true);				// FX
		setCFG(2,true);				// Vibration
		
		theCommon.openStage(0);
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 콘피그파일
	boolean SaveConfiguration()
	{
		// The store name is the package name plus "_TD.cfg"; LoadConfiguration must open the same
		// name.
		SharedPreferences info = ToyDefender.mContext.getSharedPreferences(ToyDefender.mContext.getPackageName() + "_" + "TD.cfg", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor edit = info.edit(); 
		
		// isNewData tells LoadConfiguration to read this store instead of the RMS file.
		edit.putBoolean("isNewData", true);		
		edit.putInt("protectData", def.PROTECT_DATA);
		edit.putInt("cfg", cfg);
		edit.putInt("snd_bg", theSound.nBGM);		
		edit.putInt("snd_fx", theSound.nFX);
		edit.putBoolean("blockAds", bBlockAds);
		edit.putInt("myLang", MyLanguage.sharedInstance().nLang);		
		edit.commit(); 
		
		return true;
	}

	boolean LoadConfiguration()
	{
		SharedPreferences info = ToyDefender.mContext.getSharedPreferences(ToyDefender.mContext.getPackageName() + "_" + "TD.cfg", Activity.MODE_PRIVATE);
		
		boolean bNewData = info.getBoolean("isNewData", false);
		if(bNewData == false)
		{
			// RMS layout, read in this exact order: protect data, cfg, an unused sound int, BGM,
			// FX, then an optional ad flag.
			if(theRMS.open("TD.cfg", false))
			{
				def.PROTECT_DATA=theRMS.readInt();
				cfg=theRMS.readInt();
				theRMS.readInt();	// @ 사운드 포인터
				theSound.nBGM=theRMS.readInt();
				theSound.nFX=theRMS.readInt();				
				// A shorter file ends before the ad flag; bBlockAds then keeps its current value.
				if(!theRMS.eof()){bBlockAds=theRMS.readBool();}
				theRMS.close();

				// The RMS layout stores no language, so it is reset to default.
				MyLanguage.sharedInstance().setDefault();
			}
			else	// 없다!
			{
				setDefault();
				return false;
			}
		}
		else
		{
			// 로딩
			def.PROTECT_DATA=info.getInt("protectData", 0);
			cfg=info.getInt("cfg", 0);
			theSound.nBGM=info.getInt("snd_bg", 0);
			theSound.nFX=info.getInt("snd_fx", 0);
			bBlockAds=info.getBoolean("blockAds", false);
			int lang = info.getInt("myLang", 0);
			MyLanguage.sharedInstance().setLanguage(lang);
		}
				
		return true;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 무결성 데이터
	boolean SaveProtectionData()
	{
		SharedPreferences info = ToyDefender.mContext.getSharedPreferences(ToyDefender.mContext.getPackageName() + "_" + "TD.prt", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor edit = info.edit(); 
		
		edit.putBoolean("isNewData", true);		
		edit.putInt("hack_count", def.nHackingCount);
		edit.putInt("hacker", def.nHacker);
		edit.commit(); 
		
		return true;
	}
	
	boolean LoadProtectionData()
	{
		SharedPreferences info = ToyDefender.mContext.getSharedPreferences(ToyDefender.mContext.getPackageName() + "_" + "TD.prt", Activity.MODE_PRIVATE);
		
		boolean bNewData = info.getBoolean("isNewData", false);
		if(bNewData == false)
		{
			// RMS layout: hacking count, then hacker flag, both ints.
			if(theRMS.open("TD.prt", false))
			{
				def.nHackingCount=theRMS.readInt();
				def.nHacker=theRMS.readInt();
				theRMS.close();				
			}
			else	// 없다!
			{
				setDefaultProtectionData();
				return false;
			}
		}
		else
		{
			// 로딩됨
			def.nHackingCount=info.getInt("hack_count", 0);
			def.nHacker=info.getInt("hacker", 0);
		}
		
		return true;
	}
	
	void setDefaultProtectionData()
	{
		def.nHackingCount=0;
		def.nHacker=0;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 현재 날짜를 저장한다.
	public void saveDate()
	{
		// Stores today's year, month (zero-based, as Calendar gives it) and day in the
		// "<package>.banner" store for loadDate to compare.
		SharedPreferences prefs = ToyDefender.mContext.getSharedPreferences(
				TD.mContext.getPackageName()+".banner", 0);
		SharedPreferences.Editor ed = prefs.edit();
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		
		ed.putInt("y", y);
		ed.putInt("m", m);
		ed.putInt("d", d);
		
		ed.commit();
	}

	public boolean loadDate()
	{
		Calendar cal = Calendar.getInstance();
		int y2 = cal.get(Calendar.YEAR);
		int m2 = cal.get(Calendar.MONTH);
		int d2 = cal.get(Calendar.DAY_OF_MONTH);

		SharedPreferences prefs = ToyDefender.mContext.getSharedPreferences(
				TD.mContext.getPackageName()+".banner", 0);
		int y=-1;
		int m=0;
		int d=0;
		// getInt throws if a key holds a different type; y=-1 then forces a mismatch below.
		try
		{
			y = prefs.getInt("y", 0);
			m = prefs.getInt("m", 0);
			d = prefs.getInt("d", 0);
		}
		catch (Exception e)
		{
			y=-1;
		}

		// True only when the stored date equals today's; with nothing stored y is 0, which never
		// equals the current year.
		if (y != y2)
			return false;
		if (m != m2)
			return false;
		if (d != d2)
			return false;

		return true;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	MainApp getApp()
	{
		return this;
	}
	
	/**
	 * Pushes the current state. In state 0, theCommon.root is set so that when Common pops
	 * ROOT_RETURN it also unwinds this object.
	 */
	void interProcessCall(int nNewState,int nChildState)
	{
		callState(nNewState);
		
		switch(nGameState)
		{
		case	0:			// 메인 액션
			theCommon.root=this;						// 부모지정한다.
			theCommon.callState(nChildState);
			break;
		}
	}
	
	void resetClip(Graphics g)
	{
		g.setClip(0 , 0 , GameView.ASW , GameView.ASH);
	}

	void clear(Graphics g,int clr)
	{
		g.setColor(clr);
		g.fillRect(0 , 0 , GameView.ASW , GameView.ASH);
	}
	
	/**
	 * Inclusive overlap test: touching edges count as a hit, e.g. x1=0,w1=10 and x2=10 passes
	 * because 10<10 is false.
	 */
	boolean rtHitCheck(int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2)
	{
		if(x1>x2)
		{
			if(x2+w2<x1)return false;
		}
		if(x1+w1<x2)return false;

		if(y1>y2)
		{
			if(y2+h2<y1)return false;
		}
		if(y1+h1<y2)return false;

		return true;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// config bit
	int cfg;
	
	public boolean getCFG(int nIndex)
	{
		// Java uses only the low five bits of an int shift count, so index 32 acts as 0, the same
		// as setCFG's explicit mask.
		return (cfg&(1<<nIndex)) != 0;
	}
	
	void setCFG(int nIndex,boolean bTrue)
	{
		if(bTrue)cfg|=(1<<(nIndex&0x1f));
		else		cfg&=~(1<<(nIndex&0x1f));
	}
	

	public void doVibration(int nTime)
	{
		if(getCFG(2))TD.g_GameView.doVibration(nTime);
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 난수
	public void randomize()
	{
		TD.rnd.setSeed(SystemClock.uptimeMillis());	
	}
	
	public int getRnd(int nWidth)
	{
		// The remainder lies in (-nWidth, nWidth), so abs gives 0..nWidth-1; nWidth 0 throws
		// ArithmeticException.
		return Math.abs(TD.rnd.nextInt() % nWidth);
	}
	
	public int getRnd(int nLower,int Upper)
	{
		int nWidth=Upper-nLower+1;

		return Math.abs(TD.rnd.nextInt() % nWidth)+nLower;
	}
	
	public int getRand(int nLower,int Upper)
	{
		int nWidth=Upper-nLower+1;

		return Math.abs(TD.rnd.nextInt() % nWidth)+nLower;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 그림
	long	nRData[]=new long[10];
	String	strRData[]=new String[10];
	boolean	bLoaded=false;

	public void paint(Graphics g)
	{
		// Nothing is drawn until OnCreate has set bLoaded.
		if(bLoaded==false)return;

		// A nonzero nHacker replaces the whole game with this notice, and input handlers ignore or
		// close on touch.
		if(def.nHacker > 0)
		{
			g.setColor(0x808080);			
			g.fillRect(0 , 0 , GameView.ASW , GameView.ASH);
        
			g._fillRoundRect(GameView.cx-424, GameView.cy-154, 848, 308, 8, 0xffffff);
			g._fillRoundRect(GameView.cx-420,GameView.cy-150,840,300,8,0);
			
			g.setFontColor(0xff0000,-2);
			int sx = GameView.cx, sy=GameView.cy-40;			
			g.drawString("<<<< Notice >>>>", sx, sy, 3);
			sy+=60;
			g.drawString("An illegal crack application has been found. Sorry!", sx, sy, 3);
		}
		else
		{
			// Must run before the state switch so scene and tick counters are reset on a state
			// change before anything is drawn.
			OnNextFrame(false);

			switch(nGameState)
			{
			case	0:			// 메인 액션
				theCommon.paint(g);				
				break;
				
			case	1:			// 질문창
				SystemQWindow(g);
				g.reset();
				break;
			}
		
			/////////////////////////////////////////////////////////////////////////////////
			// 크랙 감지 경고
			if(def.nHacking>0)
			{
				// nHacking rises by one per frame, so the log call happens only on the first frame
				// of the sequence.
				if(def.nHacking == 1)
				{
					try
					{
						PurchaseLog log = new PurchaseLog();
						log.strGameName="Illegal_"+log.strGameName;
						log.link(-1);
					}
					catch(Exception e)
					{
					}
				}

				def.nHacking++;
				// Starting at 1, the counter is 2..100 while the notice is drawn, which is 99
				// frames; on the next frame the else branch runs once and resets it to 0.
				if(def.nHacking<=100)
				{
					g._fillRoundRect(GameView.cx-424, GameView.cy-154, 848, 308, 8, 0xffffff);
					g._fillRoundRect(GameView.cx-420,GameView.cy-150,840,300,8,0);
					
					g.setFontColor(0xff0000,-2);
					int sx = GameView.cx, sy=GameView.cy-60;			
					g.drawString("<<<< Notice >>>>", sx, sy, 3);
					
					sy+=40;
					g.drawString("An illegal crack application has been found.("+def.nHacking+")",sx,sy,3);
					sy+=40;
					g.drawString("If you keep trying and you will not be able to enjoy the game.", sx, sy, 3);
				}
				else
				{
					// nHackingCount is saved across runs; the second time it is reached, nHacker
					// becomes nonzero, which blocks the game on every later load.
					def.nHackingCount++;
					
					if(def.nHackingCount == 2)def.nHacker=707;
					SaveProtectionData();
					
					def.nHacking=0;							// 해커사망
					GameView.destroyGame();
				}
			}
		
			/////////////////////////////////////////////////////////////////////////////////
			// 배너 업데이트		
			switch(nBannerState)
			{
			// 0 starts the request, and 1 polls fState until -1 (to 99) or 3 (to 2). No other
			// state acts, so the request runs once per process.
			case	0:			// start
				netBanner=new  NetUpdate();
				netBanner.strLink+="Banner\\1\\";
				netBanner.doNetwork();
				nBannerState++;
				break;

			case	1:			// goto result
					switch(netBanner.fState)
					{
					case	-1:
						netBanner.disconnect();
						nBannerState=99;
						netBanner=null;
						break;

					case	3:
						netBanner.disconnect();
						nBannerState=2;
						netBanner=null;
						break;
					}
				break;
			}
		}
	}
	
	void darkenScreen(Graphics g,int rate)
	{
		// rate is a percentage, e.g. 50 gives alpha 50*255/100 = 127.
		g.setAlpha(rate*255/100);

		// draw popup background effect
		g.setColor(0);
		g.fillRect(0 , 0 , GameView.ASW , GameView.ASH);
		
		g.setAlpha(255);
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 팝업 시스템
	int nQScene;
	int nDialogFrameType;
	int _DialogWidth,_DialogHeight;
	int nParam;
	long _tmAutoClose;
	int nDefaultSelect,nDefaultMusic;
	
	/**
	 * Shows a scene from text already loaded, while LoadQuestion reads file fn first.
	 * nLastState=-1 forces OnNextFrame to reset nScene and nAniTicker even when a popup was
	 * already in state 1. The auto-close and default fields are reset here, so callers set them
	 * after this call.
	 */
	void LoadQuestion2(int nQScene)
	{
		this.nQScene=nQScene;
		callState(1);

		nLastState=-1;
		_tmAutoClose=-1;
		nDefaultSelect=-1;
		nDefaultMusic=-1;
	}
	
	void LoadQuestion(int nQScene,int fn)
	{
		theText.read(0,fn);
		this.nQScene=nQScene;
		callState(1);
		
		nLastState=-1;
		_tmAutoClose=-1;
		nDefaultSelect=-1;
		nDefaultMusic=-1;
	}
	
	void LoadQuestion(int nQScene)
	{
		LoadQuestion(nQScene,0);
	}


	/**
	 * Popup scenes: 0 builds the text box on its first tick, then animates the frame until
	 * drawPopupFrame returns true. 1 (default) draws it until btnNotified or the auto-close timer
	 * moves it to 2. 2 returns the selection, and 999 returns -1.
	 */
	void SystemQWindow(Graphics g)
	{
		switch(nScene)
		{
		case	0:
			if(nAniTicker==0)
			{
				resetClip(g);
				theText.readScene(nQScene);
				// Frame type 3 uses a dialog 80 wider and 100 taller than the standard popup size.
				if(theText.getIntArg(1)==3)
				{
					_DialogWidth=def.POPUP_W+80;
					_DialogHeight=def.POPUP_H+100;
				}
				else
				{
					_DialogWidth=def.POPUP_W;
					_DialogHeight=def.POPUP_H;
				}
				CtrlRichTextBox ctrl=new CtrlRichTextBox(GameView.cx-(_DialogWidth>>1),GameView.cy-((_DialogHeight>>1)+5),_DialogWidth,_DialogHeight,true);
				ctrl.setNewText(theText,nQScene,nRData,strRData);
				ctrl.setNotify(new CtrlNotify(this,1));
				focusedCtrl=ctrl;
					
				if(nDefaultSelect>=0)
				{
					ctrl.nSelect=nDefaultSelect;
				}
				else
				{
					ctrl.nSelect=theText.getIntArg(0);
				}
				ctrl.bMenuRotate=true;
					
				nDialogFrameType=theText.getIntArg(1);
				if(nDialogFrameType!=3)ctrl.scroll.clr=0xffffff;
				// Short text shrinks the dialog to the content height plus 40 and recentres it
				// vertically.
				if(ctrl.getTotalHeight()<_DialogHeight-40)
				{
					ctrl.AutoExpandHeight();
					_DialogHeight=ctrl.getTotalHeight()+40;
					ctrl.y=GameView.cy-(ctrl.getTotalHeight()>>1);
				}				

				if(theText.getIntArg(2)!=0)ctrl.addCloseButton();
			}
				
			if(theMisc.drawPopupFrame(g,GameView.cx-(_DialogWidth>>1),GameView.cy-(_DialogHeight>>1),
							_DialogWidth,_DialogHeight,nAniTicker,nDialogFrameType))
			{
				nScene++;
				g.setFontColor(0xffffff,-1);
			}
			break;
			
		case	2:	// finish menu
			// nParam is the result the caller reads after returnState.
			nParam=((CtrlRichTextBox)focusedCtrl).nSelect;
			for(int i=0;i<strRData.length;i++)strRData[i]=null;
			focusedCtrl.removeAllChild();
			focusedCtrl=theCommon;
			returnState();
			resetClip(g);
			break;
			
		case	999:
			nParam=-1;
			focusedCtrl.removeAllChild();
			focusedCtrl=theCommon;
			returnState();
			resetClip(g);
			break;
			
		default:
			if(nQScene==0)WorldTimer.stop();
			theMisc.drawPopupFrame(g,GameView.cx-(_DialogWidth>>1),GameView.cy-(_DialogHeight>>1),_DialogWidth,_DialogHeight,100,nDialogFrameType);
			((CtrlRichTextBox)focusedCtrl).draw(g);
			// _tmAutoClose is an absolute currentTimeMillis deadline; -1 disables it.
			if(_tmAutoClose!=-1)
			{
				if(System.currentTimeMillis()>_tmAutoClose)
				{
					nScene=2;
				}
			}
			break;			
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 이벤트 핸들러
	public boolean keyPressed(int nKey)
	{
		boolean bDone=true;
		switch(nKey)
		{
		case	KeyEvent.KEYCODE_VOLUME_DOWN:
		case	KeyEvent.KEYCODE_VOLUME_UP:
			if (nGameState == 0)
			{
				// Volume keys restart the background sound only in this particular Common state
				// and scene.
				if (theCommon.nGameState == 34 && theCommon.nScene == 1)
				{
					theCommon.map.playBGSnd();
				}
			}
			break;
			
		default:
			// Other keys report false so the caller can handle them.
			bDone = false;
		}

		return bDone;
	}
	
	public void keyReleased(int nKey)
	{
	}

	public boolean onPressed(int px,int py)
	{
		if(def.nHacker>0)
		{
			// Once nHacker is set, any press closes the game.
			GameView.destroyGame();
			return true;
		}
		
		return focusedCtrl.onPressed(px, py);
	}
	
	public boolean onDragged(int px,int py)
	{
		if(def.nHacker>0)
		{
			return true;
		}
		
		return focusedCtrl.onDragged(px, py);
	}
	
	public boolean onReleased(int px,int py)
	{
		if(def.nHacker>0)
		{
			return true;
		}
		
		return focusedCtrl.onReleased(px, py);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 프로세스 콜백
	public void btnNotified(int nBtnID)
	{
		switch(nGameState)
		{
		case	1:				// QSYSTEM
			// Called through the CtrlNotify(this,1) given to the popup; it advances scene 1 to 2,
			// which collects the selection.
			nScene++;
			break;
		}
	}
	
	int nBannerState=0;
	NetUpdate netBanner=null;
	int nHackerScene=0;
}
