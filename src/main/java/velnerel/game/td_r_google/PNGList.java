package velnerel.game.td_r_google;

import android.graphics.RectF;

import java.util.HashMap;

import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MSR;

/**
 * Image cache. Group N is the chunk file "img<N>" (assets/<lang>/img<N>.msr, fallback
 * assets/en/), and image i of a group is its chunk i, a PNG (see MSR for the file layout).
 * prepareImages(name, i) reads chunk i of any chunk file, e.g. a motion set "mmr<N>".
 * Images are loaded on first use and kept until released; a missing file or chunk gives a shared
 * transparent 32x32 image, never null. All methods are thread-safe.
 */
public class PNGList
{
	HashMap<String, Image[]> files = new HashMap<String, Image[]>();
	MSR msr = new MSR();
	Image blank;

	public Image prepareImages(int grp, int idx)
	{
		return prepareImages("img" + grp, idx);
	}

	public synchronized Image prepareImages(String fn, int idx)
	{
		Image[] a = files.get(fn);
		if (a == null) {
			a = new Image[open(fn) ? msr.getSize() : 0];
			files.put(fn, a);
		}
		if (idx < 0 || idx >= a.length) return blank();
		if (a[idx] == null) {
			try { if (open(fn)) a[idx] = msr.loadChunkImage(idx); } catch (Exception e) {}
			if (a[idx] == null) a[idx] = blank();
		}
		return a[idx];
	}

	boolean open(String fn)
	{
		if (msr.openChunkFile(fn)) return true;
		msr = new MSR();	// a failed open leaves MSR claiming the file is open
		return false;
	}

	Image blank()
	{
		if (blank == null) blank = Image.createImage(32, 32);
		return blank;
	}

	public void drawGeneralImage(Graphics g, int grp, int idx, int x, int y)
	{
		drawGeneralImage(g, grp, idx, x, y, 20);
	}

	public void drawGeneralImage(Graphics g, int grp, int idx, int x, int y, int anchor)
	{
		g.drawImage(prepareImages(grp, idx), x, y, anchor);
	}

	public void drawGeneralImageScaled(Graphics g, int grp, int idx, int x, int y, int w, int h, int anchor)
	{
		drawGeneralImageScaled(g, prepareImages(grp, idx), x, y, w, h, anchor);
	}

	/** Draws img stretched to w x h; anchor bits as in Graphics (8 right, 1 hcenter, 32 bottom, 2 vcenter). */
	public void drawGeneralImageScaled(Graphics g, Image img, int x, int y, int w, int h, int anchor)
	{
		float l = Graphics.al(anchor, x, w, 8, 1), t = Graphics.al(anchor, y, h, 32, 2);
		g.drawBitmap(img.bmp, null, new RectF(l, t, l + w, t + h), g.copy_paint);
	}

	/** Drops every cached image except those marked bRetain. */
	public synchronized void releaseAllImage()
	{
		for (Image[] a : files.values())
			for (int i = 0; i < a.length; i++)
				if (a[i] != null && !a[i].bRetain) a[i] = null;
	}

	public synchronized void releaseImage(int grp, int idx)
	{
		Image[] a = files.get("img" + grp);
		if (a != null && idx >= 0 && idx < a.length) a[idx] = null;
	}

	/** Drops the whole cache (MSR calls this when memory runs out). */
	public synchronized void removeAllElements()
	{
		files.clear();
	}
}
