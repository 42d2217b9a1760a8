package com.draverio.ezanvaktiold;

import static com.draverio.ezanvaktiold.PrayerScreensMainTest.bekle;
import static com.draverio.ezanvaktiold.PrayerScreensMainTest.yazi;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3, 4, 5 and 36: location and download, the monthly table, settings, the second city slot. */
@RunWith(RobolectricTestRunner.class)
public class PrayerScreensSetupTest {
	private TimeZone tz;
	Context app;

	@Before
	public void hazirla() {
		tz = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul")); // the zone of the stand-in's Turkish cities
		Host.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void geri() {
		TimeZone.setDefault(tz);
	}

	static String bugun(int gun) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + gun * 86400000L));
	}

	@Test
	public void locationScreenDownloadsChosenCityThenOpensSettingsOnce() throws Exception {
		UlkeSehirAyarActivity a = Robolectric.buildActivity(UlkeSehirAyarActivity.class).setup().get();
		Spinner u = a.findViewById(R.id.spinnerUlke), s = a.findViewById(R.id.spinnerSehir);
		bekle(() -> s.getAdapter() != null && s.getAdapter().getCount() == 3);
		assertEquals(3, u.getAdapter().getCount());
		s.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Türkiye\nAnkara\n" + a.getString(R.string.guncelle), yazi(a, R.id.btnVakitleriYukle));
		a.findViewById(R.id.btnVakitleriYukle).performClick();
		bekle(() -> a.isFinishing());
		SharedPreferences ulke = app.getSharedPreferences("ULKE", 0), v = app.getSharedPreferences("VAKITLER", 0);
		assertEquals("Türkiye", ulke.getString("ulke", ""));
		assertEquals("Ankara", ulke.getString("sehir", ""));
		assertEquals(bugun(29), v.getString("29", ""));
		assertEquals(a.getString(R.string.vakitleirkayitbasarili), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(AyarlarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void monthlyTableShowsThirtyStoredDaysAndOpensLocation() throws Exception {
		assertTrue(new VakitleriYukleyici(app).VakitleriGetir("Türkiye", "İzmir"));
		VakitlerActivity a = Robolectric.buildActivity(VakitlerActivity.class).setup().get();
		ViewGroup tablo = a.findViewById(R.id.vakitlerLayout);
		assertEquals(31, tablo.getChildCount());
		SharedPreferences v = app.getSharedPreferences("VAKITLER", 0);
		for (int gun : new int[] { 0, 29 }) {
			ViewGroup satir = (ViewGroup) tablo.getChildAt(gun + 1);
			String t = bugun(gun);
			assertEquals(t.substring(8) + "-" + t.substring(5, 7) + "-" + t.substring(0, 4), ((TextView) satir.getChildAt(0)).getText());
			assertEquals(v.getString(t + "-YATSI", "").substring(11, 16), ((TextView) satir.getChildAt(6)).getText());
		}
		a.findViewById(R.id.btnvakitlerGuncelle).performClick();
		assertEquals(UlkeSehirAyarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsLoadEditPickSoundsAndSaveOnLeaving() throws Exception {
		app.getSharedPreferences("ULKE", 0).edit().putString("ulke", "Türkiye").putString("sehir", "İstanbul").commit();
		app.getSharedPreferences("AYARLAR", 0).edit().putString("imsakuyarisuresi", "30").putString("sapmasuresi", "-99")
				.putInt("local", 2).putInt("dst", 1).putInt("vakitsessizsure", 20).putBoolean("kazatakip", false)
				.putBoolean("vakitsessiz", true).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dosya = new File(Environment.getExternalStorageDirectory(), "EzanVakti/sesler/kendi.mp3");
		dosya.getParentFile().mkdirs();
		dosya.createNewFile();
		new File(dosya.getParentFile(), "not.txt").createNewFile();
		ActivityController<AyarlarActivity> c = Robolectric.buildActivity(AyarlarActivity.class).setup();
		AyarlarActivity a = c.get();
		assertEquals("Türkiye - İstanbul", yazi(a, R.id.lblsehir));
		assertEquals("30", yazi(a, R.id.lblImsakUyariSuresi));
		assertEquals("20", yazi(a, R.id.lblVSSuresi));
		assertTrue(((CompoundButton) a.findViewById(R.id.dopt3)).isChecked());
		assertTrue(((CompoundButton) a.findViewById(R.id.optdst2)).isChecked());
		assertFalse(((CompoundButton) a.findViewById(R.id.kazatakipOnOff)).isChecked());
		assertEquals(0, a.findViewById(R.id.vsLayout).getVisibility());
		int[][] adim = { { R.id.imsakDbtn, R.id.button1, 2 }, { R.id.sbmDbtn, R.id.button2, 3 } };
		for (int[] x : adim) { // + twice on 30; - three times on -99 stops at -100
			a.findViewById(x[0]).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			for (int i = 0; i < x[2]; i++)
				d.findViewById(x[1]).performClick();
			d.findViewById(R.id.button3).performClick();
		}
		assertEquals("32", yazi(a, R.id.lblImsakUyariSuresi));
		assertEquals("-100", yazi(a, R.id.lblSapmaSuresi));
		a.findViewById(R.id.kazatakipOnOff).performClick();
		a.findViewById(R.id.dopt2).performClick();
		int[][] ses = { { R.id.imsakUyariSesButton, 12 }, { R.id.btnSabahEzanSesi, 3 } };
		for (int[] x : ses) { // the file from the sounds folder, then a built-in sound
			a.findViewById(x[0]).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			ListView lv = d.findViewById(R.id.listView1);
			bekle(() -> lv.getAdapter().getCount() == 13);
			lv.performItemClick(null, x[1], x[1]);
			MediaPlayer mp = ReflectionHelpers.getField(a, "mp");
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
			d.findViewById(R.id.btnDialogTamam).performClick();
		}
		c.pause();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.ayarlarbasariylakaydedildi), ShadowToast.getTextOfLatestToast());
		SharedPreferences ayar = app.getSharedPreferences("AYARLAR", 0);
		assertEquals("-100", ayar.getString("sapmasuresi", ""));
		assertTrue(ayar.getBoolean("kazatakip", false));
		assertEquals(1, ayar.getInt("local", 0));
		assertEquals(1, ayar.getInt("dst", 0));
		assertEquals(20, ayar.getInt("vakitsessizsure", 0));
		VakitHelper vh = new VakitHelper(app);
		assertEquals(32, vh.ayarImsakUyariSuresi);
		assertEquals(12, vh.getUyariSesi(1));
		assertEquals(dosya.getPath(), vh.getUyariPath(1));
		assertEquals(3, vh.getEzanSesi(1));
	}

	@Test
	public void settingsUpdateTimesAndChangeLocationButtons() throws Exception {
		app.getSharedPreferences("ULKE", 0).edit().putString("ulke", "Türkiye").putString("sehir", "İstanbul").commit();
		AyarlarActivity a = Robolectric.buildActivity(AyarlarActivity.class).setup().get();
		a.findViewById(R.id.button2).performClick();
		bekle(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(a.getString(R.string.vakitleirkayitbasarili), ShadowToast.getTextOfLatestToast());
		assertEquals(bugun(0), app.getSharedPreferences("VAKITLER", 0).getString("0", ""));
		a.findViewById(R.id.button1).performClick();
		assertEquals(UlkeSehirAyarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void secondCitySlotIsReadWhenActiveAndAFailedDownloadKeepsTheOldTimes() throws Exception {
		VakitleriYukleyici vy = new VakitleriYukleyici(app);
		assertTrue(vy.VakitleriGetir("Türkiye", "İstanbul"));
		assertTrue(vy.VakitleriGetir2("Suudi Arabistan", "Mekke")); // same zone as Istanbul
		assertFalse(vy.VakitleriGetir("Mısır", "Yok")); // the service knows no such city: nothing changes
		SharedPreferences ulke = app.getSharedPreferences("ULKE", 0);
		assertEquals("İstanbul", ulke.getString("sehir", ""));
		assertEquals("Suudi Arabistan", ulke.getString("ulke2", ""));
		assertEquals("Mekke", ulke.getString("sehir2", ""));
		app.getSharedPreferences("AYARLAR", 0).edit().putInt("aktifsehir", 2).putString("sapmasuresi", "5").putInt("dst", 1).commit();
		VakitHelper vh = new VakitHelper(app);
		assertTrue(vh.hasSecondCity());
		assertEquals("Mekke", vh.getSehir());
		assertFalse(vh.isOutOfDate());
		String imsak = app.getSharedPreferences("VAKITLER2", 0).getString(bugun(0) + "-IMSAK", "");
		assertEquals(new ParseUtil().parseStringtoDateforFile(imsak).getTime() + 3600000, vh.getBugun().getImsak().getTime());
		app.getSharedPreferences("AYARLAR", 0).edit().putInt("aktifsehir", 1).commit();
		vh = new VakitHelper(app);
		assertEquals("İstanbul", vh.getSehir());
		imsak = app.getSharedPreferences("VAKITLER", 0).getString(bugun(0) + "-IMSAK", "");
		assertEquals(new ParseUtil().parseStringtoDateforFile(imsak).getTime() + 65 * 60000, vh.getBugun().getImsak().getTime());
	}
}
