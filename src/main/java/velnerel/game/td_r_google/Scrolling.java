package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Drag scrolling over a viewport (x, y, w, h) of a longer content along one axis, with inertia
 * and a scroll indicator. nScroll runs 0..nMaxScroll; CtrlScene.joinScroll applies it.
 */
public class Scrolling extends Ctrl {
	int nScroll, nMaxScroll;
	boolean bHolizontalScrolling, bAlwaysShow, bDrawBG;
	int clr;
	final Object sync = new Object();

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

	/** Called once per frame: inertia and clamping. */
	void doLocomotion() {
		// TODO [menus] inertia after a fling, clamp nScroll to 0..nMaxScroll
	}

	public void draw(Graphics g) {
		// TODO [menus] scroll indicator in clr (and its track when bDrawBG)
	}

	/** True once the drag since the press has gone past the tap threshold. */
	boolean isMoved(int px) {
		// TODO [menus] drag scrolling (onPressed/onDragged/onReleased) and its threshold
		return false;
	}
}
