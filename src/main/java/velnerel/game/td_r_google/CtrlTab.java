/*
 * Draws a row or column of nCount equal-sized tabs, either from image arrays or, without images,
 * as plain black or white rounded rectangles. A press records which tab was hit and its rectangle.
 * A release inside that same rectangle makes the tab selected and starts a short scale pulse on
 * it. prepare must run before drawing or input, since it sizes title and sets the bounds.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;

public class CtrlTab extends Ctrl {
	public int nCount;
	public int nTabWidth, nTabHeight;
	Image [] imgTab = null;
	Image [] imgHighlightTab = null;
	String [] title = null;
	
	boolean bVertical = true;
	
	long tPressedBtnTime = 0;
	int nPressedBtn = 0;

	//-- Press된 상태가 다른 버튼 영역에 가있으면 동작하지 않도록 하기 위해
	int ptX, ptY;
	int ptW, ptH;
	
	void _prepare(int nCnt, int nW, int nH) {
		nCount = nCnt;
		nTabWidth = nW;
		nTabHeight = nH;
		title = new String[nCnt];
	}
	
	/**
	 * The bounds span all tabs, so 4 vertical tabs 80 px high give a height of 320.
	 */
	void prepare(int x, int y, int nCnt, int nW, int nH, boolean bVertical) {
		_prepare(nCnt, nW, nH);
		
		// Clears any images, so setTabImage must be called after prepare.
		imgTab = null;
		imgHighlightTab = null;
		this.bVertical = bVertical;
		if (bVertical)
			setBounds(x, y, nW, nCount * nH);
		else
			setBounds(x, y, nCount * nW, nH);
		
		tPressedBtnTime = 0;
	}
	
	void setTabImage(Image [] img, Image [] imgHighlight) {
		imgTab = img;
		imgHighlightTab = imgHighlight;
	}

	void setText(int i, String s) {
		if (title[i] != null) { title[i] = null; }
		title[i] = s;
	}
	
	public void draw(Graphics g) {
		int _x = x, _y = y;
		
		long nT = System.currentTimeMillis() - tPressedBtnTime;
		if (nT > 500) nT = 500;
		// A scale factor of about 1.0 that varies by up to 10% over 500 ms after a release and
		// then holds at its final value.
		double nR = (100.0 + MathExt.cos(180 * nT / 500) * 10.0) / 100.0;
		
		for (int i = 0; i < nCount; i++) {
			// Only the tab that was released last and is still selected is drawn with the pulse.
			// An nR of 0 tells drawBtn to draw unscaled.
			if (nPressedBtn == i) {
				if (nSelected == i) {
					drawBtn(g, _x, _y, i, nR, true);
				}
				else {
					drawBtn(g, _x, _y, i, 0, false);
				}
			}
			else if (nSelected == i) {
				drawBtn(g, _x, _y, i, 0, true);
			}
			else {
				drawBtn(g, _x, _y, i, 0, false);
			}
			
			if (bVertical)
				_y += nTabHeight;
			else
				_x += nTabWidth;
		}
	}
	
	void drawBtn(Graphics g, int _x, int _y, int i, double nR, boolean bHighlight) {
		// The tab currently held down is drawn half transparent.
		if (i == nPressed) {
			g.setAlpha(128);
		}
		
		if (bHighlight) {
			if (imgHighlightTab != null) {
				if (nR == 0)
					g.drawImage(imgHighlightTab[i], _x, _y);
				else {
					imgHighlightTab[i].forceSize((int)(imgHighlightTab[i].bmp.getWidth() * nR), (int)(imgHighlightTab[i].bmp.getHeight() * nR));
					imgHighlightTab[i].drawScaled(g, _x, _y + imgHighlightTab[i].bmp.getHeight() / 2, 2 | 4);
				}
			}
			else
				g._fillRoundRect(_x, _y, nTabWidth, nTabHeight, 8, 0x000000);
		}
		else {
			if (imgTab != null) {
				if (nR == 0)
					g.drawImage(imgTab[i], _x, _y);
				else {
					imgTab[i].forceSize((int)(imgTab[i].bmp.getWidth() * nR), (int)(imgTab[i].bmp.getHeight() * nR));
					imgTab[i].drawScaled(g, _x, _y + imgTab[i].bmp.getHeight() / 2, 2 | 4);
				}
			}
			else
				g._fillRoundRect(_x, _y, nTabWidth, nTabHeight, 8, 0xFFFFFF);
		}
		
		
		g.setAlpha(255);
	}
	
	public boolean onPressed(int cx, int cy) {
		if (inRect(cx, cy)) {
			int _x = x, _y = y;
			for (int i = 0; i < nCount; i++) {
				// Strict comparisons mean a touch exactly on a tab border hits no tab.
				if (cx > _x && cy > _y && _x + nTabWidth > cx && _y + nTabHeight > cy) {

					ptX = _x;
					ptY = _y;
					ptW = nTabWidth;
					ptH = nTabHeight;
					
					nPressed = i;
					return true;
				}
				
				if (bVertical)
					_y += nTabHeight;
				else
					_x += nTabWidth;
			}
		}
		return false;
	}
	
	public boolean inSavedPoint(int cx, int cy) {
		if (cx >= ptX && cx < ptX + ptW && cy >= ptY && cy < ptY + ptH)
			return true;
		return false;
	}
	
	public boolean onReleased(int cx, int cy) {
		if (nPressed >= 0 && inSavedPoint(cx, cy)) {
			// Moves the saved rectangle off screen, so a later release cannot match it again
			// without a new press.
			ptX = -10000;
			
			nPressedBtn = nPressed;
			tPressedBtnTime = System.currentTimeMillis();
			nSelected = nPressed;
			nPressed = -1;
			return true;
		}
		
		// A release outside the pressed tab cancels the press without changing the selection.
		nPressed = -1;
		return false;
	}	
}
