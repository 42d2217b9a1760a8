/*
 * Robolectric tests call the app's helpers directly and check what they return and store.
 * VakitleriYukleyici fills the VAKITLER or VAKITLER2 preferences with thirty days of six times
 * each and records the city in ULKE. HatimHelper's start, list, take, read and cancel calls are
 * checked in sequence against one shared service that keeps its state between calls. DKHelper's
 * pending list and DownloadHelper's saving of verse files round it off.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.draverio.ezanvaktiold.hatim.HatimHelper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service layer (times, hatim, dua, verse files) through the app's helpers against the stand-in services. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLayerTest {
	private Context ctx;

	@Before
	public void setUp() {
		Host.prepare();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void vakitleriGetirFillsEachSlotAndUnknownCityStoresNothing() throws Exception {
		VakitleriYukleyici vy = new VakitleriYukleyici(ctx);
		// An unknown city returns false and leaves both preference files untouched.
		assertFalse(vy.VakitleriGetir("Türkiye", "Atlantis"));
		assertTrue(ctx.getSharedPreferences("VAKITLER", 0).getAll().isEmpty());
		assertFalse(ctx.getSharedPreferences("ULKE", 0).contains("sehir"));

		assertTrue(vy.VakitleriGetir("Türkiye", "İstanbul"));
		SharedPreferences v = ctx.getSharedPreferences("VAKITLER", 0);
		// Keys are built from today's date in the device's default zone, in yyyy-MM-dd form.
		String bugun = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(bugun, v.getString("0", null));
		// Day slots run from key 0 to 29, thirty in all, with key 0 holding today's date.
		assertTrue(v.contains("29") && !v.contains("30"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long once = 0;
		// Each time is stored under date + "-" + the upper-case name; starting from 0, every time
		// must be later than the one before, so IMSAK to YATSI are strictly increasing.
		for (String ad : new String[] { "IMSAK", "GUNES", "OGLE", "IKINDI", "AKSAM", "YATSI" }) {
			long t = f.parse(v.getString(bugun + "-" + ad, null)).getTime();
			assertTrue(ad + " in order", t > once);
			once = t;
		}
		// The guncelleme key holds today's midnight, not the moment of the call.
		assertEquals(bugun + " 00:00:00", v.getString("guncelleme", null));
		SharedPreferences u = ctx.getSharedPreferences("ULKE", 0);
		assertEquals("Türkiye", u.getString("ulke", null));
		assertEquals("İstanbul", u.getString("sehir", null));

		// The second call writes its own file and key, leaving VAKITLER and sehir as the first
		// call set them.
		assertTrue(vy.VakitleriGetir2("Türkiye", "Ankara"));
		SharedPreferences v2 = ctx.getSharedPreferences("VAKITLER2", 0);
		assertEquals(bugun, v2.getString("0", null));
		assertTrue(v2.contains("29"));
		// Different noon times prove that VAKITLER2 holds Ankara's data rather than a copy of
		// İstanbul's.
		assertFalse(v2.getString(bugun + "-OGLE", "").equals(v.getString(bugun + "-OGLE", "")));
		assertEquals("Ankara", u.getString("sehir2", null));
		assertEquals("İstanbul", u.getString("sehir", null));
	}

	@Test
	public void hatimStartListPartsAndMyParts() {
		HatimHelper h = new HatimHelper();
		// A new identifier on every run, so hatims started by earlier runs against the same
		// service never match.
		String kisi = "svc" + System.nanoTime() + "@mail.example";
		// The string "null" is passed as the second argument; the listed hatim then shows an empty
		// oturum.
		int no = h.hatimBaslat(kisi, "null");
		assertTrue(no > 0);
		String id = null;
		for (HatimHelper.Hatim x : h.hatimlerListesi())
			if (kisi.equals(x.getIdentifier())) {
				assertEquals("" + no, x.getNo());
				assertEquals("", x.getOturum());
				assertTrue(x.getBaslamaTarihi() != null);
				id = x.getId();
			}
		assertTrue(id != null);
		// A plain hatim must not appear in the cevsen list.
		for (HatimHelper.Hatim x : h.cevsenlerListesi())
			assertFalse(kisi.equals(x.getIdentifier()));

		// All 30 cuz are free at first; an id of "null" gives null rather than an empty array.
		assertEquals(30, h.hatimDurumu(id, kisi, "Cuz").length);
		assertNull(h.hatimDurumu("null", kisi, "Cuz"));
		assertTrue(h.hatimGorevAl(id, kisi, "Cuz", 5, null));
		// A part already taken is refused to anyone else.
		assertFalse(h.hatimGorevAl(id, "baska@mail.example", "Cuz", 5, null));
		assertTrue(h.hatimGorevAl(id, kisi, "Sure", 2, null));
		// Taking a sure does not reduce the count of free cuz.
		assertEquals(29, h.hatimDurumu(id, kisi, "Cuz").length);

		List<String> parcalar = new ArrayList<String>();
		// Tasks come back in the order they were taken, each tied to this hatim and dated in the
		// future.
		for (HatimHelper.HatimGorevi g : h.getGorevlerim(kisi)) {
			parcalar.add(g.getTuru() + g.getDegeri());
			assertEquals(id, g.getHatimId());
			assertTrue(g.getAlimTarihi().after(new Date()));
		}
		assertEquals(List.of("Cuz5", "Sure2"), parcalar);

		assertTrue(h.hatimOkundu(id, kisi, "Cuz", 5));
		// A part marked read can no longer be cancelled, while the unread sure can; neither
		// remains among the person's tasks, and all 114 sure are free again.
		assertFalse(h.hatimIptal(id, kisi, "Cuz", 5));
		assertTrue(h.hatimIptal(id, kisi, "Sure", 2));
		assertTrue(h.getGorevlerim(kisi).isEmpty());
		assertEquals(114, h.hatimDurumu(id, kisi, "Sure").length);
		for (HatimHelper.Hatim x : h.hatimlerListesi())
			if (id.equals(x.getId()))
				assertEquals(1.0 / 30, x.getOkunmaOrani(), 1e-3);

		// With one hatim already open, two more starts succeed and the fourth returns -1, so a
		// person may hold three open hatims; a cevsen start is counted apart and still succeeds.
		assertTrue(h.hatimBaslat(kisi, "sifre1") > 0);
		assertTrue(h.hatimBaslat(kisi, null) > 0);
		assertEquals(-1, h.hatimBaslat(kisi, null));
		assertTrue(h.cevsenBaslat(kisi, null) > 0);
	}

	@Test
	public void duaPendingListMapsEachField() throws Exception {
		// Five pending requests; the second one's fields are checked one by one, including the
		// date parsed from its dd.MM.yyyy HH:mm text.
		ArrayList<DuaIstegi> l = new DKHelper().bekleyenlerListesi("svc@mail.example");
		assertEquals(5, l.size());
		DuaIstegi d = l.get(1);
		assertEquals(2, d.getId());
		assertEquals("ayse@mail.example", d.getEmail());
		assertEquals(1, d.getTuru());
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").parse("02.03.2024 10:15"), d.getKayitTarihi());
		assertEquals(0, d.getDurumu());
		assertEquals(100, d.getHedefdua());
		assertEquals(37, d.getGerceklesendua());
		assertEquals("Annemin sağlığı için dua bekliyorum", d.getAciklama());
	}

	@Test
	public void downloadFileStoresVerseImageAndRefusesUnknownVerse() throws Exception {
		DownloadHelper dh = new DownloadHelper(ctx);
		File f = new File(dh.getImagePath(), "114006.gif");
		// Deleted first, so the checks see a fresh download rather than a file left by an earlier
		// run.
		f.delete();
		assertTrue(dh.downloadFile(0, "114006.gif", null));
		byte[] b = Files.readAllBytes(f.toPath());
		// The first three bytes must be the GIF signature.
		assertArrayEquals("GIF".getBytes(), java.util.Arrays.copyOf(b, 3));
		f.delete();
		// An unknown verse returns false and leaves no file behind.
		assertFalse(dh.downloadFile(0, "114007.gif", null));
		assertFalse(new File(dh.getImagePath(), "114007.gif").exists());
	}
}
