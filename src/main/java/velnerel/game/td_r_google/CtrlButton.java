/*
 * Implements a clickable button that draws as either a coloured rounded rectangle with a title or
 * an image with optional foreground layers. Press and release share the static
 * CtrlScene.selectedButton, so only the button that took the press can fire on release. A bounce
 * button sets CtrlScene.lockedNotification on release and animates its width for 300 ms. Its
 * notification fires from _draw once the animation ends, and other buttons ignore presses while
 * the lock is set. Calling move makes draw slide the button from a start point to its bounds.
 */
package velnerel.game.td_r_google;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;

public class CtrlButton extends Ctrl {
	static final int REACTION_TYPE_NORMAL=0,REACTION_TYPE_BOUNCE=1;
	// animation
	int _x, _y, xMove, yMove, moveAniTime;
	long tMoveStart;
	//
	Image imgBtn = null, imgHighlight = null, imgFG=null,imgFGDisabled=null;
	int btnID;
	public int btnClr = 0, txtClr = 0xFFFFFF, nDefaultKey = 0;
	public String strTitle = "";
	int nReactionType = REACTION_TYPE_NORMAL;
	boolean bMove = false;
	boolean bTransparent = false;
	boolean bGrayScale = false;
	public boolean bChecked = false;
	/**
	 * This is the release time used as the start of the bounce animation.
	 */
	long tReleasedBtn = 0;// bounce effect
	public CtrlButton(int x,int y,int w,int h)//title button
	{
		setBounds(x,y,w,h);
	}
	public CtrlButton(int x,int y,int w,int h,int btnClr0,int txtClr0)//title button
	{
		btnClr=btnClr0;
		txtClr=txtClr0;
		setBounds(x,y,w,h);
	}
	public CtrlButton(int x,int y,Image img)//image button
	{
		setBounds(x,y,(int)img.getWidth(),(int)img.getHeight());
		setImage(img);
	}
	/**
	 * Sizes the bounds to the image without assigning it as the button image.
	 */
	void setBounds(int x,int y,Image img)//image button
	{
		setBounds(x,y,(int)img.getWidth(),(int)img.getHeight());
	}
	/**
	 * Starts a slide from (sx,sy) to the current x,y over aniTime ms. aniTime must be non-zero,
	 * because draw divides by it. While moving, the button rejects presses.
	 */
	void move(int sx, int sy, int aniTime) {
		bMove = true;
		_x = xMove = sx;
		_y = yMove = sy;
		tMoveStart = System.currentTimeMillis();
		moveAniTime = aniTime;
	}
	void setImage(Image img)
	{
		imgBtn=img;		
	}
	/**
	 * This is ignored until a button image has been set.
	 */
	void setHighlightImage(Image hImg)
	{
		if(imgBtn!=null)
			imgHighlight=hImg;		
	}
	void setDisabledFGImage(Image dImg){
		imgFGDisabled=dImg;
	}
	void setFGImage(Image fgImg)
	{
		imgFG=fgImg;		
	}
	/**
	 * Titles apply only to string buttons, so the call has no effect once an image is set.
	 */
	void setTitle(String s){
		if(imgBtn==null)
			strTitle=s;
	}
	public void _draw(Graphics g,int x,int y)
	{
		if(bVisible && !bTransparent)
		{
			if(bGrayScale)	g.setCopyPaintGrayscale();
			if(bHighlight)
			{
				// With no highlight image, a string button inverts its fill and text colours by
				// XOR with 0xFFFFFF. An image button is drawn at half alpha instead.
				if(imgHighlight==null){//draw as a string button
					if(imgBtn==null){
						g._fillRoundRect(x, y, w, h,5, btnClr^0xFFFFFF);
						if(strTitle!=""){
							g.setFontColor(txtClr^0xFFFFFF,-1);
							g.drawString(strTitle, x+w/2, y+h/2,3);
						}
					}
					else{
						g.setAlpha(128);
						g.drawImage(imgBtn,x,y);
						if(imgFG!=null) {
							Image img=imgFG;
							if(bDisable && imgFGDisabled!=null)
								img=imgFGDisabled;
							g.drawImage(img,x,y);
						}
						g.setAlpha(255);	
					}						
				}
				else g.drawImage(imgHighlight,x,y);
			}
			else {
				if(imgBtn==null){//draw as a string button
					g._fillRoundRect(x, y, w, h,5, btnClr);
					if(strTitle!=""){
						g.setFontColor(txtClr,-1);
						g.drawString(strTitle, x+w/2, y+h/2,3);
					}
				}
				else{
					// A disabled button without a disabled foreground image is darkened by a
					// semi-transparent black SRC_ATOP filter over both layers. The filter is
					// cleared after the layers are drawn.
					if(bDisable) {
						Image img=imgFG;
						if(imgFGDisabled==null)
							g.copy_paint.setColorFilter(new PorterDuffColorFilter(0x80000000,PorterDuff.Mode.SRC_ATOP));												
						else img=imgFGDisabled;
						g.drawImage(imgBtn,x,y);
						if(img!=null) g.drawImage(img,x,y);	
						g.copy_paint.setColorFilter(null);
					}
					else if(nReactionType==REACTION_TYPE_NORMAL)
					{
						g.drawImage(imgBtn,x,y);
						if(imgFG!=null) g.drawImage(imgFG,x,y);	
					}
					else{
						// The width factor is 100 plus 10 times MathExt.cos of an angle that runs
						// from 0 to 180 over 300 ms, divided by 100. The image is drawn scaled
						// about its centre.
						int nAniTime = 300;
						long nT=System.currentTimeMillis()-tReleasedBtn;
		
						if(nT>nAniTime) nT=nAniTime;
						double nR=(100+MathExt.cos((180*nT)/nAniTime)*10)/100.0;
						// When time is up, the full width is restored. If this button holds the
						// lock, the lock is released and the deferred notification fires, so the
						// action depends on this button being drawn.
						if(nT==nAniTime){
							//fix last image dot
							imgBtn.forceWidth(imgBtn.bmp.getWidth());
							g.drawImage(imgBtn, x, y);								
							if(CtrlScene.lockedNotification==this){
								CtrlScene.lockedNotification=null;
								if(notification!=null) notification.ctrlNotified();
							}
						}
						else{
							imgBtn.forceWidth((int) (imgBtn.bmp.getWidth()*nR));
							imgBtn.drawScaled(g,x+imgBtn.bmp.getWidth()/2,y+imgBtn.bmp.getHeight()/2,3);
						}
						if(imgFG!=null) g.drawImage(imgFG,x,y);
					}
				}		
			}
			// Resets any grayscale filter applied at the start of this method.
			g.resetColorFillter();
		}
	}
	public void draw(Graphics g)
	{
		if(bMove)
		{
			long nT = System.currentTimeMillis() - tMoveStart;
			int nDirX, nDirY;
			int nDX = Math.abs(xMove - x);
			int nDY = Math.abs(yMove - y);
			if (nT >= moveAniTime) {
				nT = moveAniTime;
				bMove = false;
			}
			if (xMove > x)
				nDirX = -1;
			else
				nDirX = 1;
			if (yMove > y)
				nDirY=-1;
			else
				nDirY=1;
			// Steps from the start point toward x,y in proportion to elapsed time. For example,
			// xMove=300, x=100, aniTime=200 and nT=100 give nDX=200 and direction -1, so _x is
			// 200.
			_x = xMove + (int) (nDX * nT / moveAniTime * nDirX);
			_y = yMove + (int) (nDY * nT / moveAniTime * nDirY);
			_draw(g, _x, _y);
		} else
			_draw(g, x, y);
	}
	/**
	 * A press is refused while any bounce lock is held, or while the button is disabled or moving.
	 * Accepting a press marks this button as the static selectedButton.
	 */
	public boolean onPressed(int xScr, int yScr)
	{
		if(bVisible && CtrlScene.lockedNotification==null
				&& !bDisable && !bMove && inRect(xScr,yScr))
		{
			bHighlight=true;
			CtrlScene.selectedButton=this;
			return true;
		}
		return false;
	}
	/**
	 * The highlight is cleared on every release. Only the button that took the press, released
	 * inside its bounds, fires. An invisible button just clears the selection and returns false. A
	 * bounce button takes the lock and defers its notification to _draw, while any other button
	 * notifies at once.
	 */
	public boolean onReleased(int xScr, int yScr)
	{
		bHighlight=false;
		if(CtrlScene.lockedNotification==null && CtrlScene.selectedButton==this && inRect(xScr, yScr))
		{
			if(!bVisible) CtrlScene.selectedButton=null;
			else{
				if(nReactionType==REACTION_TYPE_BOUNCE)//bounce effect
				{
					CtrlScene.lockedNotification=this;
					tReleasedBtn=System.currentTimeMillis();
				}else if(notification!=null)
					notification.ctrlNotified();
				CtrlScene.selectedButton=null;
				return true;
			}
		}
		return false;
	}
}
