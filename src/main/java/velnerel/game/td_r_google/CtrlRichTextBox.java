package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.TextFile;

/**
 * Text box and question dialog: shows a text scene (with the nRData/strRData slots filled in),
 * scrolls it, and lets the player pick one of its menu lines (nSelect), then notifies.
 */
public class CtrlRichTextBox extends CtrlScene {
	int nSelect;
	boolean bMenuRotate, bViewGuideArrow;
	Scrolling scroll = new Scrolling(false);

	public CtrlRichTextBox(int x, int y, int w, int h, boolean b) {
		setBounds(x, y, w, h);
	}

	public CtrlRichTextBox(TextFile txt, int nScene, int x, int y, int w, int h, boolean b) {
		this(x, y, w, h, b);
		setNewText(txt, nScene, null, null);
	}

	void setNewText(TextFile txt, int nScene, long[] nRData, String[] strRData) {
		// TODO [menus] lay out the scene's text and menu lines, set the scroll length
	}

	/** Content height in px. */
	int getTotalHeight() {
		// TODO [menus] height of the laid-out text
		return h;
	}

	void AutoExpandHeight() {
		h = getTotalHeight();
	}

	void addCloseButton() {
		// TODO [menus] X button that notifies with the "closed" answer
	}

	public void draw(Graphics g) {
		// TODO [menus] text, highlighted menu line, guide arrows and scroll indicator
	}
}
