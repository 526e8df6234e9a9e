package velnerel.lib.mmr;

import velnerel.game.td_r_google.WorldTimer;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

/**
 * Plays one motion of a motion set (see MMR) on the game clock (WorldTimer), at most one frame
 * per update so frame triggers are never skipped. isEnd() turns true once the last frame has run
 * its time, also when looping, and stays true until the motion is (re)started. Selecting a new
 * motion restarts it and turns looping back on. Without data nothing is drawn and isEnd() is true.
 */
public class Motion
{
	/** A loaded motion set. */
	public static class Data
	{
		/** Chunk file of the set's images, also readable through PNGList.prepareImages(strMMR, i). */
		public String strMMR;
		Image[] img = new Image[0];
		int[][] frames;	// [motion] = image, dx, dy per frame
	}

	static final int[] DEFAULT = { 0,0,0, 0,0,0, 0,0,0, 0,0,0, 0,0,0, 0,0,0, 0,0,0, 0,0,0 };

	public Data motionData;
	public Object pUnit;
	public int nCurIndex = -1, nCurFrame;
	public boolean bLoop = true, bWaiting;
	int nDelay = 100;
	int[] fr = DEFAULT;
	boolean bEnd;
	long tFrame;

	public void initData(Data d)
	{
		motionData = d;
		nCurIndex = -1;
	}

	public void setMotion(int idx, int delay)
	{
		_setMotion(idx, delay, false);
	}

	public void _setMotion(int idx, int delay, boolean bRestart)
	{
		nDelay = delay;
		if (idx != nCurIndex || bRestart) {
			nCurIndex = idx;
			nCurFrame = 0;
			bEnd = false;
			bLoop = true;
			tFrame = WorldTimer.getTime();
			fr = motionData != null && idx >= 0 && idx < motionData.frames.length && motionData.frames[idx] != null ? motionData.frames[idx] : DEFAULT;
		}
		update();
	}

	public void setLoop(boolean b)
	{
		bLoop = b;
	}

	public boolean isEnd()
	{
		update();
		return bEnd || motionData == null;
	}

	void update()
	{
		long t = WorldTimer.getTime();
		if (bWaiting || nCurIndex < 0 || t - tFrame < nDelay) return;
		tFrame = t;
		if (nCurFrame < fr.length / 3 - 1) nCurFrame++;
		else {
			bEnd = true;
			if (bLoop) nCurFrame = 0;
		}
	}

	public void draw(Graphics g, int x, int y)
	{
		update();
		if (motionData == null || nCurIndex < 0) return;
		int i = nCurFrame * 3;
		if (fr[i] >= 0 && fr[i] < motionData.img.length && motionData.img[fr[i]] != null)
			g.drawImage(motionData.img[fr[i]], x + fr[i + 1], y + fr[i + 2], 33);
	}

	/** Draws mirrored about x. */
	public void drawFlipH(Graphics g, int x, int y)
	{
		g.save();
		g.scale(-1, 1, x, 0);
		draw(g, x, y);
		g.restore();
	}
}
