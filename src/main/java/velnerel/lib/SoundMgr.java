package velnerel.lib;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Music and sound effects. Sound id n is the asset "snd/<n>.wav" under assets/<lang>/, with
 * fallback assets/en/ (store it uncompressed). A looping sound is music: one MediaPlayer track at
 * nBGM percent. Others are effects in a SoundPool at nFX percent. A missing file plays nothing.
 */
public class SoundMgr implements SoundPool.OnLoadCompleteListener
{
	public int nBGM = 70, nFX = 80;	// volumes in percent; these are the first-run defaults
	MediaPlayer mp;
	int nMusic = -1;
	boolean bPaused;
	SoundPool pool;
	int[] sid = new int[64], stream = new int[64], prio = new int[64];
	boolean[] pending = new boolean[64];

	static AssetFileDescriptor openFd(int id)
	{
		String f = "/snd/" + id + ".wav";
		try { return GameView.mContext.getAssets().openFd(MyLanguage.sharedInstance().getLanguage() + f); } catch (Exception e) {}
		try { return GameView.mContext.getAssets().openFd("en" + f); } catch (Exception e) { return null; }
	}

	/** Starts sound id; music (loop) keeps playing if it is already the current track. p is the effect's SoundPool priority. */
	public synchronized void playSound(int id, boolean loop, int p)
	{
		try {
			if (loop) {
				if (id == nMusic && mp != null) return;
				stopMusic();
				AssetFileDescriptor fd = openFd(id);
				if (fd == null) return;
				mp = new MediaPlayer();
				nMusic = id;
				try { mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()); } finally { fd.close(); }
				mp.setLooping(true);
				mp.prepare();
				setAllVolume();
				if (!bPaused) mp.start();
				return;
			}
			if (pool == null) {
				pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
				pool.setOnLoadCompleteListener(this);
			}
			prio[id] = p;
			if (sid[id] == 0) {
				AssetFileDescriptor fd = openFd(id);
				if (fd == null) return;
				try { sid[id] = pool.load(fd, 1); } finally { fd.close(); }
				pending[id] = true;
			}
			else if (!pending[id]) stream[id] = pool.play(sid[id], nFX / 100f, nFX / 100f, p, 0, 1f);
		} catch (Exception e) {}
	}

	public synchronized void onLoadComplete(SoundPool sp, int sample, int status)
	{
		for (int i = 0; i < sid.length; i++)
			if (sid[i] == sample && pending[i]) {
				pending[i] = false;
				if (status == 0 && !bPaused) stream[i] = sp.play(sample, nFX / 100f, nFX / 100f, prio[i], 0, 1f);
			}
	}

	void stopMusic()
	{
		if (mp != null) try { mp.release(); } catch (Exception e) {}
		mp = null;
		nMusic = -1;
	}

	public synchronized void stopSound(int id)
	{
		if (id == nMusic) stopMusic();
		else if (pool != null && stream[id] != 0) pool.stop(stream[id]);
		pending[id] = false;
	}

	/** Stops the music and every effect. */
	public synchronized void StopSound()
	{
		stopMusic();
		for (int i = 0; i < sid.length; i++) stopSound(i);
	}

	public synchronized void setAllVolume()
	{
		try {
			if (mp != null) mp.setVolume(nBGM / 100f, nBGM / 100f);
			for (int i = 0; pool != null && i < stream.length; i++)
				if (stream[i] != 0) pool.setVolume(stream[i], nFX / 100f, nFX / 100f);
		} catch (Exception e) {}
	}

	public synchronized void pauseSound(boolean bPause)
	{
		bPaused = bPause;
		try {
			if (mp != null) {
				if (bPause) mp.pause();
				else mp.start();
			}
			if (pool != null) {
				if (bPause) pool.autoPause();
				else pool.autoResume();
			}
		} catch (Exception e) {}
	}

	public synchronized void release()
	{
		stopMusic();
		if (pool != null) pool.release();
		pool = null;
		sid = new int[64];
		stream = new int[64];
		pending = new boolean[64];
	}
}
