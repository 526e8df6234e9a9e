package velnerel.game.td_r_google;

import velnerel.lib.Network;

/**
 * Downloads the update files (data, banner) listed under strLink into app storage. fState -1 on
 * error, 3 when done; nCurrentDownload of nTotalDownload for the progress bar.
 */
public class NetUpdate extends Network {
	public String strLink = "http://203.0.113.10/Update/";
	boolean bReadList, bHasUpdateContent;
	int nTotalDownload, nCurrentDownload;

	public NetUpdate() {
	}

	public void doNetwork() {
		fState = STATE_ERROR;
		// TODO [network] fetch the file list under strLink and download the new files
	}
}
