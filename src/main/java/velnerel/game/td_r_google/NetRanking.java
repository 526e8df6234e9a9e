package velnerel.game.td_r_google;

import velnerel.lib.Network;

/**
 * Ranking and friends request. kind 0: global list (and the player's score sent), 1: friend list,
 * 2: add strFriend, 3: delete strFriend. pRankData[0] is the player's own row.
 */
public class NetRanking extends Network {
	String strResult = "";
	String strFriend;
	RANKDATA[] pRankData;

	public NetRanking() {
	}

	void prepare(String netID, RANKDATA myScore, int kind, int area) {
		// TODO [network] build the request of kind for netID (myScore may be null) and area
	}

	public void doNetwork() {
		fState = STATE_ERROR;
		// TODO [network] send the request, fill strResult and pRankData
	}
}
