/*
 * Shared drawing and text helpers for the game UI: popup frames that grow with an animation step,
 * numbers drawn from a digit image strip, gradient-edged rectangles, clipped strings that scroll
 * when too wide, and word-wrapped text boxes. initMisc must run before anything else, because it
 * copies the resource loader, image list and app from TD and loads the background that type-0
 * popups draw. setTextBoxString fills strTextBox, which the four-argument drawTextBox then lays
 * out line by line through _drawTextBox.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MSR;

public class Misc {
	MSR msr = null;
	PNGList png = null;
	MainApp theApp = null;
	Image imgPopupBG = null;
	String strTextBox;
	boolean frameBounce = false;

	/**
	 * Opens the UI chunk file, loads chunk image 12 as the popup background and closes the file
	 * again; if loading throws, the exception is swallowed and imgPopupBG stays null.
	 */
	void initMisc(TD main){
		msr = main.msr;
		png = main.png;
		theApp = main.mainApp;
		msr.openChunkFile("imgUI");
		try{
			imgPopupBG = msr.loadChunkImage(12);
		}catch(Exception e){}
		msr.closeChunkFile();
	}

	/** 팝업창 */
	boolean drawPopupFrame(Graphics g, int w, int h, int n){
		return drawPopupFrame(g, GameView.cx - w/2, GameView.cy - h/2, w, h, n, 0);
	}

	boolean drawPopupFrame(Graphics g, int x, int y, int w, int h, int n){
		return drawPopupFrame(g, x, y, w, h, n, 0);
	}

	/**
	 * n is an animation step clamped to 4 and mapped to a scale percent of 100 - (4 - n) * 10, so
	 * n = 0 gives 60, n = 2 gives 80 and n >= 4 gives 100. Returns true once the frame has reached
	 * full size, which lets callers stop stepping n.
	 */
	boolean drawPopupFrame(Graphics g, int x, int y, int w, int h, int n, int nType){
		int nR = n;
		if(nR > 4)
			nR = 4;

		int cx = x + w/2;
		int cy = y + h/2;

		nR = (4 - nR) * 10;
		nR = 100 - nR;

		switch(nType){
		case 0: 
			_drawPopupFrame0(g, nR); break;
		case 1: 
			// Scales the w by h box about its centre by nR percent; for example w = 200 and nR =
			// 80 give a width of 160 starting 80 pixels left of cx.
			_drawPopupFrame1(g, cx - (nR * w/200), cy - (nR * h/200), nR * w/100, nR * h/100); break;
		case 2:
			// 타입 2는 보정하지 않은 n을 그대로 사용
			nR = n;
			_drawPopupFrame2(g, x, y, nR); break;
		case 3: 
			_drawPopupFrame3(g, nR); break;

		}

		return nR == 100;
	}

	void _drawPopupFrame0(Graphics g, int nR){
		int iw = imgPopupBG.bmp.getWidth();
		int ih = imgPopupBG.bmp.getHeight();
		imgPopupBG.forceSize(iw * nR/100, ih * nR/100);
		imgPopupBG.drawScaled(g, GameView.cx, GameView.cy, 3);
	}

	/**
	 * Draws four nested rounded rectangles from dark to white. The outer one is padded by 22
	 * pixels on every side, so the white innermost fill covers exactly the requested rectangle.
	 */
	void _drawPopupFrame1(Graphics g, int x, int y, int w, int h){
		int dx, dy;
		int d = 6;
		dx = x - 22;
		dy = y - 22;
		int w1 = w + 44;
		int h1 = h + 44;
		g._fillRoundRect(dx, 			dy, 			w1, 			h1, 			8, 0x18470F);
		g._fillRoundRect(dx + d, 		dy + d, 		w1 - d*2, 		h1 - d*2, 		8, 0x66CD3E);
		g._fillRoundRect(dx + 16, 		dy + 16, 		w1 - 32, 		h1 - 32, 		8, 0xB9F06A);
		g._fillRoundRect(dx + 22, 		dy + 22, 		w1 - 44, 		h1 - 44, 		8, 0xFFFFFF);
	}

	/**
	 * nR is capped at 140 and alpha ramps linearly to 255 at 140. The scale overshoots and settles
	 * back: nR = 120 draws at 120 percent, 130 at 110 and 140 at 100.
	 */
	void _drawPopupFrame2(Graphics g, int x, int y, int nR){
		if(nR > 140)
			nR = 140;

		int _nR = nR;
		g.setAlpha(_nR * 255/140);
		if(_nR >= 120)
			_nR = 120 - ( nR - 120 );
			

		Image img = png.prepareImages(8, 6);

		int iw = img.bmp.getWidth();
		int ih = img.bmp.getHeight();
		img.forceSize(iw * _nR/100, ih * _nR/100);
		
		img.drawScaled(g, x, y, 3);
		g.setAlpha(255);
	}

	void _drawPopupFrame3(Graphics g, int nR){
		Image img = png.prepareImages(18, 22);
		int iw = img.bmp.getWidth();
		int ih = img.bmp.getHeight();

		img.forceSize(iw * nR/100, ih * nR/100);
		img.drawScaled(g, GameView.cx, GameView.cy, 3);
	}

	void drawGameBG(Graphics g){
	}

	void drawCurVelnerelCnt(Graphics g, int x, int nVelnerel){
		return;
	}

	int drawNumber(Graphics g, Image img, int x, int y, int w, int h, int num, int anchor){
		return _drawNumber(g, img, x, y, w, h, num, w + 1, anchor);
	}

	/**
	 * img is a horizontal strip of digit cells w wide, and each character's offset from '0'
	 * selects its cell, so num is expected to be non-negative. Anchor bit 8 right-aligns, 1
	 * centres horizontally, 0x20 bottom-aligns and 2 centres vertically. The width used for
	 * anchoring counts w per digit, ignoring spacing. Returns the adjusted left x.
	 */
	int _drawNumber(Graphics g, Image img, int x, int y, int w, int h, int num, int spacing, int anchor){

		String s = String.valueOf(num);
		int _w = s.length() * w;
		if ((anchor & 8) == 8) {
			x -= _w;
		} else if ((anchor & 1) == 1) {
			x -= _w/2 ;
		}
		if ((anchor & 0x20) == 32) {
			y -= h;
		} else if ((anchor & 2) == 2) {
			y -= h/2;
		}

		for(int i = 0 ; i <s.length(); i++){
			g.drawClippedImage(img, x + i*spacing, y, (s.charAt(i)-48)*w, 0, w, h);		
		}
		return x;
	}

	void drawCoverEffect(Graphics g, int x, int y, int w, int h){
		drawEffectRect(g, x, y, w, h, 0x200000, 0xFFD900);
	}

	/**
	 * Draws one-pixel gradient lines along all four edges; the top line sits one pixel above y and
	 * the bottom line at y + h - 2.
	 */
	void drawEffectRect(Graphics g, int x, int y, int w, int h, int RGB1, int RGB2){
		g.drawHFlow(x,   	y-1,   	w, 1, 	RGB1, RGB2);
		g.drawVFlow(x,   	y,   	1, h, 	RGB1, RGB2);
		g.drawHFlow(x,   	y+h-2,   	w, 1, 	RGB1, RGB2);
		g.drawVFlow(x+w-1,   	y,   	1, h, 	RGB1, RGB2);
	}

	/**
	 * Text that fits is drawn at x. Wider text, overflowing by nM pixels, starts nM/2 pixels to
	 * the right and slides left at about one pixel per 8 ms until it has moved nM pixels past x.
	 * It holds there until the 15 * nM + 1000 ms cycle restarts. For nM = 40 the cycle is 1600 ms
	 * and the slide ends after 480 ms. The clip is saved and restored around the drawing.
	 */
	public void drawClipString(Graphics g, String strText, int x, int y, int w, boolean bRedrawCover){
		int nW = (int)g.getStringPixelLength(strText);
		g.reserveClip();
		g.clipRect(x, y, w, g.FNT_HEIGHT);

		if(nW > w){
			int nM = nW - w;
			int nC = nM/2;
			int movement = nM << 4; 
			int nPos = (int)(((System.currentTimeMillis() % (movement + 1000 - nM)) * (nM) )/(movement>>1));
			g.drawString(strText, x + nC - Math.min(nM+nC, nPos), y, 20);
		}else
			g.drawString(strText, x, y, 20);
		g.recoverClip();

	}

	/**
	 * Formats n for the text box by type. 0 appends the count suffix, 1 turns milliseconds into
	 * seconds (1500 gives 1.5), 2 prefixes + on positive values, 3 appends Gold, 4 appends a
	 * percent sign, 5 prefixes - on positive values, and anything else is the bare number.
	 */
	String _parseStr(int n, int type){
		String s = "";
		switch(type){
			case 0:
				s += n + def.getString(defText.EA);break;	
			case 1:
				s += n/1000.0 + def.getString(defText.SEC);break;	
			case 2:
				s += (n>0?"+":"") + n; break;
			case 3:
				s += n + "Gold"; break;
			case 4:
				s += n + "%"; break;
			case 5:
				s += (n>0?"-":"") + n; 
				break;
			default:
				s += n ; break;
		}
		return s;
	}

	/**
	 * Only the first '@' is handled, and it must be followed by one digit that gives the _parseStr
	 * type. When nValue equals nMax, a single Max line replaces the marker; otherwise it becomes a
	 * current line and a next line. Any text after the digit is kept.
	 */
	void setTextBoxString(String str, int nValue, int nMax){
		int p = str.indexOf('@', 0);

		if(p >= 0){
			String s = str.substring(0, p);

			int type = Integer.valueOf(str.substring(p+1, p+2));
			if(nValue == nMax){
				s += "Max: " + _parseStr(nValue, type);
			}else{
				s += def.getString(defText.CURRENT) + " " + _parseStr(nValue, type);
				s += "\n" + def.getString(defText.NEXT) + " " + _parseStr(nMax, type);
			}
			s += str.substring(p + 2, str.length());

			strTextBox = s;
		}else
			strTextBox = str;
	}


	/**
	 * Grows a candidate line one character at a time and ends it on a newline, which is dropped;
	 * on reaching width w, where the last character moves to the next line; or at the end of the
	 * text. Each line adds 32 pixels, and the total height is returned. With bDraw false it only
	 * measures, and an empty string returns 0.
	 */
	int _drawTextBox(Graphics g, String strText, int x, int y, int w, boolean bDraw){
		String strLine;
		int nStart = 0, nEnd = 1;
		int dy = 0;
		int nLen = strText.length();

		while(nLen != nStart){
			strLine = strText.substring(nStart, nEnd);
			float width = g.getStringPixelLength(strLine);
			int type = 0;	// 0을 init 값으로
			if(strText.charAt(nEnd-1) == '\n'){
				type = 2;
			}else if(width >= w)
				type = 1;
			else if(nEnd == nLen){
				type = 3;
			}

			if(type > 0){
				nEnd--;
				if(type  == 3)
					nEnd++;

				if(bDraw){
					g.drawString(strText.substring(nStart, nEnd), x, y + dy); 
				}
				if(type == 2)
					nEnd++;

				nStart = nEnd;
				dy += 32;
			}
			nEnd++;

		}

		return dy;
	} 

	int drawTextBox(Graphics g, int x, int y, int w){
		return _drawTextBox(g, strTextBox, x, y, w, true);
	}

	int drawTextBox(Graphics g, String strText, int x, int y, int w){

		return _drawTextBox(g, strText, x, y, w, true);
	}

	/**
	 * The block count is laid out with the same anchor bits as _drawNumber. Its width is 32 pixels
	 * per digit plus the icon width, its height is 70, and vertical centring subtracts 35. Anchor
	 * 20 sets none of the tested bits, so the digits are drawn top-left at the fixed offset of 187
	 * by 28. With a scene, a button with ID 1000 that notifies code 5000 is added only if it is
	 * not already present; without one, the icon is drawn directly.
	 */
	void drawMyBlockPoint(Graphics g, CtrlScene ctrlScene, int nBlock, int x, int y, int anchor){
		Image img =  png.prepareImages(18, 2);

		int h = 35*2;
		String s = String.valueOf(nBlock);
		int _w = s.length() * 32 + (int)img.getWidth();

		if ((anchor & 8) == 8) {
			x -= _w;
		} else if ((anchor & 1) == 1) {
			x -= _w/2 ;
		}
		if ((anchor & 0x20) == 32) {
			y -= h;
		} else if ((anchor & 2) == 2) {
			y -=  35;

		}
		if(ctrlScene == null)
			g.drawImage(img, x, y);
		_drawNumber(g, png.prepareImages(8, 9), x + 187, y + 28, 32, 41, nBlock, 28, 20);

		if(ctrlScene != null){
			if(ctrlScene.getChildByID(1000) == null){
				CtrlButton btn = new CtrlButton(x , y , png.prepareImages(18, 26));
				btn.bFixed = true;
				btn.CTRL_ID = 1000;
				btn.setNotify(new CtrlNotify(ctrlScene, 5000));
				ctrlScene.addChild(btn);
			}
		}
	}
}
