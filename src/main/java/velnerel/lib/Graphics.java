package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import velnerel.game.td_r_google.Ctrl;

/**
 * J2ME-style drawing on an Android Canvas. Anchors use the J2ME bits (1 HCENTER, 2 VCENTER, 4 LEFT,
 * 8 RIGHT, 16 TOP, 32 BOTTOM); colours are 0xRRGGBB and setAlpha is a global alpha for shapes,
 * bitmaps and text. setClip replaces the clip inside the innermost reserveClip/recoverClip bracket.
 * Font bg -1 means plain text, -2 an outline in the edge colour, >=0 an outline in that colour.
 */
public class Graphics extends Canvas {
	public Bitmap _bmp;
	public float rX = 1f, rY = 1f;
	public Paint copy_paint = new Paint(Paint.FILTER_BITMAP_FLAG), default_paint = new Paint(Paint.ANTI_ALIAS_FLAG), fnt_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int HANFONT_WIDTH, ENGFONT_WIDTH, FNT_HEIGHT;
	int nAlpha = 255, nColor, fntFg = 0xFFFFFF, fntBg = -1, fntEdge;
	float sX = 1, sY = 1;
	int base, nClip;
	int clips[] = new int[64];

	public Graphics(Bitmap bmp){
		super(bmp);
		_bmp = bmp;
		base = save() + 1;
		setColor(0);
		setFontSize(defkey.FONT_SIZE);
	}

	public void scale2Screen(float sx, float sy){
		sX = sx; sY = sy;
		scale(sx, sy);
		rX = 1/sx; rY = 1/sy;
	}

	/** Back to the base state: no saves, clips or transforms besides scale2Screen, alpha 255, no filter. Font state is kept. */
	public void reset(){
		restoreToCount(1);
		save();
		scale(sX, sY);
		nClip = 0;
		setAlpha(255);
		resetColorFillter();
	}

	public void setAlpha(int a){
		nAlpha = Math.max(0, Math.min(255, a));
		copy_paint.setAlpha(nAlpha);
		setColor(nColor);
	}

	/** An explicit alpha byte in rgb is multiplied by the global alpha. */
	public void setColor(int rgb){
		nColor = rgb;
		int a = rgb>>>24;
		default_paint.setColor(((a == 0 ? nAlpha : a*nAlpha/255)<<24) | (rgb & 0xFFFFFF));
	}

	public void setCopyPaintGrayscale(){
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		copy_paint.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	public void resetColorFillter(){ copy_paint.setColorFilter(null); }

	// Clip
	public void reserveClip(){ clips[nClip++] = save(); }

	public void recoverClip(){ restoreToCount(clips[--nClip]); }

	public void setClip(int x, int y, int w, int h){
		restoreToCount(nClip > 0 ? clips[nClip-1]+1 : base);
		save();
		clipRect(x, y, x+w, y+h);
	}

	public void setClip(Ctrl c){ setClip(c.x, c.y, c.w, c.h); }

	public void resetClip(){
		nClip = 0;
		restoreToCount(base);
	}

	// Shapes
	public void clear(int rgb){ drawColor(0xFF000000 | rgb); }

	public void fillRect(int x, int y, int w, int h){ drawRect(x, y, x+w, y+h, default_paint); }

	public void fillRoundRect(int x, int y, int w, int h){ drawRoundRect(x, y, x+w, y+h, 8, 8, default_paint); }

	public void _fillRoundRect(int x, int y, int w, int h, int r, int rgb){
		int c = nColor;
		setColor(rgb);
		drawRoundRect(x, y, x+w, y+h, r, r, default_paint);
		setColor(c);
	}

	/** Title-bar fill: rgb at the top shading to half brightness at the bottom. */
	public void fillTitleRect(int x, int y, int w, int h, int rgb){ drawVFlow(x, y, w, h, rgb, (rgb>>1) & 0x7F7F7F); }

	public void darkenRect(int x, int y, int w, int h, int a){
		Paint p = new Paint();
		p.setColor(a<<24);
		drawRect(x, y, x+w, y+h, p);
	}

	/** J2ME arc in the box (x,y,w,h): angles counter-clockwise from 3 o'clock. */
	public void fillArc(int x, int y, int w, int h, int start, int arc){ arc(x, y, w, h, start, arc, true); }

	public void drawArc(int x, int y, int w, int h, int start, int arc){ arc(x, y, w, h, start, arc, false); }

	void arc(int x, int y, int w, int h, int s, int a, boolean fill){
		default_paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		drawArc(new RectF(x, y, x+w, y+h), a < 0 ? -s : -s-a, Math.abs(a), fill, default_paint);
		default_paint.setStyle(Paint.Style.FILL);
	}

	/** Pie wedge centred on (cx,cy) with radii rx,ry; Android angles (clockwise, -90 = 12 o'clock). */
	public void fillArc(Graphics g, int cx, int cy, int rx, int ry, int start, int sweep){
		g.drawArc(new RectF(cx-rx, cy-ry, cx+rx, cy+ry), start, sweep, true, g.default_paint);
	}

	public void drawHFlow(int x, int y, int w, int h, int rgb1, int rgb2){ flow(x, y, w, h, rgb1, rgb2, x+w, y); }

	public void drawVFlow(int x, int y, int w, int h, int rgb1, int rgb2){ flow(x, y, w, h, rgb1, rgb2, x, y+h); }

	void flow(int x, int y, int w, int h, int rgb1, int rgb2, int x2, int y2){
		int a = nAlpha<<24;
		default_paint.setShader(new LinearGradient(x, y, x2, y2, a|rgb1&0xFFFFFF, a|rgb2&0xFFFFFF, Shader.TileMode.CLAMP));
		fillRect(x, y, w, h);
		default_paint.setShader(null);
	}

	// Images: drawn at bitmap pixel size through copy_paint
	public void drawImage(Image img, int x, int y){ drawImage(img, x, y, 20); }

	public void drawImage(Image img, int x, int y, int anchor){
		if(img == null) return;
		float w = img.bmp.getWidth(), h = img.bmp.getHeight();
		drawBitmap(img.bmp, al(anchor, x, w, 8, 1), al(anchor, y, h, 32, 2), copy_paint);
	}

	/** Copies the source rect (sx,sy,w,h) of img to (x,y). */
	public void drawClippedImage(Image img, int x, int y, int sx, int sy, int w, int h){
		drawBitmap(img.bmp, new Rect(sx, sy, sx+w, sy+h), new Rect(x, y, x+w, y+h), copy_paint);
	}

	/** A copy of the region, so the caller may free it. */
	public Image getImage(int x, int y, int w, int h){ return Image.createImage(this, x, y, w, h); }

	public static float al(int anchor, float v, float size, int far, int mid){
		return (anchor & far) != 0 ? v-size : (anchor & mid) != 0 ? v-size/2 : v;
	}

	// Text
	public void setFontSize(float size){
		fnt_paint.setTextSize(size);
		HANFONT_WIDTH = (int)fnt_paint.measureText("\uAC00");
		ENGFONT_WIDTH = (int)fnt_paint.measureText("a");
		FNT_HEIGHT = (int)fnt_paint.getFontSpacing();
	}

	public void setFontColor(int fg, int bg){ setFontColor(fg, bg, 0); }

	public void setFontColor(int fg, int bg, int edge){
		fntFg = fg; fntBg = bg; fntEdge = edge;
	}

	public void setFontFgColor(int fg){ fntFg = fg; }

	public void setFontBgColor(int bg){ fntBg = bg; }

	public float getStringPixelLength(String s){ return fnt_paint.measureText(s); }

	public void drawString(String s, float x, float y){ drawString(s, x, y, 20); }

	public void drawString(String s, float x, float y, int anchor){
		Paint.FontMetrics fm = fnt_paint.getFontMetrics();
		x = al(anchor, x, fnt_paint.measureText(s), 8, 1);
		y = al(anchor, y, fm.descent-fm.ascent, 32, 2) - fm.ascent;
		if(fntBg != -1){
			fnt_paint.setColor(nAlpha<<24 | (fntBg == -2 ? fntEdge : fntBg) & 0xFFFFFF);
			fnt_paint.setStyle(Paint.Style.STROKE);
			fnt_paint.setStrokeWidth(3);
			drawText(s, x, y, fnt_paint);
			fnt_paint.setStyle(Paint.Style.FILL);
		}
		fnt_paint.setColor(nAlpha<<24 | fntFg & 0xFFFFFF);
		drawText(s, x, y, fnt_paint);
	}
}
