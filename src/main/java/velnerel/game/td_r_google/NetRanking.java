package velnerel.game.td_r_google;

import velnerel.lib.NetPage;

/**
 * Ranking and friends request. kind 0: global list (and the player's best score sent), 1: friend
 * list, 2: add strFriend, 3: delete strFriend. The answer is a status line ("OK", "NoUser", ...)
 * then rows "rank|id|wave|life|time|score"; pRankData[0] is the player's own row, kept protected.
 */
public class NetRanking extends NetPage {
	String strResult = "";
	String strFriend;
	RANKDATA[] pRankData;
	String strURL;

	void prepare(String netID, RANKDATA my, int kind, int area) {
		strURL = HOST + "TD_Ranking.asp?type=" + kind + "&uid=" + def.HexEncode(netID) + "&area=" + area;
		if (my != null) strURL += "&score=" + def.getProtectData(my.maxScore) + "&wave=" + def.getProtectData(my.wave)
				+ "&life=" + def.getProtectData(my.life) + "&time=" + def.getProtectData(my.time);
	}

	protected void talk() throws Exception {
		String[] l = new String(ask(strFriend == null ? strURL : strURL + "&fid=" + def.HexEncode(strFriend)), "UTF-8").split("\n");
		strResult = l[0];
		pRankData = new RANKDATA[Math.max(1, l.length - 1)];
		for (int i = 0; i < pRankData.length; i++) {
			RANKDATA r = pRankData[i] = new RANKDATA();
			if (i + 1 < l.length) {
				String[] f = l[i + 1].split("\\|");
				r.id = f[1];
				r.nRank = p(f[0]);
				r.wave = p(f[2]);
				r.life = p(f[3]);
				r.time = p(f[4]);
				r.maxScore = p(f[5]);
			}
		}
	}

	static int p(String s) {
		return def.protectData(Integer.parseInt(s));
	}
}
