// Stand-in for the app's online services (SOAP .asmx methods and plain files), whose servers can't be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer implements HttpHandler {

	private static final String KITAP_URL = "http://books.example/kitap/";
	private static final DateTimeFormatter GUN_SAAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter TR_SAAT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
	private static final DateTimeFormatter TR_GUN = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final int MAKS_HATIM = 3;
	private static final int GOREV_GUN = 7;

	private static boolean started;
	private static File data;
	private static List<String[]> sehirler;
	private static int[] ayetler;
	private static final List<Hatim> hatimler = new ArrayList<Hatim>();
	private static final Random rnd = new Random();

	static class Hatim {
		int id, no;
		boolean cevsen;
		String baslama, aciklama, diger, kisi, oturum;
		List<Parca> parcalar = new ArrayList<Parca>();
	}

	static class Parca {
		String tur, kisi;
		int no;
		LocalDate alim;
		boolean okundu;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in running on " + System.getProperty("standin.host", "127.0.0.1"));
		Thread.currentThread().join();
	}

	/** Binds port 80 and, with standin.keystore set, 443; a port already in use counts as running. */
	public static synchronized void start() {
		if (started)
			return;
		try {
			String host = System.getProperty("standin.host", "127.0.0.1");
			data = new File(System.getProperty("standin.data", "stubs/data"));
			sehirler = new ArrayList<String[]>();
			for (String s : satirlar("sehirler.txt"))
				sehirler.add(s.split("\\|"));
			// the verse counts the app's Quran data is built from (first line after its comment)
			ayetler = Arrays.stream(satirlar("../../src/main/quran/hafs.txt").get(0).trim().split("\\s+")).mapToInt(Integer::parseInt).toArray();
			StandInServer h = new StandInServer();
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress(host, 80), 0);
				s.createContext("/", h);
				s.start();
			} catch (BindException e) {
			}
			String ks = System.getProperty("standin.keystore");
			if (ks != null) {
				try {
					HttpsServer s = HttpsServer.create(new InetSocketAddress(host, 443), 0);
					s.setHttpsConfigurator(new HttpsConfigurator(ssl(ks)));
					s.createContext("/", h);
					s.start();
				} catch (BindException e) {
				}
			}
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	private static SSLContext ssl(String ks) throws Exception {
		char[] pw = "standin".toCharArray();
		KeyStore k = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(ks)) {
			k.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(k, pw);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	private static List<String> satirlar(String ad) throws IOException {
		List<String> l = new ArrayList<String>();
		for (String s : Files.readAllLines(new File(data, ad).toPath(), StandardCharsets.UTF_8))
			if (s.trim().length() > 0 && !s.startsWith("#"))
				l.add(s);
		return l;
	}

	public void handle(HttpExchange x) throws IOException {
		int kod = 200;
		String tip = "text/xml; charset=utf-8";
		byte[] cevap;
		try {
			synchronized (StandInServer.class) {
				if ("POST".equals(x.getRequestMethod())) {
					cevap = soap(x).getBytes(StandardCharsets.UTF_8);
				} else {
					String p = x.getRequestURI().getPath();
					tip = p.endsWith(".gif") ? "image/gif" : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".png") ? "image/png"
							: p.endsWith(".zip") ? "application/zip" : tip;
					cevap = dosya(p);
					if (cevap == null) {
						kod = 404;
						cevap = "not found".getBytes(StandardCharsets.UTF_8);
						tip = "text/plain";
					}
				}
			}
		} catch (Exception e) {
			kod = 500;
			cevap = zarf("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e))
					+ "</faultstring></soap:Fault>").getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", tip);
		x.sendResponseHeaders(kod, cevap.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(cevap);
		}
	}

	private static String zarf(String govde) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ govde + "</soap:Body></soap:Envelope>";
	}

	private static String soap(HttpExchange x) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = (Element) f.newDocumentBuilder().parse(x.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0);
		Element m = ilkEleman(body.getFirstChild());
		Map<String, String> p = new HashMap<String, String>();
		for (Element c = ilkEleman(m.getFirstChild()); c != null; c = ilkEleman(c.getNextSibling()))
			p.put(c.getLocalName(), c.getTextContent());
		String ad = m.getLocalName();
		String ns = m.getNamespaceURI() == null ? "" : m.getNamespaceURI();
		return zarf("<" + ad + "Response xmlns=\"" + esc(ns) + "\"><" + ad + "Result>" + cagir(ad, p) + "</" + ad + "Result></" + ad
				+ "Response>");
	}

	private static Element ilkEleman(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static String cagir(String ad, Map<String, String> p) throws IOException {
		switch (ad) {
		case "sessionId":
			return "" + (10 + rnd.nextInt(9990)) + (2 + rnd.nextInt(8));
		case "UlkeleriGetir": {
			LinkedHashSet<String> u = new LinkedHashSet<String>();
			for (String[] s : sehirler)
				u.add(s[0]);
			StringBuilder b = new StringBuilder();
			for (String s : u)
				b.append("<Ulke>").append(el("Adi", s)).append("</Ulke>");
			return b.toString();
		}
		case "SehirleriGetir": {
			StringBuilder b = new StringBuilder();
			for (String[] s : sehirler)
				if (s[0].equals(p.get("ulke")))
					b.append("<Sehir>").append(el("Adi", s[1])).append(el("Enlem", s[2])).append(el("Boylam", s[3]))
							.append(el("SaatDilimi", s[4])).append("</Sehir>");
			return b.toString();
		}
		case "VakitleriGetir":
			for (String[] s : sehirler)
				if (s[0].equals(p.get("ulke")) && s[1].equals(p.get("sehir")))
					return vakitler(Double.parseDouble(s[2]), Double.parseDouble(s[3]), ZoneId.of(s[4]));
			return "";
		case "HatimListesi":
			return liste(false);
		case "CevsenHatimListesi":
			return liste(true);
		case "HatimBaslat":
			return baslat(p, false);
		case "CevsenHatimBaslat":
			return baslat(p, true);
		case "HatimDurumu": {
			Hatim h = hatim(p);
			String tur = p.get("BolumTuru");
			StringBuilder b = new StringBuilder();
			if (h != null && tur != null)
				for (int n : bolumler(tur))
					if (gecerli(h, tur, n) && parca(h, tur, n) == null)
						b.append(el("int", "" + n));
			return b.toString();
		}
		case "HatimGorevAl": {
			Hatim h = hatim(p);
			String tur = p.get("BolumTuru");
			int n = Integer.parseInt(p.get("BolumNo").trim());
			if (h == null || !gecerli(h, tur, n) || parca(h, tur, n) != null || bos(p.get("identifier")))
				return "0";
			Parca pa = new Parca();
			pa.tur = tur;
			pa.no = n;
			pa.kisi = p.get("identifier");
			pa.alim = LocalDate.now();
			h.parcalar.add(pa);
			return "1";
		}
		case "HatimOkundu":
		case "HatimVazgec": {
			Hatim h = hatim(p);
			Parca pa = h == null ? null : parca(h, p.get("BolumTuru"), Integer.parseInt(p.get("BolumNo").trim()));
			if (pa == null || pa.okundu || !pa.kisi.equals(p.get("identifier")))
				return "0";
			if (ad.equals("HatimOkundu"))
				pa.okundu = true;
			else
				h.parcalar.remove(pa);
			return "1";
		}
		case "HatimGorevlerim": {
			StringBuilder b = new StringBuilder("<diffgram><NewDataSet>");
			for (Hatim h : hatimler)
				for (Parca pa : h.parcalar)
					if (!pa.okundu && pa.kisi.equals(p.get("identifier")))
						b.append("<Gorev>").append(el("Turu", pa.tur)).append(el("Degeri", "" + pa.no))
								.append(el("SonTarih", pa.alim.plusDays(GOREV_GUN).format(TR_GUN))).append(el("HatimId", "" + h.id))
								.append(el("No", "" + h.no)).append("</Gorev>");
			return b.append("</NewDataSet></diffgram>").toString();
		}
		case "DuaBekleyenListesi": {
			String[] alan = { "Id", "Email", "Turu", "KayitTarihi", "Durumu", "HedefDua", "GerceklesenDua", "Aciklama" };
			StringBuilder b = new StringBuilder("<diffgram><NewDataSet>");
			for (String s : satirlar("dualar.txt")) {
				String[] d = s.split("\\|");
				if (!d[4].equals("0"))
					continue;
				b.append("<Istek>");
				for (int i = 0; i < alan.length; i++)
					b.append(el(alan[i], d[i]));
				b.append("</Istek>");
			}
			return b.append("</NewDataSet></diffgram>").toString();
		}
		default:
			throw new IllegalArgumentException("unknown method " + ad);
		}
	}

	private static boolean bos(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String el(String ad, String deger) {
		return "<" + ad + ">" + esc(deger == null ? "" : deger) + "</" + ad + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- prayer times: sun position from the standard low-precision solar formulas

	private static String vakitler(double enlem, double boylam, ZoneId zone) {
		StringBuilder b = new StringBuilder();
		LocalDate gun = LocalDate.now(zone);
		for (int i = 0; i < 30; i++, gun = gun.plusDays(1)) {
			double tz = zone.getRules().getOffset(gun.atTime(12, 0)).getTotalSeconds() / 3600.0;
			double d = gun.toEpochDay() + 2440588.0 - boylam / 360.0 - 2451545.0;
			double g = Math.toRadians(357.529 + 0.98560028 * d);
			double q = 280.459 + 0.98564736 * d;
			double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
			double e = Math.toRadians(23.439 - 0.00000036 * d);
			double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15.0;
			double dek = Math.asin(Math.sin(e) * Math.sin(l));
			double denk = q / 15.0 - ra;
			denk = denk - 24.0 * Math.round(denk / 24.0);
			double ogle = 12 + tz - boylam / 15.0 - denk;
			double fi = Math.toRadians(enlem);
			double ikindiAcisi = Math.toDegrees(Math.atan(1.0 / (1.0 + Math.tan(Math.abs(fi - dek)))));
			double[] saat = { ogle - aci(-18, fi, dek), ogle - aci(-0.833, fi, dek), ogle, ogle + aci(ikindiAcisi, fi, dek),
					ogle + aci(-0.833, fi, dek), ogle + aci(-17, fi, dek) };
			String[] ad = { "Imsak", "Gunes", "Ogle", "Ikindi", "Aksam", "Yatsi" };
			b.append("<Vakit>").append(el("Tarih", gun.atStartOfDay().format(GUN_SAAT)));
			for (int k = 0; k < 6; k++)
				b.append(el(ad[k], gun.atStartOfDay().plusMinutes(Math.round(saat[k] * 60)).format(GUN_SAAT)));
			b.append("</Vakit>");
		}
		return b.toString();
	}

	/** Hours from solar noon until the sun stands at the given altitude (degrees). */
	private static double aci(double yukseklik, double fi, double dek) {
		double c = (Math.sin(Math.toRadians(yukseklik)) - Math.sin(fi) * Math.sin(dek)) / (Math.cos(fi) * Math.cos(dek));
		return Math.toDegrees(Math.acos(c)) / 15.0;
	}

	// ---- online hatim, kept in memory

	private static String liste(boolean cevsen) {
		StringBuilder b = new StringBuilder("<Hatimler>");
		for (Hatim h : hatimler)
			if (h.cevsen == cevsen)
				b.append("<Hatim>").append(el("Id", "" + h.id)).append(el("No", "" + h.no)).append(el("BaslamaTarihi", h.baslama))
						.append(el("PaylasilmaOrani", "" + oran(h, false))).append(el("OkunmaOrani", "" + oran(h, true)))
						.append(el("Aciklama", h.aciklama)).append(el("Diger", h.diger)).append(el("Identifier", h.kisi))
						.append(el("Oturum", h.oturum)).append("</Hatim>");
		return b.append("</Hatimler>").toString();
	}

	private static String baslat(Map<String, String> p, boolean cevsen) {
		String kisi = p.get("identifier");
		if (bos(kisi))
			return "0";
		int acik = 0, no = 1;
		for (Hatim h : hatimler)
			if (h.cevsen == cevsen) {
				no++;
				if (h.kisi.equals(kisi) && oran(h, true) < 1)
					acik++;
			}
		if (acik >= MAKS_HATIM)
			return "Max";
		Hatim h = new Hatim();
		h.id = hatimler.size() + 1;
		h.no = no;
		h.cevsen = cevsen;
		h.baslama = LocalDateTime.now().format(TR_SAAT);
		h.aciklama = p.getOrDefault("Aciklama", "");
		h.diger = p.getOrDefault("Diger", "");
		h.kisi = kisi;
		h.oturum = p.getOrDefault("oturum", "");
		hatimler.add(h);
		return "" + h.no;
	}

	private static Hatim hatim(Map<String, String> p) {
		for (Hatim h : hatimler)
			if (("" + h.id).equals(p.get("HatimId")))
				return h;
		return null;
	}

	private static Parca parca(Hatim h, String tur, int no) {
		for (Parca pa : h.parcalar)
			if (pa.tur.equals(tur) && pa.no == no)
				return pa;
		return null;
	}

	private static int toplam(String tur) {
		switch (tur) {
		case "Cuz":
			return 30;
		case "Sure":
			return ayetler.length;
		case "Sayfa":
			return 604;
		case "Ayet":
			return Arrays.stream(ayetler).sum();
		case "Bab":
			return 100;
		default:
			return 0;
		}
	}

	private static List<Integer> bolumler(String tur) {
		List<Integer> l = new ArrayList<Integer>();
		if (tur.equals("Ayet")) {
			for (int s = 1; s <= ayetler.length; s++)
				for (int a = 1; a <= ayetler[s - 1]; a++)
					l.add(s * 1000 + a);
		} else {
			for (int n = 1; n <= toplam(tur); n++)
				l.add(n);
		}
		return l;
	}

	private static boolean gecerli(Hatim h, String tur, int n) {
		if (tur == null || h.cevsen != tur.equals("Bab"))
			return false;
		if (tur.equals("Ayet"))
			return n / 1000 >= 1 && n / 1000 <= ayetler.length && n % 1000 >= 1 && n % 1000 <= ayetler[n / 1000 - 1];
		return n >= 1 && n <= toplam(tur);
	}

	/** Share of the hatim taken (or read), each part weighing 1/parts of its kind. */
	private static double oran(Hatim h, boolean okunan) {
		double o = 0;
		for (Parca pa : h.parcalar)
			if (!okunan || pa.okundu)
				o += 1.0 / toplam(pa.tur);
		return Math.min(1.0, Math.round(o * 10000) / 10000.0);
	}

	// ---- plain files: verse images and sounds, books

	private static final Pattern KURAN = Pattern.compile("/kuran/((\\d{1,3})(\\d{3}))\\.(gif|mp3)");
	private static final Pattern KITAP = Pattern.compile("/kitap/([A-Za-z0-9_-]+)\\.(zip|png)");

	private static byte[] dosya(String yol) throws IOException {
		Matcher m = KURAN.matcher(yol);
		if (m.matches()) {
			int s = Integer.parseInt(m.group(2)), a = Integer.parseInt(m.group(3));
			if (m.group(2).startsWith("0") || s < 1 || s > ayetler.length || a < 1 || a > ayetler[s - 1])
				return null;
			return m.group(4).equals("gif") ? resim("gif", 320, 48, 0xE8DCC0) : ses();
		}
		if (yol.equals("/kitap/manifest.xml"))
			return manifest().getBytes(StandardCharsets.UTF_8);
		m = KITAP.matcher(yol);
		File dir = m.matches() ? new File(data, "kitap/" + m.group(1)) : null;
		if (dir == null || !dir.isDirectory())
			return null;
		return m.group(2).equals("zip") ? zip(dir) : resim("png", 96, 128, 0x305080 + (dir.getName().hashCode() & 0x3F3F3F));
	}

	private static byte[] resim(String bicim, int en, int boy, int renk) throws IOException {
		BufferedImage im = new BufferedImage(en, boy, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < boy; y++)
			for (int x = 0; x < en; x++)
				im.setRGB(x, y, renk);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, bicim, o);
		return o.toByteArray();
	}

	/** About half a second of silence: MPEG-1 Layer III frames, 32 kbit/s, 44.1 kHz, mono. */
	private static byte[] ses() {
		byte[] b = new byte[104 * 20];
		for (int i = 0; i < b.length; i += 104) {
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = 0x10;
			b[i + 3] = (byte) 0xC0;
		}
		return b;
	}

	private static String manifest() throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<kitaplar>\n");
		File[] dirs = new File(data, "kitap").listFiles(File::isDirectory);
		Arrays.sort(dirs);
		for (File d : dirs) {
			String html = new String(Files.readAllBytes(new File(d, "index.html").toPath()), StandardCharsets.UTF_8);
			String id = d.getName();
			b.append("<kitap>").append(el("id", id)).append(el("isim", bul(html, "<title>(.*?)</title>", id)))
					.append(el("aciklama", bul(html, "name=\"description\" content=\"(.*?)\"", id))).append(el("tip", "html"))
					.append(el("icon", KITAP_URL + id + ".png")).append(el("path", id + "/"))
					.append(el("boyut", Math.max(1, zip(d).length / 1024) + " KB"))
					.append(el("kategori", bul(html, "name=\"category\" content=\"(.*?)\"", "Kitap")))
					.append(el("dosya", KITAP_URL + id + ".zip")).append("</kitap>\n");
		}
		return b.append("</kitaplar>\n").toString();
	}

	private static String bul(String s, String re, String yoksa) {
		Matcher m = Pattern.compile(re).matcher(s);
		return m.find() ? m.group(1) : yoksa;
	}

	/** The book's files under its path folder, as the library's unzip code expects; no folder entries. */
	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(o)) {
			ekle(z, dir, dir.getName() + "/");
		}
		return o.toByteArray();
	}

	private static void ekle(ZipOutputStream z, File dir, String onek) throws IOException {
		File[] l = dir.listFiles();
		Arrays.sort(l);
		for (File f : l) {
			if (f.isDirectory()) {
				ekle(z, f, onek + f.getName() + "/");
			} else {
				z.putNextEntry(new ZipEntry(onek + f.getName()));
				z.write(Files.readAllBytes(f.toPath()));
				z.closeEntry();
			}
		}
	}
}
