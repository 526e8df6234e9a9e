package velnerel.game.td_r_google;

import java.io.ByteArrayOutputStream;

import velnerel.lib.NetPage;

/**
 * Notice download: Common shows recvBuf's text once nOnlyOne is 3 (2 means finished without one).
 * TD starts one when the game starts.
 */
public class NetNotice extends NetPage {
	int nOnlyOne;
	ByteArrayOutputStream recvBuf = new ByteArrayOutputStream();

	protected void talk() throws Exception {
		recvBuf.write(ask(HOST + "TD_Notice.asp"));
		nOnlyOne = recvBuf.size() > 0 ? 3 : 2;
	}
}
