package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Drag scrolling over a viewport (x, y, w, h) of a longer content along one axis, with inertia
 * and a scroll indicator. nScroll runs 0..nMaxScroll; CtrlScene.joinScroll applies it.
 * A press inside the viewport starts a drag; past 10 px it moves the content with the finger
 * (isMoved then stays true until the next press, so the release is not a tap). The release keeps
 * the last step as a speed that fades each frame (doLocomotion). The indicator shows while moving
 * and for a second after, or always with bAlwaysShow.
 */
public class Scrolling extends Ctrl {
	int nScroll, nMaxScroll;
	boolean bHolizontalScrolling, bAlwaysShow, bDrawBG;
	int clr = 0x808080;
	final Object sync = new Object();
	int nStart, nDown, nLast, nSpeed;	// press position, nScroll at the press, last position, px per frame
	boolean bDrag, bMoved;
	long tShow;

	public Scrolling(boolean bHorizontal) {
		bHolizontalScrolling = bHorizontal;
	}

	public Scrolling(int x, int y, int w, int h, int nLen, boolean bHorizontal) {
		setBounds(x, y, w, h, nLen, bHorizontal);
	}

	void setBounds(int x, int y, int w, int h, int nLen, boolean bHorizontal) {
		setBounds(x, y, w, h);
		bHolizontalScrolling = bHorizontal;
		nMaxScroll = Math.max(0, nLen - (bHorizontal ? w : h));
	}

	int clamp(int v) {
		return Math.max(0, Math.min(nMaxScroll, v));
	}

	/** Called once per frame: inertia and clamping. */
	void doLocomotion() {
		synchronized (sync) {
			if (!bDrag && nSpeed != 0) {
				nScroll += nSpeed;
				nSpeed = nScroll < 0 || nScroll > nMaxScroll ? 0 : nSpeed * 9 / 10;
				tShow = System.currentTimeMillis() + 1000;
			}
			nScroll = clamp(nScroll);
		}
	}

	public void draw(Graphics g) {
		if (nMaxScroll <= 0 || !bAlwaysShow && System.currentTimeMillis() > tShow) return;
		int len = bHolizontalScrolling ? w : h, bar = len * len / (len + nMaxScroll), p = (len - bar) * nScroll / nMaxScroll;
		if (bDrawBG) {
			g.setAlpha(96);
			fill(g, 0, len, 0);
			g.setAlpha(255);
		}
		fill(g, p, bar, clr);
	}

	/** A 6 px bar along the right (vertical) or bottom (horizontal) edge, from p of length n. */
	void fill(Graphics g, int p, int n, int rgb) {
		if (bHolizontalScrolling) g._fillRoundRect(x + p, y + h - 8, n, 6, 3, rgb);
		else g._fillRoundRect(x + w - 8, y + p, 6, n, 3, rgb);
	}

	int pos(int px, int py) {
		return bHolizontalScrolling ? px : py;
	}

	public boolean onPressed(int px, int py) {
		synchronized (sync) {
			bMoved = false;
			bDrag = inRect(px, py);
			nStart = nLast = pos(px, py);
			nDown = nScroll;
			nSpeed = 0;
		}
		return false;
	}

	public boolean onDragged(int px, int py) {
		synchronized (sync) {
			int p = pos(px, py);
			if (bDrag && (bMoved || Math.abs(p - nStart) > 10)) {
				bMoved = true;
				nSpeed = nLast - p;
				nScroll = clamp(nDown + nStart - p);
				tShow = System.currentTimeMillis() + 1000;
			}
			nLast = p;
		}
		return false;
	}

	public boolean onReleased(int px, int py) {
		onDragged(px, py);
		bDrag = false;
		return false;
	}

	/** True once the drag since the press has gone past the tap threshold. */
	boolean isMoved(int px) {
		return bMoved;
	}
}
