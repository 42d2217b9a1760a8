/*
 * Reads a whitespace-separated text file whose first three data lines hold verse counts per sura,
 * cüz start positions and page start positions, then writes an Android resource XML file of lookup
 * arrays. The counts become prefix sums, baslar uses them to turn each "sura:verse" start into a
 * global verse index, and one pass then gives every verse its cüz, page and sura. isim builds the
 * verse key used in array names and items.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

// Writes the Quran array resources (ayetsayilari, sayfaN, cuzN, aNAME) from hafs.txt.
// Usage: java tools/QuranArrays.java src/main/quran/hafs.txt OUT/values/quran.xml
public class QuranArrays {

	public static void main(String[] args) throws IOException {
		List<String[]> satirlar = new ArrayList<String[]>();
		for (String s : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
			// Blank lines and lines starting with # are skipped, so the first three remaining
			// lines must be counts, cüz starts and page starts, in that order.
			if (!s.isBlank() && !s.startsWith("#")) satirlar.add(s.trim().split("\\s+"));
		}
		String[] sayilar = satirlar.get(0);
		int[] ilk = new int[sayilar.length + 1];
		// ilk[i] is the global index of sura i's first verse; e.g. counts 7 and 286 give ilk = {0,
		// 7, 293}, and the last entry is the total n.
		for (int i = 0; i < sayilar.length; i++) ilk[i + 1] = ilk[i] + Integer.parseInt(sayilar[i]);
		int n = ilk[sayilar.length];
		int[] cuzlar = baslar(satirlar.get(1), ilk, n), sayfalar = baslar(satirlar.get(2), ilk, n);

		int[] cuz = new int[n], sayfa = new int[n], sure = new int[n];
		// The three cursors only move forward, so each start list must ascend; the sentinel n that
		// baslar appends stops each while loop before it runs past the end.
		for (int g = 0, c = 0, p = 0, s = 0; g < n; g++) {
			while (cuzlar[c + 1] <= g) c++;
			while (sayfalar[p + 1] <= g) p++;
			while (ilk[s + 1] <= g) s++;
			cuz[g] = c; sayfa[g] = p; sure[g] = s;
		}
		// Four cüz begin inside a page; each page goes whole to the cüz of its middle verse (most of its verses).
		int[] sayfaCuz = new int[sayfalar.length - 1];
		// E.g. a page with starts 10 and 20 covers verses 10 to 19, so verse 15 decides its cüz.
		for (int p = 0; p < sayfaCuz.length; p++) sayfaCuz[p] = cuz[(sayfalar[p] + sayfalar[p + 1]) / 2];

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		sb.append("<integer-array name=\"ayetsayilari\">");
		for (String s : sayilar) item(sb, s);
		sb.append("</integer-array>\n");
		for (int p = 0; p + 1 < sayfalar.length; p++) {
			sb.append("<string-array name=\"sayfa").append(p).append("\">");
			for (int g = sayfalar[p]; g < sayfalar[p + 1]; g++) item(sb, isim(g, sure, ilk));
			sb.append("</string-array>\n");
		}
		for (int c = 0; c + 1 < cuzlar.length; c++) {
			sb.append("<string-array name=\"cuz").append(c + 1).append("\">");
			for (int p = 0; p < sayfaCuz.length; p++) if (sayfaCuz[p] == c) item(sb, "" + (p + 1));
			sb.append("</string-array>\n");
		}
		for (int g = 0; g < n; g++) {
			sb.append("<integer-array name=\"a").append(isim(g, sure, ilk)).append("\">");
			// Items are cüz (1-based), page index (0-based, as in the sayfa names), sura (1-based)
			// and verse within its sura (1-based).
			item(sb, "" + (sayfaCuz[sayfa[g]] + 1));
			item(sb, "" + sayfa[g]);
			item(sb, "" + (sure[g] + 1));
			item(sb, "" + (g - ilk[sure[g]] + 1));
			sb.append("</integer-array>\n");
		}
		sb.append("</resources>\n");

		Path cikis = Path.of(args[1]);
		if (cikis.getParent() != null) Files.createDirectories(cikis.getParent());
		Files.writeString(cikis, sb, StandardCharsets.UTF_8);
	}

	// "sura:verse" starts to verse indexes, with n appended as the end.
	private static int[] baslar(String[] ayetler, int[] ilk, int n) {
		int[] donen = new int[ayetler.length + 1];
		for (int i = 0; i < ayetler.length; i++) {
			String[] sv = ayetler[i].split(":");
			// E.g. with ilk = {0, 7, ...}, "2:1" gives 7 + 1 - 1 = 7.
			donen[i] = ilk[Integer.parseInt(sv[0]) - 1] + Integer.parseInt(sv[1]) - 1;
		}
		donen[ayetler.length] = n;
		return donen;
	}

	private static String isim(int g, int[] sure, int[] ilk) {
		// Sura number followed by the verse number padded to three digits, e.g. sura 2 verse 5
		// gives "2005".
		return (sure[g] + 1) + String.format("%03d", g - ilk[sure[g]] + 1);
	}

	private static void item(StringBuilder sb, String s) {
		sb.append("<item>").append(s).append("</item>");
	}
}
