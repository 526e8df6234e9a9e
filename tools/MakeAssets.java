// Makes the placeholder assets under src/main/assets/en/ from the lists tools/assets*.txt:
//   java tools/MakeAssets.java            (run from the project root)
// Each image is one solid shape in one colour, with an optional word on it. Lines of assets.txt:
//   <file> <index> <w>x<h> <rrggbb> <shape> [word ...]   image <index> of <file>.msr (or <file> itself if it ends in .png);
//                                                        shape: rect, round, oval, digits (a strip of the 10 digits)
//                                                        words "@<x>,<y> word ..." stand at their top-left points
//   <file> T <text line>                                 a line of the motion table, the last chunk of a motion set (mmr*)
//   snd <id> <seconds> <hz>                              snd/<id>.wav, a plain tone
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Reads every tools/assets*.txt in sorted order as one list of lines and turns each line into a
 * sound, a PNG or part of a chunk file. Sounds and .png images are written at once. Other images
 * are held per file in a map keyed by index, and table lines are gathered per file. After all
 * lines are read, each held file is packed by chunkFile, with its table appended for mmr names.
 */
public class MakeAssets {
	public static void main(String[] a) throws Exception {
		Path out = Paths.get("src/main/assets/en");
		Map<String, TreeMap<Integer, byte[]>> msr = new LinkedHashMap<>();
		Map<String, StringBuilder> tables = new HashMap<>();
		List<String> lines = new ArrayList<>();
		try (DirectoryStream<Path> lists = Files.newDirectoryStream(Paths.get("tools"), "assets*.txt")) {
			// The TreeSet sorts the lists by path, so assets.txt is read before assets2.txt, and a
			// later line with the same file and index replaces the earlier image.
			for (Path l : new TreeSet<Path>(toList(lists))) lines.addAll(Files.readAllLines(l));
		}
		for (String line : lines) {
			String[] f = line.trim().split("\\s+");
			// A blank line splits to one empty field, so it is skipped here along with comment
			// lines.
			if (f.length < 2 || f[0].startsWith("#")) continue;
			if (f[0].equals("snd")) { tone(out.resolve("snd/" + f[1] + ".wav"), Double.parseDouble(f[2]), Double.parseDouble(f[3])); continue; }
			// Everything after the file name and the T is kept with its inner spacing. The file is
			// also registered in msr, so a motion set with no images still gets written.
			if (f[1].equals("T")) { tables.computeIfAbsent(f[0], k -> new StringBuilder()).append(line.trim().substring(f[0].length()).trim().substring(1).trim()).append('\n'); msr.computeIfAbsent(f[0], k -> new TreeMap<>()); continue; }
			String[] wh = f[2].split("x");
			// Fields from the sixth on are rejoined with single spaces, so runs of spaces inside a
			// word collapse.
			String word = f.length > 5 ? String.join(" ", Arrays.copyOfRange(f, 5, f.length)) : null;
			byte[] png = image(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), Integer.parseInt(f[3], 16), f[4], word);
			if (f[0].endsWith(".png")) write(out.resolve(f[0]), png);
			else msr.computeIfAbsent(f[0], k -> new TreeMap<>()).put(Integer.parseInt(f[1]), png);
		}
		for (Map.Entry<String, TreeMap<Integer, byte[]>> e : msr.entrySet()) {
			TreeMap<Integer, byte[]> m = e.getValue();
			// Chunk count is the highest index plus one, so indices 0 and 3 give 4 image chunks.
			int n = m.isEmpty() ? 0 : m.lastKey() + 1;
			List<byte[]> chunks = new ArrayList<>();
			// Missing indices get a 1x1 image with shape none, which draws nothing and leaves a
			// fully transparent pixel.
			for (int i = 0; i < n; i++) chunks.add(m.containsKey(i) ? m.get(i) : image(1, 1, 0, "none", null));
			if (e.getKey().startsWith("mmr")) chunks.add(tables.getOrDefault(e.getKey(), new StringBuilder()).toString().getBytes("UTF-8"));
			write(out.resolve(e.getKey() + ".msr"), chunkFile(chunks));
		}
	}

	static List<Path> toList(DirectoryStream<Path> d) { List<Path> l = new ArrayList<>(); d.forEach(l::add); return l; }

	static byte[] image(int w, int h, int rgb, String shape, String word) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Color c = new Color(rgb), edge = c.darker().darker();
		// Weighted brightness, for example 3366cc gives (51*299+102*587+204*114)/1000 = 98, which
		// is below 128, so the text is white.
		boolean dark = (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000 < 128;
		// Border width is a twentieth of the shorter side and at least 1, so 64x40 gives 2.
		int b = Math.max(1, Math.min(w, h) / 20);
		if (shape.equals("digits")) {
			g.setFont(new Font("DejaVu Sans", Font.BOLD, h * 9 / 10));
			g.setColor(c);
			for (int i = 0; i < 10; i++) centre(g, "" + i, i * w / 10, 0, w / 10, h);
		} else if (!shape.equals("none")) {
			// The first pass fills the full shape in the darker edge colour, and the second insets
			// it by b in the main colour, leaving a border b pixels wide.
			for (int k = 0; k < 2; k++) {
				g.setColor(k == 0 ? edge : c);
				int d = k * b;
				if (shape.equals("oval")) g.fillOval(d, d, w - 2 * d, h - 2 * d);
				else if (shape.equals("round")) g.fillRoundRect(d, d, w - 2 * d, h - 2 * d, Math.min(w, h) / 3, Math.min(w, h) / 3);
				else g.fillRect(d, d, w - 2 * d, h - 2 * d);
			}
		}
		if (word != null && word.startsWith("@")) {
			g.setFont(new Font("DejaVu Sans", Font.BOLD, 20));
			g.setColor(dark ? Color.WHITE : Color.BLACK);
			// "@10,5 HP @10,30 MP" splits into "10,5 HP" and "10,30 MP", and each is then split
			// into x, y and text. The ascent is added so the given y is the top of the text rather
			// than its baseline.
			for (String s : word.substring(1).split(" @")) {
				String[] p = s.split("[, ]", 3);
				g.drawString(p[2], Integer.parseInt(p[0]), Integer.parseInt(p[1]) + g.getFontMetrics().getAscent());
			}
		} else if (word != null) {
			// The size starts at 60% of the height, clamped to 8..40 (h=32 gives 19). It then
			// drops by one until the word fits in 90% of the width or reaches 8.
			int size = Math.max(8, Math.min(h * 6 / 10, 40));
			g.setFont(new Font("DejaVu Sans", Font.BOLD, size));
			while (size > 8 && g.getFontMetrics().stringWidth(word) > w * 9 / 10) g.setFont(new Font("DejaVu Sans", Font.BOLD, --size));
			g.setColor(dark ? Color.WHITE : Color.BLACK);
			centre(g, word, 0, 0, w, h);
		}
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	static void centre(Graphics2D g, String s, int x, int y, int w, int h) {
		FontMetrics fm = g.getFontMetrics();
		g.drawString(s, x + (w - fm.stringWidth(s)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
	}

	// The chunk file that velnerel.lib.MSR reads: count, count+1 absolute offsets (little-endian ints), then the chunks.
	static byte[] chunkFile(List<byte[]> chunks) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The header is the count plus count+1 offsets, so with 3 chunks the first chunk starts at
		// byte 20.
		int off = 4 + 4 * (chunks.size() + 1);
		le(bo, chunks.size());
		for (byte[] c : chunks) { le(bo, off); off += c.length; }
		// The last offset equals the file length, so chunk i spans offsets i to i+1.
		le(bo, off);
		for (byte[] c : chunks) bo.write(c, 0, c.length);
		return bo.toByteArray();
	}

	static void tone(Path p, double sec, double hz) throws IOException {
		// 8 kHz, 8-bit mono, so 0.5 seconds gives 4000 one-byte samples.
		int rate = 8000, n = (int) (rate * sec);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		bo.write("RIFF".getBytes(), 0, 4); le(bo, 36 + n); bo.write("WAVEfmt ".getBytes(), 0, 8);
		// The fmt fields are size 16, PCM 1, one channel, sample rate, byte rate equal to the
		// rate, block align 1 and 8 bits.
		le(bo, 16); le2(bo, 1); le2(bo, 1); le(bo, rate); le(bo, rate); le2(bo, 1); le2(bo, 8);
		bo.write("data".getBytes(), 0, 4); le(bo, n);
		// Unsigned samples centred on 128 with amplitude 60 stay within 68..188.
		for (int i = 0; i < n; i++) bo.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
		write(p, bo.toByteArray());
	}

	/**
	 * Writes the low 16 bits and then the high 16, giving four little-endian bytes.
	 */
	static void le(ByteArrayOutputStream o, int v) { le2(o, v); le2(o, v >>> 16); }
	static void le2(ByteArrayOutputStream o, int v) { o.write(v & 0xff); o.write((v >>> 8) & 0xff); }

	static void write(Path p, byte[] b) throws IOException {
		Files.createDirectories(p.getParent());
		Files.write(p, b);
	}
}
