package velnerel.game.td_r_google;

import velnerel.lib.Image;

/**
 * One stage's data (ids: area*10+stage, challenge (area+1)*10000, tutorial 99999): wave text,
 * map geometry, background and lane mask; plus per-area lookups that work without loading a stage.
 */
public class StageData {
	byte[] waveData, mapData;
	Image imgBG, imgLane;

	boolean prepareingGameData(int nStage) {
		// TODO [stage] load waveData, mapData, imgBG and imgLane of nStage; false if missing
		return false;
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
		// TODO [stage] does the area of nStage exist
		return false;
	}

	Image getAreaImage(int nStage) {
		// TODO [stage] area button image
		return null;
	}

	byte[] getAreaText(int nStage) {
		// TODO [stage] area description text
		return null;
	}

	Image getThumbnail(int nStage) {
		// TODO [stage] stage button image, null if the stage is missing
		return null;
	}
}
