package velnerel.game.td_r_google;

import java.io.ByteArrayOutputStream;

import velnerel.lib.Network;

/**
 * Notice download: Common shows recvBuf's text once nOnlyOne is 3 (2 means finished without one).
 */
public class NetNotice extends Network {
	int nOnlyOne;
	ByteArrayOutputStream recvBuf;
}
