package velnerel.lib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scene-structured text: dialogs, tables, wave lists, map and motion data.
 *
 * Format (UTF-8, "\n" or "\r\n" line ends, an optional BOM):
 *   #<scene> <arg0> <arg1> ...   starts scene <scene>; the integer args are separated by spaces
 *                                and/or commas, e.g. "#100 10,0,0,0" or "#0 1 100 10 1 0".
 *   any other line               a text line of the current scene, kept verbatim.
 *   # followed by anything but a digit or '-' is a comment, e.g. "# wave 1". Lines before the
 *   first scene are ignored, and trailing empty lines of a scene are dropped.
 * Example:
 *   #3 50
 *   First blood
 *   Defeat the first monster.
 *
 * read(0,n) loads localized text "text<n>.txt" and read(1,n) game data "data<n>.txt", both from
 * assets/<lang>/ with fallback assets/en/ (MSR.getInputStream).
 * A missing scene or argument reads as 0 args and "" text.
 */
public class TextFile
{
	HashMap<Integer, String[]> scenes = new HashMap<Integer, String[]>();
	String[] cur = new String[0];	// [0] = args, then the text lines
	int[] nArgs = new int[0];
	int nLine;

	public boolean read(int kind, int no)
	{
		try {
			InputStream is = MSR.getInputStream((kind == 0 ? "text" : "data") + no + ".txt");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = is.read(b)) > 0; ) bo.write(b, 0, n);
			is.close();
			setText(bo.toByteArray());
			return true;
		} catch (Exception e) {
			setText(new byte[0]);
			return false;
		}
	}

	/** The flag is unused; both overloads parse UTF-8 text. */
	public void setText(byte[] data, boolean b)
	{
		setText(data);
	}

	public void setText(byte[] data)
	{
		scenes.clear();
		readScene(-1);
		String s = new String(data, java.nio.charset.Charset.forName("UTF-8"));
		if (s.startsWith("\uFEFF")) s = s.substring(1);
		ArrayList<String> a = null;
		for (String l : s.split("\r?\n", -1)) {
			if (l.startsWith("#")) {
				char c = l.length() > 1 ? l.charAt(1) : ' ';
				if (c != '-' && (c < '0' || c > '9')) continue;
				put(a);
				a = new ArrayList<String>();
				a.add(l.substring(1).trim());
			}
			else if (a != null) a.add(l);
		}
		put(a);
	}

	void put(ArrayList<String> a)
	{
		if (a == null) return;
		while (a.size() > 1 && a.get(a.size()-1).trim().length() == 0) a.remove(a.size()-1);
		String[] t = a.get(0).split("[\\s,]+", 2);
		try {
			a.set(0, t.length > 1 ? t[1] : "");
			scenes.put(Integer.parseInt(t[0]), a.toArray(new String[a.size()]));
		} catch (Exception e) {}
	}

	/** Selects a scene and rewinds its lines; false (and no args, no lines) if it is missing. */
	public boolean readScene(int id)
	{
		String[] s = scenes.get(id);
		cur = s != null ? s : new String[] { "" };
		String[] t = cur[0].trim().split("[\\s,]+");
		nArgs = new int[cur[0].trim().length() == 0 ? 0 : t.length];
		for (int i = 0; i < nArgs.length; i++) {
			try { nArgs[i] = Integer.parseInt(t[i]); } catch (Exception e) {}
		}
		nLine = 1;
		return s != null;
	}

	public int getIntArg(int i)
	{
		return i < nArgs.length ? nArgs[i] : 0;
	}

	public int getArgCount()
	{
		return nArgs.length;
	}

	/** The next text line of the scene, "" past its end. */
	public String readNextLine()
	{
		return nLine < cur.length ? cur[nLine++] : "";
	}

	/** The lines after the read position, joined with "\n"; moves to the end of the scene. */
	public String readWholeSceneText()
	{
		StringBuilder sb = new StringBuilder();
		for (int s = nLine; nLine < cur.length; nLine++) sb.append(nLine > s ? "\n" : "").append(cur[nLine]);
		return sb.toString();
	}
}
