/*
 * Shows a 5x5 grid of achievement tiles with a back button. An info panel slides in to describe
 * the selected tile. A press records the touched tile's ID, and the release commits it as the
 * selection. The text for the new selection is reloaded on the next draw rather than inside the
 * touch handler. Tiles scroll with xScroll/yScroll, while the fixed back button does not. Tiles
 * that are not yet earned are drawn in grayscale, and earned ones get a mark.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlAchievement extends CtrlScene {
	String strInfo,strInfoTitle;
	final int INFOBOX_W=320;
	final int FIXED_BTN_CNT=1;
	int nReward=0;
	boolean bReadInfo=false;
	Ctrl ctrlSelected=null;
	long tInfoBox=0;
	int nOldSel=-1;
	/**
	 * The back button (ID 999, bounce) is added first, then 25 tiles with IDs 0..24 in rows of
	 * five. Each step adds the tile image's size plus a 10px gap, and the tile's foreground image
	 * index equals its ID.
	 */
	void prepare()
	{
		removeAllChild();
		CtrlButton btn;
		//back
		btn=new CtrlButton(GameView.ASW-88,15,png.prepareImages(18, 3));
		btn.bFixed=true;
		btn.setNotify(new CtrlNotify(this, 999));
		btn.nReactionType=CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		Image img=png.prepareImages(16, 1);
		int i,j,idx,sx=20,sy=30,_x=sx,_y=sy;
		for(i=0;i<5;i++)
		{
			for(j=0;j<5;j++)
			{
				idx=i*5+j;
				btn=new CtrlButton(_x, _y, img);
				btn.setFGImage(png.prepareImages(17, idx));
				btn.setNotify(new CtrlNotify(this,idx));
				addChild(btn);
				_x+=img.getWidth()+10;
			}
			_y+=img.getHeight()+10;
			_x=sx;
		}
		setBounds(0, 0, GameView.ASW, GameView.ASH);
		nSelected=0;
		nOldSel=0;
		tInfoBox=System.currentTimeMillis();
		readInfo();
	}
	/**
	 * Loads the selected achievement's text: the title from the first line, the body from the
	 * rest, and the reward from integer argument 0.
	 */
	void readInfo()
	{
		theText.read(0, 3);
		theText.readScene(nSelected);
		strInfoTitle=theText.readNextLine();
		strInfo=theText.readWholeSceneText();
		nReward=theText.getIntArg(0);
	}
	void reset()
	{}
	
	public void draw(Graphics g)
	{
		// A selection change from onReleased is applied here, and the panel's slide-in restarts.
		if(bReadInfo)
		{
			readInfo();
			tInfoBox=System.currentTimeMillis();
			bReadInfo=false;
		}
		png.drawGeneralImage(g, 16, 7, 0, 0);
		Ctrl ctrl;
		int i,dx,dy;
		for(i=0;i<child.size();i++)
		{
			ctrl=child.get(i);
			if(ctrl.bFixed)
				ctrl.draw(g);
			else
			{
				// Scrolling tiles are drawn at their position minus the scroll offset inside a
				// saved clip. The grayscale filter is reset after each tile so it doesn't leak to
				// the next one.
				g.reserveClip();
				dx=ctrl.x-xScroll;
				dy=ctrl.y-yScroll;
				if(!ctrl.bFixed && !theCommon.isAchieve(ctrl.notification.btnID))
					g.setCopyPaintGrayscale();
				ctrl._draw(g,dx,dy);
				g.resetColorFillter();
				// The selected tile is found during this pass, and its highlight is drawn after
				// the loop so that it sits above every tile.
				if(ctrl.notification.btnID==nSelected)
					ctrlSelected=ctrl;
				g.recoverClip();
			}
		}
		if(ctrlSelected!=null)
			png.drawGeneralImage(g, 16, 6, ctrlSelected.x-xScroll+ctrlSelected.w/2, ctrlSelected.y-yScroll+ctrlSelected.h/2,3);
		int xMark,yMark;
		for(i=0;i<child.size();i++)
		{
			ctrl=child.get(i);
			if(!ctrl.bFixed && theCommon.isAchieve(ctrl.notification.btnID))
			{
				// The earned mark sits 70px right and 26px down from the tile's scrolled corner.
				xMark=ctrl.x-xScroll+100-30;
				yMark=ctrl.y-yScroll+26;
				png.drawGeneralImage(g, 16, 4, xMark, yMark, 36);
			}
		}
		//Info Box
		drawInfoBox(g);
		procNotification();
	}
	void drawInfoBox(Graphics g)
	{
		// The panel width goes to 130% of 320 and settles at 320 over 500 ms, so the box
		// overshoots from the right edge and then settles back.
		int nW=calcBounceEff(500,tInfoBox,INFOBOX_W,30);
		int yBox=135;
		png.drawGeneralImage(g, 10, 104, GameView.ASW-nW, yBox);
		g.setFontColor(0xffff00, -2, 0x808080);
		int _y=0;
		// A title wider than 300px is wrapped, and _y (the returned height minus 32) pushes the
		// body and reward lines down.
		if(g.getStringPixelLength(strInfoTitle)>300){
			_y=theMisc.drawTextBox(g, strInfoTitle,GameView.ASW-nW+20,220,300)-32;
		}
		else
			g.drawString(strInfoTitle, GameView.ASW-nW+20, 220);
		g.setFontColor(0xffffff, -2, 0x808080);
		int n=theMisc.drawTextBox(g, strInfo, GameView.ASW-nW+20, yBox+_y+125, 300);
		g.setFontColor(0xff0000, -2, 0x808080);
		g.drawString("Reward:"+nReward, GameView.ASW-nW+20, yBox+_y+125+n);
	}
	/**
	 * Every press is consumed, since it returns true on all paths. The first child that accepts
	 * the point has its ID stored in nPressed for onReleased.
	 */
	public boolean onPressed(int xScr, int yScr)
	{
		Ctrl ctrl; 
		nPressed=-1;
		if(inRect(xScr,yScr))
		{
			int i,SX=xScr;
			for(i=0;i<child.size();i++)
			{
				ctrl=child.get(i);
				SX=calcPoint(ctrl, xScr, xScroll);
				if(ctrl.onPressed(SX, yScr)){
					nPressed=ctrl.notification.btnID;
					return true;
				}
			}
			return true;
		}
		return true;
	}
	/**
	 * Only the child that took the press can return true here. The back button (999) leaves the
	 * selection unchanged. Any other tile makes nPressed the new selection, and a changed
	 * selection is flagged for reloading in draw. nPressed is cleared on every path.
	 */
	public boolean onReleased(int xScr, int yScr)
	{
		Ctrl ctrl; 
		int i,SX;
		for(i=0;i<child.size();i++)
		{
			ctrl=child.get(i);
			SX=calcPoint(ctrl, xScr, xScroll);
			if(ctrl.onReleased(SX, yScr))
			{
				if(notification!=null)
					notification.ctrlNotified();
				if(ctrl.notification.btnID==999)
					nPressed=-1;
				else{
					nOldSel=nSelected;
					nSelected=nPressed;
					if(nOldSel!=nSelected)
						bReadInfo=true;
				}
				break;
			}
		}
		nPressed=-1;
		return true;
	}
	/**
	 * Every pending ID plays sound 3. Only 900 and 999 change the scene, so tile IDs are consumed
	 * without further effect.
	 */
	@Override
	public void procNotification()
	{
		if(nNotificationID!=-1){
			theSound.playSound(3, false, 0);
			if(nNotificationID==900 || nNotificationID==999)//999 hard-code
				theCommon.nScene=nNotificationID;
			nNotificationID=-1;
		}
	}

}
