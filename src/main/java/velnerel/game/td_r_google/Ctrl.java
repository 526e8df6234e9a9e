/*
 * Provides the base UI control that every screen widget and scene builds on: a rectangle with
 * visibility and highlight flags, a parent link and an ordered child list. It also offers
 * anchor-based placement and a bounce timing helper. The static fields are shared handles to the
 * game's services, so every control reads the same instances. Touch handlers and draw methods do
 * nothing here and are overridden by subclasses. A notification ID is stored first and handled
 * later in procNotification.
 */
package velnerel.game.td_r_google;

import java.util.ArrayList;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.RMS;
import velnerel.lib.SoundMgr;
import velnerel.lib.TextFile;
import velnerel.lib.mmr.MMR;

public class Ctrl extends MyObj {
	public static Common theCommon;
	public static MainApp theApp;
	public static PNGList png;
	public static RMS theRMS;
	public static TextFile theText;
	public static SoundMgr theSound;
	public static Misc theMisc;
	public static MMR theMMR;
	public int cx=GameView.cx,cy=GameView.cy;	// the screen centre (TowerBase keeps its own)
	public int CTRL_ID=0;
	protected int nSelected=0;
	/**
	 * -1 means no child is currently pressed.
	 */
	protected int nPressed=-1;
	public int x,y,w,h;
	boolean bHighlight=false,bDisable=false,bVisible=true;
	boolean bFixed = false;
	public Ctrl parent=null;
	protected ArrayList<Ctrl> child=new ArrayList<Ctrl>();
	void prepare() {}
	void release() {}
	void insertChild(Ctrl ctrl,int idx)
	{
		_insertChild(ctrl,this,idx);
	}
	/**
	 * The child goes into this control's list while its parent link is set to the given control.
	 * idx must be in 0..size or ArrayList throws, and ctrl must be non-null.
	 */
	void _insertChild(Ctrl ctrl,Ctrl parent,int idx)
	{
		ctrl.parent=parent;
		child.add(idx,ctrl);
	}
	protected void addChild(Ctrl ctrl)
	{
		_addChild(ctrl,this);
	}
	/**
	 * Unlike _insertChild, a null ctrl is skipped without effect.
	 */
	void _addChild(Ctrl ctrl,Ctrl parent)
	{
		if(ctrl!=null) {
			ctrl.parent=parent;
			child.add(ctrl);
		}		
	}
	/**
	 * Clearing the list leaves each removed child's parent link unchanged.
	 */
	void removeAllChild()
	{
		if(child.size()>0)
			child.clear();
	}
	public void setBounds(int x0,int y0,int w0,int h0)
	{
		x=x0;
		y=y0;
		w=w0;
		h=h0;
	}
	public void setVisible(boolean b){bVisible=b;}
	public int getActualHeight()
	{
		return h;
	}
	/**
	 * Anchor bits shift the reference point: 8 means right edge, 1 horizontal centre, 2 vertical
	 * centre and 0x20 bottom. For example, w=100, xB=200 and anchor 1 give x=150. The height is
	 * refreshed first so that subclasses that override getActualHeight align correctly.
	 */
	public void align(int xB,int yB,int anchor)
	{
		h=getActualHeight();
		x=xB;
		y=yB;
		if((anchor&8)==8)
			x-=w;
		if((anchor&1)==1)
			x-=w/2;
		if((anchor&2)==2)
			y-=h/2;
		if((anchor&0x20)==32)
			y-=h;
	}
	/**
	 * Scales orgV over tAni ms, rising from 0 to (100+2*incRate)% and then reflecting back down to
	 * 100%. With tAni=500 and incRate=30, max is 160: at 250 ms nR=80, at 450 ms nR=144 becomes
	 * 116, and at 500 ms it becomes 100. tAni must be non-zero.
	 */
	int calcBounceEff(int tAni,long tSaved,int orgV,int incRate)//incRate:bounce increment rate(10=110%)
	{
		int max=incRate*2+100;//max=120%
		int nT=(int) (System.currentTimeMillis()-tSaved);
		if(nT>tAni) nT=tAni;
		int nR=nT*max/tAni;
		if(nR>incRate+100) {
			nR=100-(nR-max);//bounce back
		}
		return nR*orgV/100;
	}
	public CtrlNotify notification=null;
	public int nNotificationID=-1;
	public void setNotify(CtrlNotify noti){notification=noti;}
	public void procNotification(){}
	//NOTE: notification must be procced to avoid re-entrent problem
	public void btnNotified(int nBtnID)
	{
		nNotificationID=nBtnID;
	}
	/**
	 * Right and bottom edges are exclusive.
	 */
	public boolean inRect(int px, int py)
	{
		if(px>=x && px<(x+w) && py>=y && py<(y+h))
			return true;
		return false;
	}
	public void _draw(Graphics g,int x,int y) {};
	public void draw(Graphics g) {};
	public boolean onPressed(int xScr, int yScr) {return false;}
	public boolean onReleased(int xScr, int yScr) {return false;}
	public boolean onDragged(int xScr, int yScr) {return false;}
}
