package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 6: the main screens, and the VakitHelper rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PrayerScreensMainTest {
	static final int TURUNCU = Color.rgb(229, 103, 23);
	private TimeZone tz;
	private Locale loc;
	Context app;

	@Before
	public void hazirla() {
		tz = TimeZone.getDefault();
		loc = Locale.getDefault();
		Host.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void geri() {
		TimeZone.setDefault(tz);
		Locale.setDefault(loc);
	}

	/** Local time is put near noon; today's six times (and tomorrow's) are stored at now + the given minutes. */
	static long vakitler(Context c, double... dk) {
		long now = System.currentTimeMillis() / 1000 * 1000; // stored times keep whole seconds
		TimeZone.setDefault(new SimpleTimeZone((int) (720 - now / 60000 % 1440) * 60000, "oglen"));
		List<Gun> l = new ArrayList<Gun>();
		for (long g = 0; g < 2; g++) {
			Gun x = new Gun();
			Date[] d = { x.imsak, x.gunes, x.ogle, x.ikindi, x.aksam, x.yatsi };
			for (int i = 0; i < 6; i++)
				d[i].setTime(now + g * 86400000L + (long) (dk[i] * 60000));
			x.tarih.setTime(x.imsak.getTime());
			l.add(x);
		}
		assertTrue(new VakitleriYukleyici(c).vakitleriKaydet(l, 1));
		c.getSharedPreferences("ULKE", 0).edit().putString("ulke", "Türkiye").putString("sehir", "İstanbul").commit();
		return now;
	}

	static void bekle(BooleanSupplier b) throws Exception {
		for (int i = 0; i < 300 && !b.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(b.getAsBoolean());
	}

	static String yazi(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent alarm(Context c, Class<?> hedef, long zaman) {
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(c.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (i.getComponent().getClassName().equals(hedef.getName()) && s.triggerAtTime == zaman)
				return i;
		}
		return null;
	}

	@Test
	public void mainScreenDownloadsOutOfDateTimesThenShowsThemAndArmsAlarms() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
		app.getSharedPreferences("ULKE", 0).edit().putString("ulke", "Türkiye").putString("sehir", "İstanbul").commit();
		app.getSharedPreferences("VAKITLER", 0).edit().putString("guncelleme", "2020-01-01 00:00:00").commit();
		EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		bekle(() -> yazi(a, R.id.vktImsak).length() > 0);
		VakitHelper vh = new VakitHelper(app);
		assertFalse(vh.isOutOfDate());
		assertEquals(new ParseUtil().parseVakitToString(vh.getBugun().getYatsi()), yazi(a, R.id.vktYatsi));
		assertEquals("İstanbul", yazi(a, R.id.lblSehir));
		Vakit v = vh.getSonrakiVakit();
		Intent ezan = alarm(a, EzanOkuyanActivity.class, v.vakitSaati.getTime());
		assertEquals(v.vakitSirasi, ezan.getIntExtra("vakitSirasi", 0));
		assertNotNull(alarm(a, UyariVerenActivity.class, vh.getSonrakiUyari(v.vakitSirasi).vakitSaati.getTime()));
	}

	@Test
	public void tickMovesCountdownHighlightAndKerahatLabelWhenATimePasses() throws Exception {
		vakitler(app, -300, -120, 300, 400, 500, 600);
		Robolectric.buildActivity(EzanVaktiActivity.class).setup(); // loads the classes, so the next start is quick
		long now = vakitler(app, -300, -120, 0.07, 90, 200, 300);
		EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(a.getString(R.string.kerahat), yazi(a, R.id.lblVaktinCikmasina));
		assertEquals(TURUNCU, ((TextView) a.findViewById(R.id.lblGunes)).getCurrentTextColor());
		assertEquals("00", yazi(a, R.id.vktKalan1));
		assertEquals(a.getString(R.string.dakika), yazi(a, R.id.lblKalan1));
		Thread.sleep(Math.max(0, now + 4700 - System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(TURUNCU, ((TextView) a.findViewById(R.id.vktOgle)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.lblGunes)).getCurrentTextColor());
		assertEquals(a.getString(R.string.vaktincikmasina), yazi(a, R.id.lblVaktinCikmasina));
		assertEquals("01", yazi(a, R.id.vktKalan1));
		assertEquals(a.getString(R.string.saat), yazi(a, R.id.lblKalan1));
	}

	@Test
	public void ratingPromptOnThirtiethStartMenuAndMissingCity() throws Exception {
		vakitler(app, -300, -120, 60, 90, 200, 300);
		String[] anahtar = { "oylandimi", null, "dahadagosterme" };
		for (int b = 0; b < 3; b++) {
			app.getSharedPreferences("ULKE", 0).edit().putInt("kackez", 30).commit();
			EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			ViewGroup ll = (ViewGroup) d.findViewById(android.R.id.content);
			((ViewGroup) ll.getChildAt(0)).getChildAt(b + 1).performClick();
			assertFalse(d.isShowing());
			if (anahtar[b] != null)
				assertTrue(app.getSharedPreferences("ULKE", 0).getBoolean(anahtar[b], false));
			else
				assertEquals(31, app.getSharedPreferences("ULKE", 0).getInt("kackez", 0));
			if (b == 0)
				assertEquals("market://details?id=com.draverio.ezanvaktiold", shadowOf(a).getNextStartedActivity().getDataString());
			app.getSharedPreferences("ULKE", 0).edit().remove(anahtar[0]).remove(anahtar[2]).commit();
		}
		app.getSharedPreferences("ULKE", 0).edit().putInt("kackez", 31).commit();
		EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		assertEquals(32, app.getSharedPreferences("ULKE", 0).getInt("kackez", 0));
		int[] menu = { R.id.mnKibleL, R.id.mnKutuphane, R.id.mnOnlineH, R.id.mnKazalar, R.id.mnFazlasi };
		Class<?>[] hedef = { Compass.class, KutuphaneActivity.class, com.draverio.ezanvaktiold.hatim.HatimActivity.class,
				KazalarActivity.class, FazlasiActivity.class };
		for (int i = 0; i < menu.length; i++) {
			a.findViewById(menu[i]).performClick();
			assertEquals(hedef[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		app.getSharedPreferences("ULKE", 0).edit().clear().commit();
		a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		assertEquals(a.getString(R.string.ayaryok), ShadowToast.getTextOfLatestToast());
		assertEquals(UlkeSehirAyarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void legacyMainScreenShowsTimesKerahatNoteAndArmsEzan() throws Exception {
		long now = vakitler(app, -300, -120, 30.9, 90, 200, 300);
		app.getSharedPreferences("AYARLAR", 0).edit().putInt("gorunum", 1).commit();
		EzanVaktiActivity yeni = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		assertTrue(yeni.isFinishing());
		assertEquals(EzanVaktiActivityEski.class.getName(), shadowOf(yeni).getNextStartedActivity().getComponent().getClassName());
		EzanVaktiActivityEski a = Robolectric.buildActivity(EzanVaktiActivityEski.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ParseUtil().parseVakitToString(new Date(now - 120 * 60000)), yazi(a, R.id.lblGunesSaati));
		String kalan = yazi(a, R.id.lblVaktinCikmasina);
		assertTrue(kalan, kalan.startsWith("0 " + a.getString(R.string.saat) + " 31 ") && kalan.endsWith(" (Kerahat Vakti)"));
		assertNotNull(a.findViewById(R.id.gunesLayout).getBackground());
		assertNull(a.findViewById(R.id.ogleLayout).getBackground());
		assertEquals(3, alarm(a, EzanOkuyanActivity.class, now + 1854000).getIntExtra("vakitSirasi", 0));
	}

	@Test
	public void languageSettingPicksTurkishOrEnglishTexts() throws Exception {
		vakitler(app, -300, -120, 60, 90, 200, 300);
		String[] beklenen = { "İmsak", "Imsak" };
		for (int dil = 1; dil <= 2; dil++) {
			app.getSharedPreferences("AYARLAR", 0).edit().putInt("local", dil).commit();
			EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
			assertEquals(beklenen[dil - 1], yazi(a, R.id.lblImsak));
		}
	}

	@Test
	public void helperAgeLimitsNextTimeAndWarningFallThrough() throws Exception {
		long now = vakitler(app, -300, -120, 30, 90, 200, 300);
		String[] yas = { "26", "30", "-1" };
		boolean[][] beklenen = { { true, false }, { true, true }, { false, true } };
		ParseUtil pu = new ParseUtil();
		for (int i = 0; i < 3; i++) {
			app.getSharedPreferences("VAKITLER", 0).edit()
					.putString("guncelleme", pu.parseGunToString(new Date(now - Long.parseLong(yas[i]) * 86400000L))).commit();
			VakitHelper vh = new VakitHelper(app);
			assertEquals(yas[i], beklenen[i][0], vh.isRemainingOut());
			assertEquals(yas[i], beklenen[i][1], vh.isOutOfDate());
		}
		now = vakitler(app, -300, -120, 30, 90, 200, 300);
		VakitHelper vh = new VakitHelper(app);
		assertEquals(3, vh.getSonrakiVakit().vakitSirasi);
		Vakit u = vh.getSonrakiUyari(3); // the 45-minute ogle warning has passed: the ikindi warning is next
		assertEquals(4, u.vakitSirasi);
		assertEquals(now + 45 * 60000, u.vakitSaati.getTime());
		now = vakitler(app, -300, -200, -100, -50, -20, -10);
		vh = new VakitHelper(app);
		Vakit v = vh.getSonrakiVakit(); // after yatsi: tomorrow's imsak
		assertEquals(1, v.vakitSirasi);
		assertEquals(now + 86400000L - 300 * 60000, v.vakitSaati.getTime());
		app.getSharedPreferences("AYARLAR", 0).edit().putString("sapmasuresi", "2").putInt("dst", 2).commit();
		assertEquals(now + 86400000L - 358 * 60000, new VakitHelper(app).getSonrakiVakit().vakitSaati.getTime());
	}
}
