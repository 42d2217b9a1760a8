/*
 * Tests the main prayer-time screen, its legacy layout EzanVaktiActivityEski, and the VakitHelper
 * rules they use, all against times stored through VakitleriYukleyici. The static helpers are
 * shared with PrayerScreensSetupTest by static import. vakitler stores two days of times at minute
 * offsets from now and sets the default zone so that now is local noon. eskimisVakitler makes the
 * stored times look stale so screens download fresh ones. bekle polls a condition while pumping
 * the main looper, and alarm finds a scheduled AlarmManager intent by target class and trigger
 * time. Because vakitler changes the default zone and the locale can change too, geri restores
 * both after every test.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1, 2 and 6: the main screens, and the VakitHelper rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PrayerScreensMainTest {
	/**
	 * The highlight colour the tests expect on the label of the current or next time.
	 */
	static final int TURUNCU = Color.rgb(229, 103, 23);
	/**
	 * Captured when the test instance is created, before the test body changes anything, so geri
	 * can restore it.
	 */
	TimeZone tz = TimeZone.getDefault();
	Locale loc = Locale.getDefault();
	/**
	 * Static so the static helpers can reach it; hazirla reassigns it before every test.
	 */
	static Context app;

	@Before
	public void hazirla() {
		Host.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void geri() {
		TimeZone.setDefault(tz);
		Locale.setDefault(loc);
	}

	static SharedPreferences p(String ad) {
		return app.getSharedPreferences(ad, 0);
	}

	/** Local time set near noon; today's six times (and tomorrow's) stored at now + the given minutes. */
	static long vakitler(double... dk) {
		// Truncated to whole seconds because stored times keep only seconds; without this, exact
		// equality with alarm trigger times could fail.
		long now = System.currentTimeMillis() / 1000 * 1000; // stored times keep whole seconds
		// Sets the offset so that local time is 12:00 at now. now / 60000 % 1440 is the UTC minute
		// of the day, and 720 minus it is the offset in minutes: at 09:30 UTC, minute 570, the
		// offset is +150 minutes. Offsets from -300 to +600 minutes then stay within one local
		// day.
		TimeZone.setDefault(new SimpleTimeZone((int) (720 - now / 60000 % 1440) * 60000, "oglen"));
		List<Gun> l = new ArrayList<Gun>();
		for (long g = 0; g < 2; g++) {
			Gun x = new Gun();
			// The array holds the Gun's own Date objects, so setTime writes straight into x.
			Date[] d = { x.imsak, x.gunes, x.ogle, x.ikindi, x.aksam, x.yatsi, x.tarih };
			// i % 6 gives tarih, the seventh field, the imsak offset dk[0]. g = 1 shifts the
			// second Gun by exactly one day.
			for (int i = 0; i < 7; i++)
				d[i].setTime(now + g * 86400000L + (long) (dk[i % 6] * 60000));
			l.add(x);
		}
		assertTrue(new VakitleriYukleyici(app).vakitleriKaydet(l, 1));
		// The country and city are written after saving, so the screens find a location.
		p("ULKE").edit().putString("ulke", "Türkiye").putString("sehir", "İstanbul").commit();
		return now;
	}

	static void bekle(BooleanSupplier b) throws Exception {
		// Polls up to 300 times, each with 50 ms of real sleep and 50 ms of looper time, about 15
		// seconds in all. This lets background threads finish and their posted UI work run; the
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 300 && !b.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(b.getAsBoolean());
	}

	static String yazi(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int renk(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	static String acilan(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static Intent alarm(Context c, Class<?> hedef, long zaman) {
		// Scans every scheduled alarm and returns null when none matches both the class and the
		// exact trigger time.
		for (ScheduledAlarm s : shadowOf(c.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (i.getComponent().getClassName().equals(hedef.getName()) && s.triggerAtTime == zaman)
				return i;
		}
		return null;
	}

	/** A city whose stored times have run out. */
	static void eskimisVakitler() {
		p("ULKE").edit().putString("ulke", "Türkiye").putString("sehir", "İstanbul").commit();
		// An update stamp in 2020 makes the stored times stale, so a screen opened next must
		// download again.
		p("VAKITLER").edit().putString("guncelleme", "2020-01-01 00:00:00").commit();
	}

	/** The downloaded day's yatsi is shown in the yatsi view, and the next ezan and warning are armed. */
	static VakitHelper indirilenlerGosterildiVeKuruldu(Activity a, int yatsi) {
		VakitHelper vh = new VakitHelper(app);
		// The shown yatsi must equal today's stored yatsi as ParseUtil formats it.
		assertEquals(new ParseUtil().parseVakitToString(vh.getBugun().getYatsi()), yazi(a, yatsi));
		Vakit v = vh.getSonrakiVakit();
		// The ezan alarm must trigger exactly at the next time and carry that time's order in
		// vakitSirasi.
		assertEquals(v.vakitSirasi, alarm(a, EzanOkuyanActivity.class, v.vakitSaati.getTime()).getIntExtra("vakitSirasi", 0));
		// A warning alarm must also be armed at the warning time VakitHelper gives for the same
		// order.
		assertNotNull(alarm(a, UyariVerenActivity.class, vh.getSonrakiUyari(v.vakitSirasi).vakitSaati.getTime()));
		return vh;
	}

	@Test
	public void mainScreenDownloadsOutOfDateTimesThenShowsThemAndArmsAlarms() throws Exception {
		eskimisVakitler();
		EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		bekle(() -> yazi(a, R.id.vktImsak).length() > 0);
		VakitHelper vh = indirilenlerGosterildiVeKuruldu(a, R.id.vktYatsi);
		// After the download the stored times no longer count as out of date.
		assertFalse(vh.isOutOfDate());
		assertEquals("İstanbul", yazi(a, R.id.lblSehir));
	}

	@Test
	public void mainScreenShowsNoTimesAfterAFailedDownloadRestsWhilePausedAndShowsTimesDownloadedOnResume() throws Exception {
		eskimisVakitler();
		p("ULKE").edit().putString("sehir", "Yok").commit(); // the service knows no such city: the download fails
		// Records the threads already running, so the loop below can tell which ones the screen
		// started.
		Set<Thread> once = Thread.getAllStackTraces().keySet();
		ActivityController<EzanVaktiActivity> c = Robolectric.buildActivity(EzanVaktiActivity.class).setup();
		EzanVaktiActivity a = c.get();
		// Joins only new threads whose names start with "Thread-", waiting up to 15 seconds each.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!once.contains(t) && t.getName().startsWith("Thread-"))
				t.join(15000); // the download
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the failed download both imsak and the countdown must stay empty.
		assertEquals("", yazi(a, R.id.vktImsak) + yazi(a, R.id.vktKalan1));
		c.pause();
		// The city is changed while paused; resume must download for İzmir and show it.
		p("ULKE").edit().putString("sehir", "İzmir").commit();
		c.resume();
		bekle(() -> yazi(a, R.id.lblSehir).equals("İzmir"));
		c.pause();
		((TextView) a.findViewById(R.id.vktKalan1)).setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", yazi(a, R.id.vktKalan1)); // no tick while paused
		eskimisVakitler(); // on resume another city's run-out times are downloaded
		c.resume();
		bekle(() -> yazi(a, R.id.lblSehir).equals("İstanbul"));
		indirilenlerGosterildiVeKuruldu(a, R.id.vktYatsi);
		// The countdown is written again once the screen is resumed.
		assertNotEquals("", yazi(a, R.id.vktKalan1));
	}

	@Test
	public void tickMovesCountdownHighlightAndKerahatLabelWhenATimePasses() throws Exception {
		// These times only serve the warm-up start below and are overwritten right after.
		vakitler(-300, -120, 300, 400, 500, 600);
		Robolectric.buildActivity(EzanVaktiActivity.class).setup(); // loads the classes, so the next start is quick
		// Ogle is 0.07 minutes, 4.2 seconds, after now. The screen therefore opens in gunes's
		// period, showing the kerahat label, with "00" minutes left.
		long now = vakitler(-300, -120, 0.07, 90, 200, 300);
		EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(a.getString(R.string.kerahat), yazi(a, R.id.lblVaktinCikmasina));
		assertEquals(TURUNCU, renk(a, R.id.lblGunes));
		assertEquals("00 " + a.getString(R.string.dakika), yazi(a, R.id.vktKalan1) + " " + yazi(a, R.id.lblKalan1));
		// Sleeps until 4.7 seconds after now, just past ogle at 4.2 seconds, then gives the looper
		// a second so the tick can run.
		Thread.sleep(Math.max(0, now + 4700 - System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(TURUNCU, renk(a, R.id.vktOgle));
		assertEquals(Color.WHITE, renk(a, R.id.lblGunes));
		assertEquals(a.getString(R.string.vaktincikmasina), yazi(a, R.id.lblVaktinCikmasina));
		// Ikindi is 90 minutes after now, so just under 90 minutes remain, shown as "01" hours.
		assertEquals("01 " + a.getString(R.string.saat), yazi(a, R.id.vktKalan1) + " " + yazi(a, R.id.lblKalan1));
	}

	@Test
	public void ratingPromptOnThirtiethStartMenuAndMissingCity() throws Exception {
		vakitler(-300, -120, 60, 90, 200, 300);
		// Indexed like the dialog's buttons: b + 1 is rate, later or never. "Later" sets no flag,
		// hence the null.
		String[] anahtar = { "oylandimi", null, "dahadagosterme" };
		for (int b = 0; b < 3; b++) { // rate, later, never
			// The prompt is expected at a start count of 30 when neither the rated nor the never
			// flag is set.
			p("ULKE").edit().putInt("kackez", 30).remove(anahtar[0]).remove(anahtar[2]).commit();
			EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
			Dialog d = ShadowDialog.getLatestDialog();
			((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(b + 1).performClick();
			assertFalse(d.isShowing());
			// "Later" only moves the count on to 31; the other two buttons set their flags.
			if (b == 1)
				assertEquals(31, p("ULKE").getInt("kackez", 0));
			else
				assertTrue(p("ULKE").getBoolean(anahtar[b], false));
			// "Rate" must open this package's store page.
			if (b == 0)
				assertEquals("market://details?id=com.draverio.ezanvaktiold", shadowOf(a).getNextStartedActivity().getDataString());
		}
		// With the count at 31 and the never flag cleared, this start only raises the count to 32.
		p("ULKE").edit().putInt("kackez", 31).remove(anahtar[2]).commit();
		EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		assertEquals(32, p("ULKE").getInt("kackez", 0));
		int[] menu = { R.id.mnKibleL, R.id.mnKutuphane, R.id.mnOnlineH, R.id.mnKazalar, R.id.mnFazlasi };
		Class<?>[] hedef = { Compass.class, KutuphaneActivity.class, com.draverio.ezanvaktiold.hatim.HatimActivity.class,
				KazalarActivity.class, FazlasiActivity.class };
		for (int i = 0; i < menu.length; i++) {
			a.findViewById(menu[i]).performClick();
			assertEquals(hedef[i].getName(), acilan(a));
		}
		// Clearing ULKE removes the city, so the screen must show ayaryok and open the location
		// screen.
		p("ULKE").edit().clear().commit();
		a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		assertEquals(a.getString(R.string.ayaryok), ShadowToast.getTextOfLatestToast());
		assertEquals(UlkeSehirAyarActivity.class.getName(), acilan(a));
	}

	@Test
	public void legacyMainScreenShowsTimesKerahatNoteAndArmsEzan() throws Exception {
		// Ogle is 30.9 minutes ahead while gunes is current, which the legacy label shows as 0
		// hours 31 minutes with the kerahat note.
		long now = vakitler(-300, -120, 30.9, 90, 200, 300);
		// gorunum 1 selects the legacy layout: the new screen must finish and forward to
		// EzanVaktiActivityEski.
		p("AYARLAR").edit().putInt("gorunum", 1).commit();
		EzanVaktiActivity yeni = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		assertTrue(yeni.isFinishing());
		assertEquals(EzanVaktiActivityEski.class.getName(), acilan(yeni));
		EzanVaktiActivityEski a = Robolectric.buildActivity(EzanVaktiActivityEski.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ParseUtil().parseVakitToString(new Date(now - 120 * 60000)), yazi(a, R.id.lblGunesSaati));
		assertEquals("0 " + a.getString(R.string.saat) + " 31 " + a.getString(R.string.dakika) + " (Kerahat Vakti)",
				yazi(a, R.id.lblVaktinCikmasina));
		// Only the current time's row, gunes, has a background.
		assertNotNull(a.findViewById(R.id.gunesLayout).getBackground());
		assertNull(a.findViewById(R.id.ogleLayout).getBackground());
		// 1854000 ms is 30.9 minutes, ogle's stored time, and ogle's order is 3.
		assertEquals(3, alarm(a, EzanOkuyanActivity.class, now + 1854000).getIntExtra("vakitSirasi", 0));
	}

	@Test
	public void legacyMainScreenTickMovesOnToTheNextTime() throws Exception {
		vakitler(-300, -120, 300, 400, 500, 600);
		p("AYARLAR").edit().putInt("gorunum", 1).commit();
		Robolectric.buildActivity(EzanVaktiActivityEski.class).setup(); // loads the classes, so the next start is quick
		long now = vakitler(-300, -120, 0.07, 90, 200, 300);
		EzanVaktiActivityEski a = Robolectric.buildActivity(EzanVaktiActivityEski.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(a.findViewById(R.id.gunesLayout).getBackground());
		Thread.sleep(Math.max(0, now + 4700 - System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(a.findViewById(R.id.gunesLayout).getBackground());
		assertNotNull(a.findViewById(R.id.ogleLayout).getBackground());
		// After ogle passes, the highlight moves to ogle's row, and about 89.9 minutes to ikindi
		// show as 1 hour 30 minutes.
		assertEquals("1 " + a.getString(R.string.saat) + " 30 " + a.getString(R.string.dakika), yazi(a, R.id.lblVaktinCikmasina));
	}

	@Test
	public void legacyMainScreenShowsAndArmsTimesDownloadedAgain() throws Exception {
		eskimisVakitler();
		p("AYARLAR").edit().putInt("gorunum", 1).commit();
		EzanVaktiActivityEski a = Robolectric.buildActivity(EzanVaktiActivityEski.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The legacy screen must likewise download stale times, show them and arm both alarms.
		indirilenlerGosterildiVeKuruldu(a, R.id.lblYatsiSaati);
	}

	@Test
	public void languageSettingPicksTurkishOrEnglishTexts() throws Exception {
		vakitler(-300, -120, 60, 90, 200, 300);
		String[] beklenen = { "İmsak", "Imsak" };
		// local 1 must give the Turkish label and local 2 the English one.
		for (int dil = 1; dil <= 2; dil++) {
			p("AYARLAR").edit().putInt("local", dil).commit();
			assertEquals(beklenen[dil - 1], yazi(Robolectric.buildActivity(EzanVaktiActivity.class).setup().get(), R.id.lblImsak));
		}
	}

	@Test
	public void helperAgeLimitsNextTimeAndWarningFallThrough() throws Exception {
		long now = vakitler(-300, -120, 30, 90, 200, 300);
		// Update ages in days: 26 days must give remaining-out only, 30 days both flags, and -1 (a
		// stamp tomorrow) out-of-date only.
		int[] yas = { 26, 30, -1 };
		boolean[][] beklenen = { { true, false }, { true, true }, { false, true } }; // remaining out, out of date
		for (int i = 0; i < 3; i++) {
			p("VAKITLER").edit().putString("guncelleme", new ParseUtil().parseGunToString(new Date(now - yas[i] * 86400000L))).commit();
			VakitHelper vh = new VakitHelper(app);
			assertEquals(beklenen[i][0], vh.isRemainingOut());
			assertEquals(beklenen[i][1], vh.isOutOfDate());
		}
		now = vakitler(-300, -120, 30, 90, 200, 300);
		VakitHelper vh = new VakitHelper(app);
		// Ogle, 30 minutes ahead, is the next time and has order 3.
		assertEquals(3, vh.getSonrakiVakit().vakitSirasi);
		Vakit u = vh.getSonrakiUyari(3); // the 45-minute ogle warning has passed: the ikindi warning is next
		assertEquals(4, u.vakitSirasi);
		// The expected warning is ikindi's, 45 minutes before its stored time of now + 90 minutes.
		assertEquals(now + 45 * 60000, u.vakitSaati.getTime());
		now = vakitler(-300, -200, -100, -50, -20, -10);
		Vakit v = new VakitHelper(app).getSonrakiVakit(); // after yatsi: tomorrow's imsak
		assertEquals(1, v.vakitSirasi);
		// After yatsi the next time is tomorrow's imsak: one day after the -300 minute offset.
		assertEquals(now + 86400000L - 300 * 60000, v.vakitSaati.getTime());
		p("AYARLAR").edit().putString("sapmasuresi", "2").putInt("dst", 2).commit();
		// With sapmasuresi "2" and dst 2 the same imsak comes 58 minutes earlier, which is one
		// hour back with the 2-minute offset added.
		assertEquals(now + 86400000L - 358 * 60000, new VakitHelper(app).getSonrakiVakit().vakitSaati.getTime());
	}
}
