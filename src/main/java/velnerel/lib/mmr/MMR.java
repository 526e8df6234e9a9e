package velnerel.lib.mmr;

import java.util.HashMap;

import velnerel.lib.Image;
import velnerel.lib.MSR;
import velnerel.lib.TextFile;

/**
 * Motion-set loader and cache. Set N is the chunk file "mmr<N>" (assets/<lang>/mmr<N>.msr,
 * fallback assets/en/; layout in MSR). Its chunks 0..count-2 are PNG images; the last chunk is
 * the motion table in the TextFile format: scene m is motion m, and its args are one triple per
 * frame, "<image> <dx> <dy>": the image's bottom centre is drawn at the foot point plus (dx,dy).
 *   #0 0 0 0 1 0 0 2 0 0 3 0 0 4 0 0 5 0 0 6 0 0 7 0 0
 * Motions 0..63 are read; a missing one (or a missing file) plays 8 frames of image 0 at (0,0).
 */
public class MMR
{
	HashMap<Integer, Motion.Data> sets = new HashMap<Integer, Motion.Data>();

	public synchronized Motion.Data load(int id)
	{
		Motion.Data d = sets.get(id);
		if (d != null) return d;
		d = new Motion.Data();
		d.strMMR = "mmr" + id;
		d.frames = new int[64][];
		MSR msr = new MSR();
		if (msr.openChunkFile(d.strMMR)) {
			int n = msr.getSize() - 1;
			d.img = new Image[Math.max(n, 0)];
			for (int i = 0; i < n; i++) {
				try { d.img[i] = msr.loadChunkImage(i); } catch (Exception e) {}
			}
			TextFile t = new TextFile();
			if (n >= 0) t.setText(msr.loadData(n));
			msr.closeChunkFile();
			for (int m = 0; m < 64; m++) {
				if (!t.readScene(m) || t.getArgCount() < 3) continue;
				d.frames[m] = new int[t.getArgCount() / 3 * 3];
				for (int i = 0; i < d.frames[m].length; i++) d.frames[m][i] = t.getIntArg(i);
			}
		}
		sets.put(id, d);
		return d;
	}

	public synchronized void removeAll()
	{
		sets.clear();
	}
}
