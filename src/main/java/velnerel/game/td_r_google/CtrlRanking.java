/*
 * Runs the ranking screen as a state machine in nRankScene, advanced once per draw. States 0, 10,
 * 20 and 30 start a NetRanking request in modes 0 to 3 with a 30 s deadline. States 1, 11, 21 and
 * 31 poll net.fState, where -1 is failure (also forced on timeout) and 3 is completion. State 100
 * shows a paged list of ten rows plus the player's own row. States 1000 and 1001 ask a question
 * about a tapped row and may start mode 3. Touch input is ignored below 100, and children 0 and 1
 * must stay the page arrows.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.RMS;

public class CtrlRanking extends CtrlScene{
	@Override
	void prepare() {
		this.removeAllChild();
		
		// Children 0 and 1 are the previous and next page arrows; btnState and draw toggle them by
		// index, so they must be added first.
		CtrlButton btn = new CtrlButton(25, cy, png.prepareImages(26, 4));
		
		btn.setNotify(new CtrlNotify(this, 10));
		addChild(btn);
		
		btn = new CtrlButton(GameView.ASW - 25 - 27, cy, png.prepareImages(26, 5));
		btn.setNotify(new CtrlNotify(this, 20));
		addChild(btn);
		
		btn = new CtrlButton(20, 20, png.prepareImages(26, 26));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		btn.setNotify(new CtrlNotify(this, 30));
		addChild(btn);
		

		int x;

		{
			// Each top button is placed from the previous one's right edge: 20 px after the first,
			// then 250 px after the second.
			x =  btn.x + btn.w + 20;
			btn = new CtrlButton(x, 20, png.prepareImages(26, 27));
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			btn.setNotify(new CtrlNotify(this, 40));
			addChild(btn);
		}
		
		{
			x =  btn.x + btn.w + 250;
			btn = new CtrlButton(x, 20, png.prepareImages(26, 28));
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			btn.setNotify(new CtrlNotify(this, 50));
			addChild(btn);
		}
		
		{			
			btn = new CtrlButton(GameView.ASW - 88,  15, png.prepareImages(20, 2));
			btn.setNotify(new CtrlNotify(this, 999));
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(btn);
		}

		bClipping = false;
		
		
		
		// Friend mode (nRankType 1) starts with the state-10 request.
		if(theCommon.nRankType == 1){
			nRankScene = 10;
		}
	}

	RANKDATA[] rankData; 
	NetRanking net = null;
	int nRankScene = 0;
	String strFName = "";
	
	@Override
	public void draw(Graphics g) {

		// A non-empty addFriendName is used once: it is copied, cleared, and forces the mode-2
		// request, whatever state was running.
		if(theApp.theCommon.addFriendName.length() > 0){
			strFName = theApp.theCommon.addFriendName;
			theApp.theCommon.addFriendName = ""; 
			nRankScene = 20;
		}
		
		png.drawGeneralImage(g, 26, 14, 0, 0);
		
		long nT = System.currentTimeMillis();
		switch(nRankScene){
		case 0:
			net = new NetRanking();
			net.prepare(theCommon.NetID, theCommon.map.getLocalScore(), 0, theCommon.nCurrentArea);
			net.doNetwork();
			nRankScene = 1;
			// Absolute deadline, 30 000 ms after the request starts.
			timeout = System.currentTimeMillis() + 30000L;
			nPage = 0;
			break;
		case 1:
			// Forcing -1 after the deadline sends this same frame into the failure branch below.
			if(nT > timeout){
				net.fState = -1;
			}
			
			switch(net.fState){
			case -1:
				net.disconnect();
				net = null;
				
				theApp.LoadQuestion(999);
				theCommon.nScene = 999;
				
				break;
			case 3:
				nRankScene = 100;
				
				// A "NoUser" result deletes the "TD.chg" record and leaves for scene 998; any
				// other result keeps the data and sets up the arrows.
				if(net.strResult.compareTo("NoUser") != 0){
					if(rankData != null){
						rankData = null;
					}
					
					rankData = net.pRankData;
					btnState();
				}
				else{
					RMS.delete("TD.chg");
					theApp.LoadQuestion(130);
					theCommon.nScene = 998;
				}
				
				net.disconnect();
				net = null;
				
				break;
			}
			break;
			
		case 10:
			net = new NetRanking();
			
			net.prepare(theCommon.NetID, null, 1, theCommon.nCurrentArea);
			net.doNetwork();
			nRankScene = 11;
			timeout = System.currentTimeMillis() + 30000L;
			nPage = 0;

			// hit areas of the ten visible rows
			for(int i=0;i<10;i++){
				if(pp[i] == null)pp[i] = new _point();
				// Tap rows follow the 36 px row pitch of _drawUserRank: x = cx - 385, y = cy - 134
				// + i * 36, 770 px wide and 35 px tall. They are filled only here, and onReleased
				// reads them only in friend mode, which passes through this state.
				pp[i].px = cx - 340 - 45;
				pp[i].py = cy - 129 - 5 + i * 36;
				pp[i].pw = 335 + 25 + 410;
				pp[i].ph = 35;
			}
			
			break;
		case 11:
			if(nT > timeout){
				net.fState = -1;
			}
			
			switch(net.fState){
			case -1:
				net.disconnect();
				net = null;
				
				theApp.LoadQuestion(999);
				theCommon.nScene = 999;
				
				break;
			case 3:
				if(rankData != null){
					rankData = null;
				}
				
				rankData = net.pRankData;
				
				nRankScene = 100;
				
				net.disconnect();
				net = null;
				
				btnState();
				
				break;
			}
			break;
			
		case 20:
			net = new NetRanking();
			
			net.prepare(theCommon.NetID, null, 2, theCommon.nCurrentArea);
			net.strFriend = strFName;
			net.doNetwork();
			nRankScene = 21;
			timeout = System.currentTimeMillis() + 30000L;
			break;
		case 21:
			if(nT > timeout){
				net.fState = -1;
			}
			
			switch(net.fState){
			case -1:
				net.disconnect();
				net = null;
			
				theApp.LoadQuestion(999);
				// Unlike the other failure branches, this one goes to scene 0.
				theCommon.nScene = 0;
				
				break;
			case 3:
				// Each known result string maps to its own question (110 to 113), with the friend
				// name in strRData[0]; any other result uses 999.
				if(net.strResult.compareTo("UID_ERROR") == 0){
					theApp.LoadQuestion(110);
				}
				else if(net.strResult.compareTo("AlreadyFriend") == 0){
					theApp.strRData[0] = net.strFriend;
					theApp.LoadQuestion(111);
				}
				else if(net.strResult.compareTo("OK") == 0){
					theApp.strRData[0] = net.strFriend;
					theApp.LoadQuestion(112);
				}
				else if(net.strResult.compareTo("UnregisteredFriend") == 0){
					theApp.strRData[0] = net.strFriend;
					theApp.LoadQuestion(113);
				}
				else{
					theApp.LoadQuestion(999);
				}
				
				if(rankData != null){
					rankData = null;
				}
				net.disconnect();
				net = null;
				
				// The list is then fetched again in the current mode.
				nRankScene = (theCommon.nRankType == 0) ? 0:10;
				
				break;
			}
			break;
			
		case 30:
			net = new NetRanking();
			net.prepare(theCommon.NetID, null, 3, theCommon.nCurrentArea);
			// Relies on nSelect having been set by onReleased before state 1000.
			net.strFriend = rankData[nSelect].id;
			net.doNetwork();
			nRankScene = 31;
			timeout = System.currentTimeMillis() + 30000L;
			
			nPage = 0;
			break;
		case 31:
			if(nT > timeout){
				net.fState = -1;
			}
			
			switch(net.fState){
			case -1:
				net.disconnect();
				net = null;
				
				theApp.LoadQuestion(999);
				theCommon.nScene = 999;
				
				break;
			case 3:
				if(net.strResult.compareTo("OK") == 0){
					theApp.strRData[0] = net.strFriend;
					theApp.LoadQuestion(132);
				}
				else{
					theApp.LoadQuestion(999);
				}
				
				nRankScene = 10;
				
				net.disconnect();
				net = null;
				
				break;
			}
			break;
			
		case 1000:
			// Tapping your own entry skips the question and returns to the list.
			if(rankData[nSelect].id.compareTo(theCommon.NetID) != 0){
				theApp.strRData[0] = rankData[nSelect].id;
				theApp.LoadQuestion(131);
				
				nRankScene++;
			}
			else{
				nRankScene = 100;
			}
			break;
		case 1001:
			// On nParam 1, the mode-3 request starts and the rest of this frame is skipped.
			if( theApp.nParam == 1 ){
				nRankScene = 30;
				return;
			}
			else{
				nRankScene = 100;
			}
			break;
		}
		
		// While loading, both arrows are hidden and a popup shows the status text and a bar. The
		// bar width is (nT % 1000) * 240 / 1000, so it refills each second; at 500 ms it is 120
		// px.
		if(nRankScene < 100){
			getChildAt(0).bVisible = false;
			getChildAt(1).bVisible = false;
	
			theMisc._drawPopupFrame0(g, 100);
			
			
			
			g.setFontFgColor(0xffffff);
			if(nRankScene == 21){
				g.drawString("add friend...", cx, cy - 20, 3);
			}
			else if(nRankScene == 31){
				g.drawString("delete friend...", cx, cy - 20, 3);
			}
			else
				g.drawString("Receive rank data...", cx, cy - 20, 3);
			
			g.setColor(0x000000);
			g.fillRoundRect(cx - 120, cy + 30, 240, 30);
			g.setColor(0xff0000);
			g.fillRoundRect(cx - 120, cy + 30, (int)(nT % 1000)*240/1000, 30);
		}
		else{	
			_drawUserRank(g, cx - 340, cy - 129);
			super.draw(g);
			procNotification();
		}
	}
	
	long nT;
	int nPage = 0;
	
	void btnState(){
		// Entry 0 is the player, so paging needs more than 10 other entries. The last page is
		// (length - 1) / 10, minus one when exact: length 21 gives 2 - 1 = 1, pages 0 and 1. With
		// 11 or fewer entries, the arrows stay hidden from loading.
		if(rankData.length > 11){
			getChildAt(0).bVisible = (nPage > 0);
			
			int c = rankData.length - 1;
			int oc = c;
			c /= 10;
			if(oc % 10 == 0)c--;
			
			getChildAt(1).bVisible = (nPage < c);
			
		}
	}
	
	void _drawUserRank(Graphics g, int dx, int dy){
		if(rankData != null){
			g.setFontColor(0xffffff, -2);
			
			int cnt = 0;
			// The list starts at entry nPage * 10 + 1 and draws up to ten rows, 36 px apart.
			int i = nPage * 10 + 1;
			
			int _dy;
			for(;(cnt<10) && (rankData.length>i);i++,cnt++){
				_drawRow(g, rankData[i], dx, dy + cnt * 36);
			}
			
			// The player's row sits 12 px below the ten-row block; a rank of 0 or less shows
			// string 15 instead.
			_dy = dy + 360 + 12;
			
			// entry 0 holds the player's own rank
			if(rankData[0].nRank <= 0)
				g.drawString(def.getString(15), cx, _dy, 17);
			else
				_drawRow(g, rankData[0], dx, _dy);
		}
	}

	void _drawRow(Graphics g, RANKDATA r, int dx, int _dy){
		g.drawString(def.getProtectData(r.nRank)+"", dx, _dy, 17);
		
		int strW = (int)g.getStringPixelLength(r.id); 
		// An id wider than 155 px scrolls inside a 155 px clip. x = dx + 200 - (t % 3000) * strW /
		// 2500, repeating every 3 s; for strW 250 at t % 3000 = 2500, x is dx - 50.
		if(strW > 155){
			g.reserveClip();
			g.setClip(dx + 122 - 74, _dy - 50, 155, 100);
			g.drawString(r.id, dx + 122 + 78 - (System.currentTimeMillis()%3000)*strW/2500, _dy);
			
			g.recoverClip();
		}
		else
			g.drawString(r.id, dx + 122, _dy, 17);


		// Columns sit at offsets 0, 122, 260, 360, 465 and 625 from dx.
		g.drawString(def.getProtectData(r.wave)+"", dx + 260, _dy, 17);
		g.drawString(def.getProtectData(r.life)+"", dx + 360, _dy, 17);
		g.drawString(def.getProtectData(r.time)+"", dx + 465, _dy, 17);
		g.drawString(def.getProtectData(r.maxScore)+"", dx + 625, _dy, 17);
		
	}
	
	public boolean onPressed(int px, int py){
		// Presses are ignored until the list state is reached.
		if(nRankScene < 100) return false;
		
		return super.onPressed(px, py);
	}
	

	/**
	 * Half-open test: the right and bottom edges fall outside.
	 */
	boolean _inRect(int px, int py, int x, int y, int w, int h){
		return (px >= x) && (px < x + w) && (py >= y) && (py < y + h);  
	}
	
	public boolean onReleased(int px, int py){
		if(nRankScene < 100) return false;

		// In friend mode, a tap on row i selects entry nPage * 10 + i + 1 if it exists and
		// consumes the release; otherwise buttons get it.
		if(theCommon.nRankType == 1){
			for(int i=0;i<10;i++){

				if(_inRect(px, py, pp[i].px, pp[i].py, pp[i].pw, pp[i].ph)){
					int nSel = nPage * 10 + i + 1;
					if(rankData.length > nSel){
						nSelect = nSel;
						nRankScene = 1000;
						
						return true;
					}
				}
			}
		}

		return super.onReleased(px, py);
	}
	
	/**
	 * Stays -1 until a row is tapped.
	 */
	int nSelect = -1;
	
	@Override
	public void procNotification() {
		if(nNotificationID != -1){
			// 10 and 20 page and refresh the arrows; 30 and 40 refetch only when the mode actually
			// changes; 50 goes to scene 100; any other ID, such as 999, becomes the scene.
			switch(nNotificationID){
			case 10:
				nPage--;
				btnState();
				break;
			case 20:
				nPage++;
				btnState();
				break;
			case 30:
				if(theCommon.nRankType != 0){
					theCommon.nRankType = 0;
					nRankScene = 0;
				}
				break;
			case 40:
				if(theCommon.nRankType != 1){
					theCommon.nRankType = 1;
					nRankScene = 10;
				}
				break;
				
			case 50:
				theCommon.nScene = 100;
				break;	
				
			default:
				theCommon.nScene = nNotificationID;
				break;
			}
			
			nNotificationID = -1;
		}
	}
	
	/**
	 * Tap rectangle for one list row.
	 */
	class _point{
		int px, py;
		int pw, ph;
	}
	
	_point[] pp = new _point[10];

	long timeout;
}
