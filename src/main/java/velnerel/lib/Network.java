/*
 * Holds one TCP connection to a game server, plus the byte helpers used to build and read its
 * messages. The constructor reads the phone number (or a fallback id) and records whether Wi-Fi is
 * on, which OnDestroy restores. isWiFiEnabled sets the static flag that connect reads to choose
 * Wi-Fi or mobile data before it opens the socket and its streams. Integers go in little-endian
 * order and strings as fixed-width EUC-KR fields.
 */
package velnerel.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class Network {
	public static final boolean SERVER_TEST = false;
	
	public final static int STATE_ERROR = -1;
	public final static int STATE_DISCONNECTD = 0;
	public final static int STATE_CONNECTED = 1;
	public final static int STATE_WAIT_FOR_DATA = 2;
	public final static int STATE_END_OF_DATA = 3;

	public final static byte ENCRYPTED = (byte) 128;

	public final static byte CMD_REQ_URL = (byte) 1;
	public final static byte CMD_REQ_CHARGE = (byte) 2;
	public final static byte CMD_REQ_EURL = (byte) 5;

	public final static byte CMD_REQ_NOOP = (byte) 126;
	public final static byte CMD_NOOP = (byte) 127;

	public static final boolean bLocal = false;
	public static final boolean bTestGateway = false;

	protected boolean bDefaultWifi;
	public int fState;

	public String GW_URL, MCID;
	public int SKVM_PORT;

	Socket connServer;
	private boolean bDirect = true;
	protected boolean bConnect = false;

	String rtnURL;
	int rtnPort;

	boolean bWait4Data = false;
	public String strPhone = "";
	public String str10Phone = "";
	String stateMsg;
	public String[] strError = new String[2];

	// The system properties gateway.host/gateway.port point it elsewhere (tests: a local stand-in).
	String GameServerIP = System.getProperty("gateway.host", "203.0.113.24");
	int GameServerPort = Integer.getInteger("gateway.port", 17430);

	public DataInputStream dis;
	public DataOutputStream dos;

	private long tTimeout = 0;

	static WifiManager WifiMgr;

	protected byte cKey = 0;

	/**
	 * Prefers the SIM line number, trimmed, with "+82" replaced by "0". Numbers longer than 10
	 * characters get a 10-character form in str10Phone: "01012345678" has '1' at index 3 and loses
	 * its first digit, while "01101234567" has '0' there and loses that digit, giving
	 * "0111234567". Without a number it falls back to RMS.getUUID(true), and to "NoMin" if that
	 * throws.
	 */
	public String getPhoneNumber() {
		TelephonyManager mgr = (TelephonyManager) GameView.mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		strPhone = mgr.getLine1Number();

		if (strPhone != null && strPhone.length() >= 1) {
			strPhone = strPhone.trim();
			if (strPhone.indexOf("+82") == 0)
				strPhone = strPhone.replace("+82", "0");
			if (strPhone != null && strPhone.length() > 10) {
				if (strPhone.charAt(3) == '0') {
					str10Phone = strPhone.substring(0, 3)
							+ strPhone.substring(4);
				} else {
					str10Phone = strPhone.substring(1);
				}

			} else {
				str10Phone = strPhone;
			}
			return strPhone;
		} else
			try {
				strPhone = RMS.getUUID(true);
				str10Phone = strPhone;
				return strPhone;
			} catch (Exception e) {
			}
		strPhone = "NoMin";
		str10Phone = "NoMin";
		return strPhone;
	}

	/**
	 * Needs GameView.mContext to be set. The WifiManager is cached in a static field shared by all
	 * instances.
	 */
	public Network() {
		getPhoneNumber();

		if (WifiMgr == null)
			WifiMgr = (WifiManager) GameView.mContext
					.getSystemService(Context.WIFI_SERVICE);
		OnStart();
	}

	static boolean bWifiEnable = true;

	/**
	 * True when the Wi-Fi network type exists and is reported available, whether or not it is the
	 * active network; isWiFiConnected checks the active network instead.
	 */
	public static boolean isWiFiAccessable() {
		ConnectivityManager net = (ConnectivityManager) GameView.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
			NetworkInfo info = net
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((info != null) && (info.isAvailable())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWiFiConnected() {
	    	ConnectivityManager net = (ConnectivityManager)GameView.mContext.getSystemService( Context.CONNECTIVITY_SERVICE);
	    	
	    	NetworkInfo activeNetInfo = net.getActiveNetworkInfo();
	    	if( activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI )
	    		return true;
	    	return false;		
	}
	/**
	 * Also stores the result in bWifiEnable, which connect reads. The flag starts true, so connect
	 * takes the Wi-Fi path if this was never called.
	 */
	public static boolean isWiFiEnabled() {
		ConnectivityManager net = (ConnectivityManager) GameView.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
			NetworkInfo info = net
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((info != null) && (info.isAvailable())) {
				if (WifiMgr == null)
					WifiMgr = (WifiManager) GameView.mContext
							.getSystemService(Context.WIFI_SERVICE);
				bWifiEnable = WifiMgr.isWifiEnabled();
			} else {
				bWifiEnable = false;
			}
		} else {
			bWifiEnable = false;
		}
		return bWifiEnable;
	}

	public boolean isDirectConnection() {
		return bDirect;
	}

	void setServerInfo(String ip, int port) {
		GameServerIP = ip;
		GameServerPort = port;
	}

	/**
	 * A null ip keeps the current server, and in both cases the wait flag is cleared.
	 */
	protected void initComm(String ip, int port) {
		if (ip != null)
			setServerInfo(ip, port);

		bWait4Data = false;
	}

	/**
	 * Throws a bare Exception before any socket is made when the chosen network type is missing or
	 * unavailable. bConnect becomes true only once the socket and both streams exist.
	 */
	protected void connect() throws Exception {
		bConnect = false;


		if (bWifiEnable == true) {
			ConnectivityManager net = (ConnectivityManager) GameView.mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			stateMsg = "WiFi\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.";
			if (ConnectivityManager
					.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
				NetworkInfo info = net
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((info != null) && (info.isAvailable())) {

					net.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
				} else
					throw new Exception();
			} else
				throw new Exception();
		} else {
			ConnectivityManager net = (ConnectivityManager) GameView.mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			stateMsg = "3G\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.";
			if (ConnectivityManager
					.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
				NetworkInfo info = net
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if ((info != null) && (info.isAvailable())) {
				} else
					throw new Exception();
			} else
				throw new Exception();
		}
		connServer = new Socket(GameServerIP, GameServerPort);
		dis = new DataInputStream(connServer.getInputStream());
		dos = new DataOutputStream(connServer.getOutputStream());
		bConnect = true;
	}

	public void OnStart() {
		bDefaultWifi = WifiMgr.isWifiEnabled();
	}

	public void OnDestroy() {
		WifiMgr.setWifiEnabled(bDefaultWifi);
	}

	public void disconnect() {
		bConnect = false;
		try {
			if (dos != null)
				dos.close();
			if (dis != null)
				dis.close();
			if (connServer != null)
				connServer.close();
		} catch (Exception e) {
		}
		dis = null;
		dos = null;
		connServer = null;
		bWait4Data = false;
	}

	public void setTimeout() {
		tTimeout = System.currentTimeMillis() + 30000;
	}

	public boolean isTimeout() {
		if (System.currentTimeMillis() > tTimeout)
			return true;
		return false;
	}

	/**
	 * Loops because one read may return fewer bytes than asked. It fills the whole buffer, or
	 * throws EOFException if the stream ends first.
	 */
	void read(byte[] buffer) throws Exception {
		int byteReceived = 0;
		do {
			int reads = dis.read(buffer, byteReceived, buffer.length
					- byteReceived);
			if (reads == -1)
				throw new EOFException();
			byteReceived += reads;
		} while (byteReceived < buffer.length);
	}

	protected void read(byte[] buffer, int pos, int len) throws Exception {
		int byteReceived = 0;
		do {
			int reads = dis.read(buffer, pos + byteReceived, len - byteReceived);
			if (reads == -1)
				throw new EOFException();
			byteReceived += reads;
		} while (byteReceived < len);
	}

	void write(byte[] buffer) throws Exception {
		dos.write(buffer);
		dos.flush();
	}

	/**
	 * Measures the string without splitting a two-byte character: a byte with the high bit set
	 * skips its partner byte, and a zero byte ends the string. Example: 41 B0 A1 00 stops with i =
	 * 3. A lead byte in the last position pushes i one past nLimit, which the min corrects.
	 */
	public String getSafeString(byte[] buffer, int offset, int nLimit) {
		int i = 0;
		for (; i < nLimit; i++)
			if (buffer[i + offset] < 0)
				i++;
			else if (buffer[i + offset] == 0)
				break;

		String s = "";
		try {
			s = new String(buffer, offset, Math.min(i, nLimit), "euc-kr").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Decodes all nLimit bytes, padding included; trim then removes the trailing zeros because
	 * they sort below the space character.
	 */
	public String getString(byte[] buffer, int offset, int nLimit) {
		String s = "";
		try {
			s = new String(buffer, offset, nLimit, "euc-kr").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * Little-endian, with the byte at offset the lowest, matching makeInt.
	 */
	public int getInt(byte[] buffer, int offset) {
		int nW = 0;
		nW |= (buffer[offset + 3] & 255) << 24;
		nW |= (buffer[offset + 2] & 255) << 16;
		nW |= (buffer[offset + 1] & 255) << 8;
		nW |= (buffer[offset] & 255) << 0;
		return nW;
	}

	/**
	 * Each |= narrows the result back to short, so 0x8000 and above come out negative.
	 */
	public short getShort(byte[] buffer, int offset) {
		short nW = 0;
		nW |= (buffer[offset + 1] & 255) << 8;
		nW |= (buffer[offset] & 255) << 0;
		return nW;
	}

	/**
	 * Zero-fills the whole field first, so a short or empty string leaves zero padding that
	 * getString trims.
	 */
	public void makeString(byte[] buffer, int offset, int nLimit, String strSrc) {
		for (int i = 0; i < nLimit; i++)
			buffer[offset + i] = 0;

		if (strSrc == null || strSrc.length() <= 0)
			return;
		// Encodes as EUC-KR, as getString and getSafeString decode. Longer strings are cut at nLimit
		// bytes with no terminator.
		byte[] strbuf = strSrc.getBytes(java.nio.charset.Charset.forName("euc-kr"));
		System.arraycopy(strbuf, 0, buffer, offset, Math.min(nLimit,
				strbuf.length));
	}

	public void makeInt(byte[] buffer, int offset, int n) {
		buffer[offset + 0] = (byte) (n & 255);
		buffer[offset + 1] = (byte) (n >> 8 & 255);
		buffer[offset + 2] = (byte) (n >> 16 & 255);
		buffer[offset + 3] = (byte) (n >> 24 & 255);
	}

	public void makeShort(byte[] buffer, int offset, int n) {
		buffer[offset + 0] = (byte) (n & 255);
		buffer[offset + 1] = (byte) (n >> 8 & 255);
	}

}
