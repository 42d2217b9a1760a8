/*
 * Tests the location picker, the monthly table, the settings screen and the second city slot. It
 * reuses PrayerScreensMainTest's static helpers and its app field through the static import, so
 * hazirla must set app before any helper runs. Downloads go through VakitleriYukleyici into the
 * VAKITLER or VAKITLER2 and ULKE preferences, which the tests then read back directly or through
 * VakitHelper. gun(n) formats the date n days from now, matching the date prefix of the stored
 * keys.
 */
package com.draverio.ezanvaktiold;

import static com.draverio.ezanvaktiold.PrayerScreensMainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.*;
import android.view.ViewGroup;
import android.widget.*;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3, 4, 5 and 36: location and download, the monthly table, settings, the second city slot. */
@RunWith(RobolectricTestRunner.class)
public class PrayerScreensSetupTest {
	@Before
	public void hazirla() {
		Host.prepare(); // also sets the device zone to Turkey's, which is Mecca's too
		// This is PrayerScreensMainTest's static field, which its helpers read.
		app = RuntimeEnvironment.getApplication();
	}

	static String gun(int n) {
		// gun(0) is today and gun(29) the thirtieth stored day.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + n * 86400000L));
	}

	static boolean secili(android.app.Activity a, int id) {
		// Works for both radio buttons and toggles, since both are CompoundButtons.
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void locationScreenDownloadsChosenCityThenOpensSettingsOnce() throws Exception {
		UlkeSehirAyarActivity a = Robolectric.buildActivity(UlkeSehirAyarActivity.class).setup().get();
		Spinner u = a.findViewById(R.id.spinnerUlke), s = a.findViewById(R.id.spinnerSehir);
		// The spinners fill in the background; the city list is expected to reach three entries.
		bekle(() -> s.getAdapter() != null && s.getAdapter().getCount() == 3);
		assertEquals(3, u.getAdapter().getCount());
		s.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The load button lists the country, the city and the update text on three lines.
		assertEquals("Türkiye\nAnkara\n" + a.getString(R.string.guncelle), yazi(a, R.id.btnVakitleriYukle));
		a.findViewById(R.id.btnVakitleriYukle).performClick();
		bekle(() -> a.isFinishing());
		assertEquals(gun(29), p("VAKITLER").getString("29", "")); // saved only once the download is done
		assertEquals("Türkiye/Ankara", p("ULKE").getString("ulke", "") + "/" + p("ULKE").getString("sehir", ""));
		assertEquals(a.getString(R.string.vakitleirkayitbasarili), ShadowToast.getTextOfLatestToast());
		// Exactly one toast shows the success message once.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(AyarlarActivity.class.getName(), acilan(a));
		// Waiting again with no further activity shows the settings screen was opened only once.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void locationScreenTakesNoCityFromAnEmptyCityList() throws Exception {
		UlkeSehirAyarActivity a = Robolectric.buildActivity(UlkeSehirAyarActivity.class).setup().get();
		Spinner s = a.findViewById(R.id.spinnerSehir);
		bekle(() -> s.getAdapter() != null && s.getAdapter().getCount() == 3);
		// Called directly with a country that has no cities, so the city spinner must empty out.
		a.SehirleriGetir("Yok"); // a country the service has no cities for
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, s.getAdapter().getCount());
		// With no city, the button's middle line is left blank.
		assertEquals("Türkiye\n\n" + a.getString(R.string.guncelle), yazi(a, R.id.btnVakitleriYukle));
	}

	@Test
	public void monthlyTableShowsThirtyStoredDaysAndOpensLocation() throws Exception {
		// Stores İzmir's times without the UI, so the table reads from stored data only.
		assertTrue(new VakitleriYukleyici(app).VakitleriGetir("Türkiye", "İzmir"));
		VakitlerActivity a = Robolectric.buildActivity(VakitlerActivity.class).setup().get();
		ViewGroup tablo = a.findViewById(R.id.vakitlerLayout);
		// One header row plus thirty days.
		assertEquals(31, tablo.getChildCount());
		for (int n : new int[] { 0, 29 }) {
			ViewGroup satir = (ViewGroup) tablo.getChildAt(n + 1);
			String t = gun(n);
			// The date cell turns yyyy-MM-dd around into dd-MM-yyyy.
			assertEquals(t.substring(8) + "-" + t.substring(5, 7) + "-" + t.substring(0, 4), ((TextView) satir.getChildAt(0)).getText());
			// Column 6 holds yatsi: characters 11 to 16 of the stored "yyyy-MM-dd HH:mm:ss" value,
			// that is HH:mm.
			assertEquals(p("VAKITLER").getString(t + "-YATSI", "").substring(11, 16), ((TextView) satir.getChildAt(6)).getText());
		}
		a.findViewById(R.id.btnvakitlerGuncelle).performClick();
		assertEquals(UlkeSehirAyarActivity.class.getName(), acilan(a));
	}

	@Test
	public void settingsLoadEditPickSoundsAndSaveOnLeaving() throws Exception {
		p("ULKE").edit().putString("ulke", "Türkiye").putString("sehir", "İstanbul").commit();
		// Seeds each setting with a value the screen must show; sapmasuresi is set one above the
		// -100 limit.
		p("AYARLAR").edit().putString("imsakuyarisuresi", "30").putString("sapmasuresi", "-99").putInt("local", 2).putInt("dst", 1)
				.putInt("vakitsessizsure", 20).putBoolean("kazatakip", false).putBoolean("vakitsessiz", true).commit();
		// Creates a sounds folder on mounted external storage with one mp3 and one text file,
		// which the sound list must leave out.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dosya = new File(Environment.getExternalStorageDirectory(), "EzanVakti/sesler/kendi.mp3");
		dosya.getParentFile().mkdirs();
		dosya.createNewFile();
		new File(dosya.getParentFile(), "not.txt").createNewFile();
		ActivityController<AyarlarActivity> c = Robolectric.buildActivity(AyarlarActivity.class).setup();
		AyarlarActivity a = c.get();
		assertEquals("Türkiye - İstanbul", yazi(a, R.id.lblsehir));
		assertEquals("20", yazi(a, R.id.lblVSSuresi));
		// Each seeded radio and toggle value must show as the matching checked state.
		assertTrue(secili(a, R.id.dopt3) && secili(a, R.id.optdst2) && secili(a, R.id.vakitSessizOnOff) && !secili(a, R.id.kazatakipOnOff));
		// Each row holds the button that opens the dialog, the + or - button inside it, and how
		// many times to press it.
		int[][] adim = { { R.id.imsakDbtn, R.id.button1, 2 }, { R.id.sbmDbtn, R.id.button2, 3 } };
		for (int[] x : adim) { // + twice on 30; - three times on -99 stops at -100
			a.findViewById(x[0]).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			for (int i = 0; i < x[2]; i++)
				d.findViewById(x[1]).performClick();
			// button3 closes the dialog and applies the value.
			d.findViewById(R.id.button3).performClick();
		}
		// 30 plus two steps gives 32. The offset's three minus presses from -99 stop at -100, as
		// the saved value shows.
		assertEquals("32", yazi(a, R.id.lblImsakUyariSuresi));
		a.findViewById(R.id.kazatakipOnOff).performClick();
		a.findViewById(R.id.dopt2).performClick();
		// Each row holds the button that opens a sound list and the position to pick. Position 12,
		// the last of 13 entries, is the folder's mp3, and 3 is a built-in sound.
		int[][] ses = { { R.id.imsakUyariSesButton, 12 }, { R.id.btnSabahEzanSesi, 3 } };
		for (int[] x : ses) { // the file from the sounds folder (not.txt left out), then a built-in sound
			a.findViewById(x[0]).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			ListView lv = d.findViewById(R.id.listView1);
			// The list loads asynchronously, so the test waits for all 13 entries.
			bekle(() -> lv.getAdapter().getCount() == 13);
			lv.performItemClick(null, x[1], x[1]);
			// Picking an entry plays a preview through the activity's mp.
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) ReflectionHelpers.getField(a, "mp")).getState());
			d.findViewById(R.id.btnDialogTamam).performClick();
		}
		// Pausing saves the settings, shows the success toast and finishes the screen.
		c.pause();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.ayarlarbasariylakaydedildi), ShadowToast.getTextOfLatestToast());
		assertEquals("-100", p("AYARLAR").getString("sapmasuresi", ""));
		assertTrue(p("AYARLAR").getBoolean("kazatakip", false));
		// Clicking dopt2 switched local from 2 to 1.
		assertEquals(1, p("AYARLAR").getInt("local", 0));
		assertEquals(1, p("AYARLAR").getInt("dst", 0));
		VakitHelper vh = new VakitHelper(app);
		assertEquals(32, vh.ayarImsakUyariSuresi);
		assertEquals(12, vh.getUyariSesi(1));
		// The folder sound is kept by index and by file path, while the built-in ezan sound is
		// kept by index only.
		assertEquals(dosya.getPath(), vh.getUyariPath(1));
		assertEquals(3, vh.getEzanSesi(1));
	}

	@Test
	public void settingsUpdateTimesAndChangeLocationButtons() throws Exception {
		p("ULKE").edit().putString("ulke", "Türkiye").putString("sehir", "İstanbul").commit();
		AyarlarActivity a = Robolectric.buildActivity(AyarlarActivity.class).setup().get();
		// button2 downloads times for the saved city and reports success with a toast.
		a.findViewById(R.id.button2).performClick();
		bekle(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(a.getString(R.string.vakitleirkayitbasarili), ShadowToast.getTextOfLatestToast());
		// After a download, key "0" holds today's date, as key "29" held the thirtieth day's.
		assertEquals(gun(0), p("VAKITLER").getString("0", ""));
		// button1 opens the location screen and finishes settings.
		a.findViewById(R.id.button1).performClick();
		assertEquals(UlkeSehirAyarActivity.class.getName(), acilan(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void secondCitySlotIsReadWhenActiveAndAFailedDownloadKeepsTheOldTimes() throws Exception {
		VakitleriYukleyici vy = new VakitleriYukleyici(app);
		assertTrue(vy.VakitleriGetir("Türkiye", "İstanbul"));
		assertTrue(vy.VakitleriGetir2("Suudi Arabistan", "Mekke"));
		String eski = p("VAKITLER").getString("guncelleme", "");
		assertFalse(vy.VakitleriGetir("Mısır", "Yok")); // the service knows no such city: nothing changes
		assertEquals(eski, p("VAKITLER").getString("guncelleme", ""));
		assertEquals("Türkiye/İstanbul", p("ULKE").getString("ulke", "") + "/" + p("ULKE").getString("sehir", ""));
		assertEquals("Suudi Arabistan/Mekke", p("ULKE").getString("ulke2", "") + "/" + p("ULKE").getString("sehir2", ""));
		// aktifsehir 2 makes VakitHelper read the second slot, with an offset of 5 and dst 1.
		p("AYARLAR").edit().putInt("aktifsehir", 2).putString("sapmasuresi", "5").putInt("dst", 1).commit();
		String[] sehir = { "Mekke", "İstanbul" }, dosya = { "VAKITLER2", "VAKITLER" };
		int[] kayma = { 60, 65 }; // the second city takes the dst hour only, the first the offset too
		for (int i = 0; i < 2; i++) {
			VakitHelper vh = new VakitHelper(app);
			assertEquals(sehir[i], vh.getSehir());
			assertFalse(vh.isOutOfDate());
			String imsak = p(dosya[i]).getString(gun(0) + "-IMSAK", "");
			// Expects the stored imsak moved by that slot's shift: Mecca by the dst hour of 60
			// minutes, İstanbul by 65.
			assertEquals(new ParseUtil().parseStringtoDateforFile(imsak).getTime() + kayma[i] * 60000, vh.getBugun().getImsak().getTime());
			// Switches to slot 1 for the second pass, which is why the arrays list slot 2 first.
			p("AYARLAR").edit().putInt("aktifsehir", 1).commit();
		}
	}
}
