package velnerel.lib;

import velnerel.game.td_r_google.def;

/**
 * A talk with the game's gateway on one connection: doNetwork runs talk() on its own thread, and
 * ask(url) sends one request frame (the phone id and the URL encrypted) and returns the answer's
 * body. fState is 3 when talk() ends and -1 on any error or after 30 s without an answer.
 */
public abstract class NetPage extends Network implements Runnable {
	public static final String HOST = "http://203.0.113.10/ToyDefender/";

	public void doNetwork() {
		isWiFiEnabled();
		new Thread(this).start();
	}

	public void run() {
		try {
			connect();
			connServer.setSoTimeout(30000);
			talk();
			fState = STATE_END_OF_DATA;
		} catch (Exception e) {
			fState = STATE_ERROR;
		}
		disconnect();
		OnDestroy();
	}

	protected abstract void talk() throws Exception;

	protected byte[] ask(String url) throws Exception {
		byte[] u = (url + (url.indexOf('?') < 0 ? "?" : "&") + "pNum=" + strPhone).getBytes("euc-kr"), p = strPhone.getBytes(), b = new byte[16 + u.length];
		b[0] = ENCRYPTED | CMD_REQ_EURL;
		b[1] = ++cKey;
		System.arraycopy(p, 0, b, 2, Math.min(12, p.length));
		makeShort(b, 14, u.length);
		System.arraycopy(u, 0, b, 16, u.length);
		def.EncryptBuffer(b, 2, 12);
		def.EncryptBuffer(b, 16, u.length);
		write(b);
		read(b = new byte[4]);
		if (b[0] != CMD_REQ_URL || b[1] != cKey) throw new Exception("bad answer");
		read(b = new byte[getShort(b, 2) & 0xFFFF]);
		return b;
	}
}
