package velnerel.game.td_r_google;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import velnerel.lib.Image;
import velnerel.lib.MSR;
import velnerel.lib.mmr.TDM;
import velnerel.lib.mmr.TDPoint;

/**
 * One stage's data (ids: area*10+stage, challenge (area+1)*10000, tutorial 99999): wave text,
 * map geometry, background and lane mask; plus per-area lookups that work without loading a stage.
 * Assets (assets/<lang>/, fallback en/):
 *   stage<N>.txt  wave text of stage N (TextFile format, read by Map._readStageData); it exists iff the stage does
 *   map<A>.txt    map of area A (TDM format); the area's stages, its challenge and (area 0) the tutorial share it
 *   area<A>.txt   the area's story, scene = language (0 KO, 1 EN, 2 JA, 3 RU, 4 CN, 5 TW)
 *   area<A>.msr   images: 0 area button, 1..6 thumbnails of stages 0..5, 7 background 900x600
 * The lanes of the map are painted as 0xFFFF00FF on the lane mask; the background is the area's image.
 */
public class StageData {
	byte[] waveData, mapData;
	Image imgBG, imgLane;

	static int area(int n) {
		return n < 100 ? n / 10 : n == 99999 ? 0 : n / 10000 - 1;
	}

	static byte[] read(String name) {
		try {
			InputStream is = MSR.getInputStream(name);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = is.read(b)) > 0; ) bo.write(b, 0, n);
			is.close();
			return bo.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	static Image image(int n, int idx) {
		MSR m = new MSR();
		if (!m.openChunkFile("area" + area(n))) return null;
		Image img = m.loadChunkImage(idx);
		m.closeChunkFile();
		return img;
	}

	boolean prepareingGameData(int nStage) {
		waveData = read("stage" + nStage + ".txt");
		mapData = read("map" + area(nStage) + ".txt");
		Image bg = image(nStage, 7);
		if (waveData == null || mapData == null || bg == null) return false;
		imgBG = bg;
		imgLane = Image.createImage(900, 600);
		Canvas cLane = new Canvas(imgLane.bmp);
		Paint p = new Paint();
		p.setColor(0xFFFF00FF);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeWidth(64);
		for (ArrayList<TDPoint> l : new TDM().load(mapData).ptList) {
			Path path = new Path();
			path.moveTo(l.get(0).x, l.get(0).y);
			for (TDPoint pt : l) path.lineTo(pt.x, pt.y);
			cLane.drawPath(path, p);
		}
		return true;
	}

	void release() {
		waveData = mapData = null;
		imgBG = imgLane = null;
	}

	byte[] getWaveData() {
		return waveData;
	}

	byte[] getMapData() {
		return mapData;
	}

	Image getBGImage() {
		return imgBG;
	}

	/** Lane pixels are 0xFFFF00FF. */
	Image getBGLaneImage() {
		return imgLane;
	}

	boolean isExist(int nStage) {
		return read("stage" + nStage + ".txt") != null;
	}

	Image getAreaImage(int nStage) {
		return image(nStage, 0);
	}

	byte[] getAreaText(int nStage) {
		return read("area" + area(nStage) + ".txt");
	}

	/** Stage button image, null if the stage is missing. */
	Image getThumbnail(int nStage) {
		return isExist(nStage) ? image(nStage, 1 + nStage % 10) : null;
	}
}
