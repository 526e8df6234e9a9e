/*
 * A horizontal slider that shows a foreground image over the background up to rate percent, with a
 * cursor the user can drag. onPressed claims the shared CtrlScene.selectedButton when the press
 * hits the cursor. onDragged updates rate while this bar holds that claim. onReleased sets the
 * final rate, notifies the listener and releases the claim.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlScrollBar extends Ctrl {
	int rate = 100;
	int xCursor = 0, yCursor = 0;
	Image bg, fg, cursor;
	
	public CtrlScrollBar (Image _fg, Image _bg, Image _cursor, int r) {
		bg = _bg;
		fg = _fg;
		cursor = _cursor;
		rate = r;
	}
	
	@Override public void draw (Graphics g) {
		// The cursor sits at rate percent of the background width: a width of 200 and rate 30 give
		// nPos 60.
		int nPos = (int)bg.getWidth() * rate / 100;
		xCursor = x + nPos;
		yCursor = y + (int)bg.getHeight()/2;
		
		g.drawImage(bg, x, y);
		g.reserveClip();
		// The clip shows only the first nPos pixels of the foreground, which forms the filled
		// part.
		g.setClip(x,y,nPos,(int)bg.getHeight());
		g.drawImage(fg, x, y);
		g.recoverClip();
		g.drawImage(cursor, xCursor, yCursor, 3);
	}
	
	/**
	 * Treats (xCursor, yCursor) as the centre of the cursor image, so it only works after draw has
	 * set them.
	 */
	public boolean inRect (int px, int py) {
		int _x = xCursor - (int)cursor.getWidth()/2;
		int _y = yCursor - (int)cursor.getHeight()/2;
		if (px < _x || px >= _x + cursor.getWidth() || py < _y || py >= _y + cursor.getHeight())
			return false;
		return true;
	}
	
	void adjustRate (int px) {
		if (px < x)
			px = x;
		else if (px > x + w)
			px = x + w;
		// px is clamped to [x, x+w], so this equals 100*(px-x)/w with integer truncation. For
		// example, x 10, w 200 and px 110 give 50.
		rate = 100 * (w - ((x+w)-px)) / w;
	}
	
	@Override public boolean onPressed (int px, int py) {
		if (CtrlScene.lockedNotification == null && !bDisable && inRect(px, py)) {
			CtrlScene.selectedButton = this;
			return true;
		}
		return false;
	}
	@Override public boolean onDragged (int px, int py) {
		// Returns false even while dragging, so other children still receive the drag.
		if (CtrlScene.selectedButton == this)
			adjustRate(px);
		return false;
	}
	@Override public boolean onReleased (int px, int py) {
		if (CtrlScene.lockedNotification == null && CtrlScene.selectedButton == this) {
			adjustRate(px);
			if (notification != null)
				notification.ctrlNotified();
			CtrlScene.selectedButton = null;
			return true;
		}
		return false;
	}
}
