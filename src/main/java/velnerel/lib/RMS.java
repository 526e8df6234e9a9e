package velnerel.lib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import android.content.Context;

/**
 * Small binary save records, one private app file per record name (Context.openFileInput/Output).
 * Values are big-endian (DataOutputStream); a string field is len bytes of UTF-8 padded with 0.
 * Reads past the end give 0/false and never throw.
 */
public class RMS
{
	/** Per-install key written to "<area>.key" for purchased areas. */
	public byte[] _k;
	static String strUUID;
	DataInputStream in;
	DataOutputStream out;

	public RMS()
	{
		try { _k = getUUID(true).getBytes(); } catch (Exception e) { _k = "velnerel".getBytes(); }
	}

	/** An install ID of 12 hex characters, kept in the private file "TD.uid"; made there if bCreate. */
	public static String getUUID(boolean bCreate) throws Exception
	{
		if (strUUID == null) {
			try {
				DataInputStream d = new DataInputStream(GameView.mContext.openFileInput("TD.uid"));
				strUUID = d.readUTF();
				d.close();
			} catch (Exception e) {
				if (!bCreate) throw e;
				String s = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
				DataOutputStream d = new DataOutputStream(GameView.mContext.openFileOutput("TD.uid", Context.MODE_PRIVATE));
				d.writeUTF(s);
				d.close();
				strUUID = s;
			}
		}
		return strUUID;
	}

	public static boolean isExit(String name)
	{
		return GameView.mContext.getFileStreamPath(name).exists();
	}

	public static boolean delete(String name)
	{
		return GameView.mContext.deleteFile(name);
	}

	/** Opens record name for reading (false if it does not exist) or for writing (replaces it). */
	public boolean open(String name, boolean bWrite)
	{
		close();
		try {
			if (bWrite) out = new DataOutputStream(new BufferedOutputStream(GameView.mContext.openFileOutput(name, Context.MODE_PRIVATE)));
			else in = new DataInputStream(new BufferedInputStream(GameView.mContext.openFileInput(name)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void close()
	{
		try { if (in != null) in.close(); } catch (Exception e) {}
		try { if (out != null) out.close(); } catch (Exception e) {}
		in = null;
		out = null;
	}

	public boolean eof()
	{
		try { return in.available() <= 0; } catch (Exception e) { return true; }
	}

	public int readInt()
	{
		try { return in.readInt(); } catch (Exception e) { return 0; }
	}

	public boolean readBool()
	{
		try { return in.readBoolean(); } catch (Exception e) { return false; }
	}

	public void readByteArray(byte[] buf)
	{
		try { in.readFully(buf); } catch (Exception e) {}
	}

	public String readString(int len)
	{
		byte[] b = new byte[len];
		readByteArray(b);
		int n = 0;
		while (n < len && b[n] != 0) n++;
		return new String(b, 0, n, Charset.forName("UTF-8"));
	}

	public void writeInt(int v)
	{
		try { out.writeInt(v); } catch (Exception e) {}
	}

	public void writeBool(boolean v)
	{
		try { out.writeBoolean(v); } catch (Exception e) {}
	}

	public void writeByteArray(byte[] buf)
	{
		try { out.write(buf); } catch (Exception e) {}
	}

	public void writeString(String s, int len)
	{
		byte[] b = new byte[len];
		byte[] t = s.getBytes(Charset.forName("UTF-8"));
		System.arraycopy(t, 0, b, 0, Math.min(len, t.length));
		writeByteArray(b);
	}
}
