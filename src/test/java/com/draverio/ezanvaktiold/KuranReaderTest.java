/*
 * Exercises the Quran reader: opening from the index or by intent, the download question, page
 * turns, continuous and single-verse recitation, resume, saved places and wake locks. hazirla
 * routes every media source through a hook that records a short name into calinan, so the
 * recitation order can be asserted. Time passes only as tests idle the main looper with sure, and
 * each clip lasts 1000 ms. Verse files live under AYET and SES; indirilmis and sil create or
 * remove them before the reader scans.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 27, the Quran reader: download on the question, pages, recitation with besmele, single verse, resume, saved place. */
@RunWith(RobolectricTestRunner.class)
public class KuranReaderTest {
	static final String AYET = "/data/data/com.draverio.ezanvaktiold/ayet/", SES = "/data/data/com.draverio.ezanvaktiold/ses/";
	/** What the media player was given, in order: a verse name, or "besmele" for the raw bismillah. */
	static final List<String> calinan = new ArrayList<String>();

	@Before
	public void hazirla() {
		Host.prepare();
		calinan.clear();
		// A source given as a file descriptor becomes the path that descriptor links to under
		// /proc/self/fd, plus @ and the offset, so the provider can tell which file was played; on
		// failure the exception text is used instead.
		DataSource.setFileDescriptorTransform((fd, ofs) -> {
			try {
				return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))) + "@" + ofs;
			} catch (Exception e) {
				return e.toString();
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			String s = ReflectionHelpers.getField(ds, "dataSource");
			// For example .../ses/112003.mp3@0 becomes 112003. The raw bismillah resource, given
			// by its id or from inside an .ap_ package file, becomes besmele. Anything else is
			// kept whole.
			calinan.add(s.contains("/ses/") ? new File(s).getName().replace(".mp3@0", "")
					: s.endsWith("/" + R.raw.bismillah) || s.contains(".ap_@") ? "besmele" : s);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	static void bekle(BooleanSupplier k) throws InterruptedException {
		for (int i = 0; i < 2000 && !k.getAsBoolean(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(k.getAsBoolean());
	}

	/** The download question, once the scan has run. */
	static AlertDialog soru() throws InterruptedException {
		// ProgressDialog is itself an AlertDialog, so it is excluded to skip the scan's progress
		// dialog and get the yes/no question.
		bekle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void sil(String... adlar) {
		for (String a : adlar) {
			new File(AYET + a + ".gif").delete();
			new File(SES + a + ".mp3").delete();
		}
	}

	/** Files left by an earlier download (their content is not read here). */
	static void indirilmis(String sure, int son) throws Exception {
		new File(AYET).mkdirs();
		new File(SES).mkdirs();
		for (int i = 1; i <= son; i++) {
			Files.write(Paths.get(AYET + sure + String.format("%03d.gif", i)), new byte[1]);
			Files.write(Paths.get(SES + sure + String.format("%03d.mp3", i)), new byte[1]);
		}
	}

	static String etiket(KuranOkuyanActivity a) {
		return ((TextView) a.findViewById(R.id.txtbelirtec)).getText().toString().replaceAll("\\s+", " ");
	}

	/**
	 * Searches depth first and clicks every Button whose text matches, not only the first.
	 */
	static void tikla(View v, String yazi) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(yazi))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tikla(((ViewGroup) v).getChildAt(i), yazi);
	}

	static void sure(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void pageFromIndexDownloadsRecitesWithBesmeleAndKeepsPlace() throws Exception {
		MushafActivity m = Robolectric.buildActivity(MushafActivity.class).setup().get();
		m.findViewById(R.id.btnSayfa).performClick();
		((ListView) m.findViewById(R.id.sureListesi)).performItemClick(null, 603, 0);
		String[] sayfa = m.getResources().getStringArray(R.array.sayfa603);
		sil(sayfa);
		ActivityController<KuranOkuyanActivity> c = Robolectric.buildActivity(KuranOkuyanActivity.class, shadowOf(m).getNextStartedActivity()).setup();
		KuranOkuyanActivity a = c.get();
		soru().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView lv = a.findViewById(R.id.listView1);
		bekle(() -> lv.getCount() == 15);
		assertTrue(new File(AYET + "114006.gif").length() > 0 && new File(SES + "112001.mp3").length() > 0);
		assertEquals("Juz:30 Sheet:604 Sura:İhlas Verse:1 Page:1/1", etiket(a));

		a.findViewById(R.id.playerbtnplay).performClick();
		// Fifteen verses plus one besmele before each of the three suras make 18 one-second clips,
		// which 20 seconds covers.
		sure(20000);
		assertEquals(Arrays.asList("besmele", "112001", "112002", "112003", "112004", "besmele", "113001", "113002", "113003", "113004",
				"113005", "besmele", "114001", "114002", "114003", "114004", "114005", "114006"), calinan);
		assertTrue(etiket(a).contains("Verse:1 "));

		calinan.clear();
		shadowOf(lv).performItemClick(2);
		// Single-verse play of the selected third row plays only 112003 and hides the play button
		// until that one clip ends.
		a.findViewById(R.id.playerbtntekplay).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.playerbtnplay).getVisibility());
		sure(1500);
		assertEquals(Arrays.asList("112003"), calinan);
		assertEquals(View.VISIBLE, a.findViewById(R.id.playerbtnplay).getVisibility());

		// Pausing saves the selected verse as sonayet and adds one saved place holding 1, the page
		// index 603 and verse 112003.
		c.pause();
		assertEquals("112003", a.getSharedPreferences("sonkalan", 0).getString("sonayet", ""));
		android.content.SharedPreferences k = a.getSharedPreferences("kalinnayerler", 0);
		assertEquals(Arrays.asList(1, 1, 603, 112003), Arrays.asList(k.getInt("kalinanyersayisi", 0), k.getInt("y0t", -1), k.getInt("y0tid", -1), k.getInt("y0a", -1)));
	}

	@Test
	public void resumesLastVerseTurnsPagesAndStopsAfterCurrentVerse() throws Exception {
		indirilmis("67", 30);
		// The saved sonayet 67020 makes the reader, opened on sura 67 with SURENO 66, offer to
		// resume in a plain dialog rather than an AlertDialog; the 30 files let it skip the
		// download question.
		RuntimeEnvironment.getApplication().getSharedPreferences("sonkalan", 0).edit().putString("sonayet", "67020").commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KuranOkuyanActivity.class).putExtra("MOD", 0).putExtra("SURENO", 66);
		KuranOkuyanActivity a = Robolectric.buildActivity(KuranOkuyanActivity.class, i).setup().get();
		bekle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
		Dialog d = ShadowDialog.getLatestDialog();
		tikla(d.getWindow().getDecorView(), a.getString(R.string.evet));
		assertEquals("Juz:29 Sheet:563 Sura:Mülk Verse:20 Page:2/3", etiket(a));

		View onceki = a.findViewById(R.id.playerbtnonceki), sonraki = a.findViewById(R.id.playerbtnsonraki);
		// Next goes to page 3, from verse 27, and is hidden there; two previous steps reach page
		// 1, where previous is hidden.
		sonraki.performClick();
		assertTrue(etiket(a).endsWith("Verse:27 Page:3/3"));
		assertEquals(View.GONE, sonraki.getVisibility());
		onceki.performClick();
		onceki.performClick();
		assertTrue(etiket(a).endsWith("Verse:1 Page:1/3"));
		assertEquals(View.GONE, onceki.getVisibility());

		// Row 11 on page 1 is verse 12. 2.1 seconds cover besmele, 67012 and the start of 67013,
		// which lies on page 2.
		shadowOf((ListView) a.findViewById(R.id.listView1)).performItemClick(11);
		a.findViewById(R.id.playerbtnplay).performClick();
		sure(2100);
		assertEquals(Arrays.asList("besmele", "67012", "67013"), calinan);
		assertTrue(etiket(a).endsWith("Verse:13 Page:2/3"));
		// Pressing play while reciting only announces that it will stop when the current verse
		// ends; five more seconds start no further clip.
		a.findViewById(R.id.playerbtnplay).performClick();
		assertEquals(a.getString(R.string.tamamlanincaduracak), ShadowToast.getTextOfLatestToast());
		sure(5000);
		assertEquals(3, calinan.size());
		assertEquals(View.VISIBLE, sonraki.getVisibility());
	}

	@Test
	public void refusedDownloadClosesAndYasin30IsFetchedAgainOnce() throws Exception {
		sil("103001", "103002", "103003");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KuranOkuyanActivity.class).putExtra("MOD", 0).putExtra("SURENO", 102);
		KuranOkuyanActivity a = Robolectric.buildActivity(KuranOkuyanActivity.class, i).setup().get();
		soru().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		bekle(a::isFinishing);
		assertFalse(new File(SES + "103001.mp3").exists());

		indirilmis("36", 30);
		String[] adlar = { "36029", "36030" };
		// Of 36029 and 36030, both on disk, the first check still lists 36030.mp3; once the files
		// are written again the same check lists nothing.
		assertEquals(Arrays.asList("36030.mp3"), new DownloadHelper(a).sureSesKontrol(adlar));
		indirilmis("36", 30);
		assertEquals(0, new DownloadHelper(a).sureSesKontrol(adlar).size());
	}

	@Test
	public void wakeLocksAreLetGoWhenTheIndexPausesAndTheReaderCloses() throws Exception {
		// The index holds a wake lock only while resumed, and the reader's lock is released once
		// it is destroyed.
		ActivityController<MushafActivity> m = Robolectric.buildActivity(MushafActivity.class).setup();
		m.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		m.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		m.pause().stop().destroy();

		indirilmis("108", 3);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KuranOkuyanActivity.class).putExtra("MOD", 0).putExtra("SURENO", 107);
		ActivityController<KuranOkuyanActivity> c = Robolectric.buildActivity(KuranOkuyanActivity.class, i).setup();
		ListView lv = c.get().findViewById(R.id.listView1);
		bekle(() -> lv.getCount() == 3);
		c.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
