package velnerel.game.td_r_google;

import velnerel.lib.MyLanguage;

/**
 * Shared constants and helpers: localized strings, the popup size, and the value protection that
 * keeps counters in memory as multiples of PROTECTION_DATA.
 */
public class def
{
	public static int PROTECT_DATA = 0;
	// Set at start to 36..98 by ToyDefender; it must never be 0 because getProtectData divides by it.
	public static int PROTECTION_DATA = 37;
	public static int nHacking = 0;
	public static int nHacker = 0;
	public static int nHackingCount = 0;

	public static int POPUP_W = 560;
	public static int POPUP_H = 300;

	static String[][] res = { defText.resEN, defText.resKO, defText.resJA, defText.resRU, defText.resCN, defText.resTW };

	public static String getString(int idx)
	{
		return res[MyLanguage.sharedInstance().nLang][idx];
	}

	public static int protectData(int v)
	{
		return v * PROTECTION_DATA;
	}

	public static int getProtectData(int p)
	{
		return p / PROTECTION_DATA;
	}

	/** XOR with a fixed key counted from off, so each call stands alone; the gateway and .mtx files use the same. */
	public static void EncryptBuffer(byte[] b, int off, int len)
	{
		for (int i = 0; i < len; i++) b[off + i] ^= "Velnerel-TD-R".charAt(i % 13) + i / 13;
	}

	public static void DecryptBuffer(byte[] b, int off, int len)
	{
		EncryptBuffer(b, off, len);
	}

	/** Uppercase hex of the UTF-8 bytes, e.g. "ab" gives "6162". */
	public static String HexEncode(String s)
	{
		String r = "";
		for (byte c : s.getBytes(java.nio.charset.Charset.forName("UTF-8"))) r += String.format("%02X", c & 255);
		return r;
	}
}
