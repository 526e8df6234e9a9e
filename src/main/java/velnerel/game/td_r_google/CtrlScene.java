/*
 * A container control that draws its children shifted by a scroll offset and passes touch events
 * to them. draw passes the negated xScroll and yScroll to _draw, which adds that offset to every
 * child that is not bFixed. With bClipping on, _draw also limits each child to its own rectangle.
 * joinScroll copies a Scrolling position into one axis. The static lockedNotification and
 * selectedButton are shared by every control; CtrlScrollBar uses them to claim a drag.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

public class CtrlScene extends Ctrl {
	static Object lockedNotification = null;
	static Object selectedButton = null;
	
	int xScroll, yScroll;
	int nAniCount = 0;
	boolean bClipping = true;
	
	
	public void _draw (Graphics g, int sx, int sy) {
		for (int i = 0; i < child.size(); i++) {
			Ctrl ctrl = child.get(i);
			// Fixed children ignore the scroll offset, so they stay at the same place on screen.
			int dx = ctrl.bFixed ? 0 : sx, dy = ctrl.bFixed ? 0 : sy;
			
			// Without clipping the child's own draw is used, so no scroll offset is applied here.
			if (bClipping) {
				g.reserveClip();
				g.setClip(ctrl.x + dx, ctrl.y + dy, ctrl.w, ctrl.h);
				ctrl._draw(g, ctrl.x + dx, ctrl.y + dy);
				g.recoverClip();
			} else
				ctrl.draw(g);
		}
	}
	public void draw (Graphics g) {
		_draw(g,-xScroll,-yScroll);
	}
	public void joinScroll (Scrolling o) {
		if (o != null) {
			// Only one axis is updated per Scrolling. For example, a horizontal scroll with
			// nScroll 40 sets xScroll to 40, and draw then shifts non-fixed children 40 px left.
			if (o.bHolizontalScrolling) {
				xScroll = o.nScroll;
			} else {
				yScroll = o.nScroll;
			}
		}
	}
	
	Ctrl getChildAt (int idx) {
		return child.get(idx);
	}
	protected Ctrl getChildByID (int ctrlID) {
		for (int i = 0; i < child.size(); i++)
			if (ctrlID == child.get(i).CTRL_ID)
				return child.get(i);
		return null;
	}
	/**
	 * The argument is matched against CTRL_ID, not used as an index, and only the first match is
	 * removed.
	 */
	protected void removeChildAt (int ctrlID) {
		for (int i = 0; i < child.size(); i++)
			if (ctrlID == child.get(i).CTRL_ID) {
				child.remove(i);
				break;
			}
	}
	public void removeChildren () {
		removeAllChild();
	}
	public void hideChildren () {
		for (int i = 0; i < child.size(); i++)
			child.get(i).bVisible = false;
	}
	public void disableChildren () {
		for (int i = 0; i < child.size(); i++)
			child.get(i).bDisable = true;
	}
	
	/**
	 * Converts a screen x to content x: px 100 with scroll 40 gives 140 for a non-fixed child.
	 */
	int calcPoint (Ctrl ctrl, int px, int scroll) { return px + (ctrl.bFixed ? 0 : scroll); }
	
	public boolean onPressed (int px, int py) {
		nPressed = -1;
		// Goes from the last child, the one drawn on top, and stops at the first child that
		// consumes the press.
		for (int i = child.size()-1; i >= 0; i--)
			if (child.get(i).onPressed(px, py))
				return true;
		return false;
	}
	public boolean onDragged (int px, int py) {
		for (int i = child.size()-1; i >= 0; i--)
			if (child.get(i).onDragged(px, py))
				return true;
		return false;
	}
	public boolean onReleased (int px, int py) {
		for (int i = child.size()-1; i >= 0; i--)
			if (child.get(i).onReleased(px, py))
				return true;
		return false;
	}
	
}
