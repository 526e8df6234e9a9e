package velnerel.game.td_r_google;

import java.io.FileOutputStream;
import java.util.ArrayList;

import velnerel.lib.GameView;
import velnerel.lib.NetPage;

/**
 * Downloads into app storage the files of the gateway folder strLink that are new here (missing,
 * or of another size): the list page gives "name|size" lines, each file comes in parts from its
 * offset. nCurrentDownload of nTotalDownload for the progress bar.
 */
public class NetUpdate extends NetPage {
	public String strLink = "TD_R\\";
	boolean bReadList, bHasUpdateContent;
	int nTotalDownload, nCurrentDownload;

	protected void talk() throws Exception {
		ArrayList<String[]> get = new ArrayList<String[]>();
		for (String s : new String(ask(HOST + "TD_Update.asp?path=" + strLink), "UTF-8").split("\n")) {
			String[] f = s.split("\\|");
			if (f.length == 2 && GameView.mContext.getFileStreamPath(f[0]).length() != Long.parseLong(f[1])) get.add(f);
		}
		nTotalDownload = get.size();
		bHasUpdateContent = nTotalDownload > 0;
		bReadList = true;
		for (String[] f : get) {
			FileOutputStream o = GameView.mContext.openFileOutput(f[0], 0);
			for (int n = 0, len = Integer.parseInt(f[1]); n < len; ) {
				byte[] b = ask(HOST + "TD_GetFile.asp?path=" + strLink + f[0] + "&ofs=" + n);
				if (b.length == 0) throw new Exception("short file");
				o.write(b);
				n += b.length;
			}
			o.close();
			nCurrentDownload++;
		}
	}
}
