package velnerel.game.td_r_google;

import java.util.ArrayList;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.TextFile;

/**
 * Text box and question dialog: shows a text scene (with the nRData/strRData slots filled in),
 * wrapped to the box width and scrolled by dragging, and lets the player pick one of its menu
 * lines (nSelect), then notifies. Text is drawn in the caller's font colours unless the scene sets
 * one; dialog text (a box with a notification) is centred, other text starts at the left.
 *
 * Markup of the scene's text lines:
 *   >Text        a menu line, drawn as a button row. Menu lines count 0, 1, 2.. in order; a tap on
 *                one sets nSelect to its number and notifies. In a scene without menu lines any
 *                tap notifies and nSelect keeps its default.
 *   {s0}..{s9}   replaced by strRData[i] (a line break in it breaks the line; null gives "");
 *   {n0}..{n9}   replaced by nRData[i].
 *   ^RRGGBB      alone on a line: the text colour of the lines after it.
 *   other lines  wrapped at spaces to the box width; an empty line is a gap.
 * Dialog scenes (MainApp.SystemQWindow) use the scene's args: 0 the default selection (shown
 * highlighted; -1 none), 1 the frame type (3 = the larger box), 2 a close button if not 0: an X
 * at the top-right corner that ends the dialog with no choice (nParam -1).
 */
public class CtrlRichTextBox extends CtrlScene {
	static final int LINE_H = 32, MENU_H = 50, PAD = 20;
	int nSelect;
	// bMenuRotate: set by dialogs for key navigation that wraps around; touch input has none.
	boolean bMenuRotate, bViewGuideArrow;
	Scrolling scroll = new Scrolling(false);
	ArrayList<String> lines = new ArrayList<String>();
	ArrayList<Integer> menus = new ArrayList<Integer>();	// menu number of each line, -1 for text
	ArrayList<Integer> clrs = new ArrayList<Integer>();	// text colour of each line, -1 for the caller's
	int nMenu, nTotal, nPressedMenu = -1, nClr;
	boolean bDown;

	public CtrlRichTextBox(int x, int y, int w, int h, boolean b) {
		setBounds(x, y, w, h);
	}

	public CtrlRichTextBox(TextFile txt, int nScene, int x, int y, int w, int h, boolean b) {
		this(x, y, w, h, b);
		setNewText(txt, nScene, null, null);
	}

	void setNewText(TextFile txt, int nScene, long[] nRData, String[] strRData) {
		lines.clear();
		menus.clear();
		clrs.clear();
		nMenu = nTotal = 0;
		nClr = -1;
		txt.readScene(nScene);
		String s = txt.readWholeSceneText();
		for (int i = 0; strRData != null && i < strRData.length; i++) s = s.replace("{s" + i + "}", strRData[i] == null ? "" : strRData[i]);
		for (int i = 0; nRData != null && i < nRData.length; i++) s = s.replace("{n" + i + "}", "" + nRData[i]);
		for (String l : s.split("\n")) {
			if (l.startsWith("^")) nClr = Integer.parseInt(l.substring(1).trim(), 16);
			else if (l.startsWith(">")) add(l.substring(1).trim(), nMenu++);
			else wrap(l.trim(), w - 2 * PAD);
		}
	}

	void add(String s, int m) {
		lines.add(s);
		menus.add(m);
		clrs.add(nClr);
		nTotal += m < 0 ? LINE_H : MENU_H;
	}

	/** Adds s as lines no wider than tw, broken at the last space that fits (or anywhere). */
	void wrap(String s, int tw) {
		Graphics g = GameView.mGameCanvas;
		do {
			int i = s.length();
			while (i > 1 && g.getStringPixelLength(s.substring(0, i)) > tw) i--;
			int sp = s.lastIndexOf(' ', i);
			if (i < s.length() && sp > 0) i = sp;
			add(s.substring(0, i), -1);
			s = s.substring(i).trim();
		} while (s.length() > 0);
	}

	/** Content height in px. */
	int getTotalHeight() {
		return nTotal;
	}

	void AutoExpandHeight() {
		h = getTotalHeight();
	}

	void addCloseButton() {
		CtrlButton btn = new CtrlButton(x + w - 20, y - 30, 40, 40, 0xC03030, 0xFFFFFF);
		btn.setTitle("X");
		btn.setNotify(new CtrlNotify(this, 999));
		addChild(btn);
	}

	public void btnNotified(int nBtnID) {
		theApp.nScene = 999;
	}

	/** The menu number of the line at screen row py, or -1. */
	int menuAt(int py) {
		for (int i = 0, top = y - scroll.nScroll; i < lines.size(); i++) {
			int m = menus.get(i), b = top + (m < 0 ? LINE_H : MENU_H);
			if (py >= top && py < b) return m;
			top = b;
		}
		return -1;
	}

	public void draw(Graphics g) {
		_draw(g, x, y);
	}

	public void _draw(Graphics g, int X, int Y) {
		scroll.setBounds(X, Y, w, h, nTotal, false);
		scroll.doLocomotion();
		g.reserveClip();
		g.setClip(X, Y, w, h);
		int py = Y - scroll.nScroll, sel = nPressedMenu >= 0 ? nPressedMenu : nSelect;
		for (int i = 0; i < lines.size(); i++) {
			int m = menus.get(i);
			if (clrs.get(i) >= 0) g.setFontFgColor(clrs.get(i));
			if (m < 0) g.drawString(lines.get(i), notification != null ? X + w / 2 : X + PAD, py, notification != null ? 17 : 20);
			else {
				g._fillRoundRect(X + PAD, py + 4, w - 2 * PAD, MENU_H - 8, 10, m == sel ? 0xE09020 : 0x4A5A80);
				g.drawString(lines.get(i), X + w / 2, py + MENU_H / 2, 3);
			}
			py += m < 0 ? LINE_H : MENU_H;
		}
		if (bViewGuideArrow && System.currentTimeMillis() / 500 % 2 == 0) {
			// J2ME wedges from the centre: 240..300 degrees points up, 60..120 points down.
			g.setColor(scroll.clr);
			if (scroll.nScroll > 0) g.fillArc(X + w - 40, Y - 20, 40, 40, 240, 60);
			if (scroll.nScroll < scroll.nMaxScroll) g.fillArc(X + w - 40, Y + h - 20, 40, 40, 60, 60);
		}
		g.recoverClip();
		scroll.draw(g);
		for (int i = 0; i < child.size(); i++) child.get(i).draw(g);
	}

	public boolean onPressed(int px, int py) {
		if (super.onPressed(px, py)) return true;
		scroll.onPressed(px, py);
		bDown = inRect(px, py) || nMenu == 0 && notification != null;
		nPressedMenu = inRect(px, py) ? menuAt(py) : -1;
		return bDown;
	}

	public boolean onDragged(int px, int py) {
		scroll.onDragged(px, py);
		if (scroll.isMoved(px)) nPressedMenu = -1;
		return false;
	}

	/** A tap (no drag) on the pressed menu line, or anywhere in a box without menu lines, notifies. */
	public boolean onReleased(int px, int py) {
		if (super.onReleased(px, py)) return true;
		scroll.onReleased(px, py);
		int m = nPressedMenu;
		boolean b = bDown && !scroll.isMoved(px) && notification != null && (nMenu == 0 || m >= 0 && m == menuAt(py));
		nPressedMenu = -1;
		bDown = false;
		if (b) {
			if (m >= 0) nSelect = m;
			notification.ctrlNotified();
		}
		return b;
	}
}
