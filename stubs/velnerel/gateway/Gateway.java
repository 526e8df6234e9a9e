package velnerel.gateway;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import velnerel.game.td_r_google.def;

/**
 * Stands in for the game's gateway server (velnerel.lib.Network, 203.0.113.24:17430) on this
 * machine. start(root) listens on a free port of 127.0.0.1 and points the game at it (system
 * properties gateway.host/gateway.port). It reads the request frames, decrypts the URL and answers
 * each page from what it was sent: ids made, taken or refused; friends; best scores ranked per
 * area; gift codes from root/gifts.txt ("CODE pool amount" a line, pool 2 blocks, 3 skill items,
 * 4 continue items), each usable once; ids already taken from root/users.txt (one a line); update
 * folders under root (path "TD_R\" is root/TD_R/); root/notice.txt. Everything else is kept in
 * memory; urls lists every URL asked.
 */
public class Gateway extends Thread {
	final ServerSocket ss;
	final File root;
	// code -> code, pool, amount
	final Map<String, String[]> gifts = new HashMap<String, String[]>();
	final Set<String> ids = new HashSet<String>(), used = new HashSet<String>();
	final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	// "area id" -> score, wave, life, time
	final Map<String, int[]> scores = new HashMap<String, int[]>();
	public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

	public static Gateway start(File root) throws Exception {
		Gateway g = new Gateway(root);
		System.setProperty("gateway.host", "127.0.0.1");
		System.setProperty("gateway.port", "" + g.ss.getLocalPort());
		g.start();
		return g;
	}

	Gateway(File root) throws Exception {
		this.root = root;
		ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		File f = new File(root, "gifts.txt");
		if (f.exists()) for (String l : Files.readAllLines(f.toPath())) {
			String[] g = l.trim().split("\\s+");
			if (l.trim().length() > 0) gifts.put(g[0], g);
		}
		f = new File(root, "users.txt");
		if (f.exists()) ids.addAll(Files.readAllLines(f.toPath()));
		setDaemon(true);
	}

	public void close() throws Exception {
		ss.close();
	}

	public void run() {
		try {
			while (true) {
				final Socket s = ss.accept();
				new Thread() { public void run() { serve(s); } }.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Frames: 0x85, key, 12 bytes phone id, URL length (2 bytes LE), URL; both fields ciphered with
	 * def.EncryptBuffer.
	 */
	void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			for (byte[] h = new byte[16]; ; ) {
				in.readFully(h);
				byte[] u = new byte[h[14] & 255 | (h[15] & 255) << 8];
				in.readFully(u);
				if (h[0] < 0) def.DecryptBuffer(u, 0, u.length);
				byte[] b = answer(new String(u, "EUC-KR")), f = new byte[4 + b.length];
				f[0] = 1;
				f[1] = h[1];
				f[2] = (byte) b.length;
				f[3] = (byte) (b.length >> 8);
				System.arraycopy(b, 0, f, 4, b.length);
				out.write(f);
			}
		} catch (Exception e) {
		}
		try { s.close(); } catch (Exception e) {}
	}

	static String unhex(String h) throws Exception {
		byte[] b = new byte[h == null ? 0 : h.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return new String(b, "UTF-8");
	}

	int[] score(String key) {
		int[] s = scores.get(key);
		return s == null ? new int[4] : s;
	}

	public synchronized byte[] answer(String url) throws Exception {
		urls.add(url);
		int q = url.indexOf('?');
		Map<String, String> a = new HashMap<String, String>();
		for (String kv : url.substring(q + 1).split("&"))
			a.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		String page = url.substring(url.lastIndexOf('/', q) + 1, q), r = "";
		String uid = unhex(a.get("uid")), fid = unhex(a.get("fid"));
		final String ar = a.get("area") + " ";
		byte[] b = null;
		String path = a.get("path") == null ? "" : a.get("path").replace('\\', '/');
		if (page.equals("TD_CreateID.asp")) {
			r = uid.toLowerCase().contains("admin") ? "IllegalID:admin"
				: !uid.matches("[A-Za-z0-9]{1,8}") ? "DoNotUseID"
				: ids.add(uid) ? "OK" : "AlreadyID";
		} else if (page.equals("ValidateGiftCode.asp")) {
			String[] g = gifts.get(a.get("gCode"));
			r = g == null || !g[1].equals(a.get("gKey")) ? "nothing"
				: used.add(g[0]) ? g[2] : "already";
		} else if (page.equals("TD_Ranking.asp")) {
			String t = a.get("type");
			Set<String> fr = friends.get(uid);
			if (fr == null) friends.put(uid, fr = new TreeSet<String>());
			if (!ids.contains(uid)) r = t.equals("0") ? "NoUser" : "UID_ERROR";
			else if (t.equals("2"))
				r = !ids.contains(fid) ? "UnregisteredFriend"
					: fid.equals(uid) || !fr.add(fid) ? "AlreadyFriend" : "OK";
			else if (t.equals("3")) r = fr.remove(fid) ? "OK" : "NoFriend";
			else {
				if (a.get("score") != null && Integer.parseInt(a.get("score")) > score(ar + uid)[0])
					scores.put(ar + uid, new int[] { Integer.parseInt(a.get("score")),
						Integer.parseInt(a.get("wave")), Integer.parseInt(a.get("life")),
						Integer.parseInt(a.get("time")) });
				List<String> who = new ArrayList<String>();
				if (t.equals("1")) who.addAll(fr);
				else for (String k : scores.keySet())
					if (k.startsWith(ar)) who.add(k.substring(ar.length()));
				if (t.equals("1")) who.add(uid);
				who.sort(new Comparator<String>() {
					public int compare(String x, String y) {
						return score(ar + y)[0] - score(ar + x)[0];
					}
				});
				who.add(0, uid);
				r = "OK";
				for (int i = 0; i < who.size() && i <= 100; i++) {
					int[] s = score(ar + who.get(i));
					r += "\n" + (i > 0 ? i : who.lastIndexOf(uid)) + "|" + who.get(i);
					r += "|" + s[1] + "|" + s[2] + "|" + s[3] + "|" + s[0];
				}
			}
		} else if (page.equals("TD_Update.asp")) {
			File[] fs = new File(root, path).listFiles();
			if (fs != null) Arrays.sort(fs);
			for (int i = 0; fs != null && i < fs.length; i++)
				if (fs[i].isFile()) r += fs[i].getName() + "|" + fs[i].length() + "\n";
		} else if (page.equals("TD_GetFile.asp")) {
			b = Files.readAllBytes(new File(root, path).toPath());
			int o = Integer.parseInt(a.get("ofs"));
			b = Arrays.copyOfRange(b, o, Math.min(b.length, o + 30000));
		} else if (page.equals("TD_Notice.asp") && new File(root, "notice.txt").exists()) {
			b = Files.readAllBytes(new File(root, "notice.txt").toPath());
		} else if (page.equals("PurchaseLog.asp")) r = "OK";
		System.out.println("gateway: " + url + " -> "
			+ (b != null ? b.length + " bytes" : r.replace("\n", " / ")));
		return b != null ? b : r.getBytes("UTF-8");
	}
}
