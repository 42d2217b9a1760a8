/*
 * Robolectric tests, run under the Turkish resource qualifier, drive the app's secondary screens
 * by clicking their views and checking the intents, texts, web pages and backgrounds that result.
 * Every test builds a fresh activity after Host.prepare has run in the @Before method. The helper
 * sayfa reads back the asset page a WebView last loaded. vakitler writes one day of prayer times
 * into shared preferences relative to the current clock, and arkaPlan reports which drawable a
 * view's background was created from. Hijri dates are checked against HijriCalendar computed in
 * the test itself, so the screen and that class must agree.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 16 (more menu), 17 (about), 18 (Hijri calendar), 19 (religious days), 20 (Mecca), 29 (tesbihat), in Turkish. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr")
public class MoreScreensTest {
	@Before
	public void host() {
		// Runs before each test, so every activity below is built after Host.prepare has set up
		// its state.
		Host.prepare();
	}

	@Test
	public void everyMenuEntryOpensItsScreen() {
		// ids and screens are parallel arrays. Entry i of ids must open the class named in
		// screens[i] once its package prefix and trailing "Activity" are stripped, so mnHicriL
		// must open HicriTakvimActivity.
		int[] ids = { R.id.mnZikirmatikL, R.id.mnAyarlarL, R.id.mnVakitlerL, R.id.mnHicriL, R.id.mnDiniL, R.id.mnMekkeL,
				R.id.mnHatirlaticilar, R.id.mnHakkindaL, R.id.mnKibleL, R.id.mnKutuphane, R.id.mnOnlineH, R.id.mnKazalar, R.id.mnFazlasi };
		String[] screens = { "zikirmatik.Zikirmatik", "Ayarlar", "Vakitler", "HicriTakvim", "DiniGunler", "Mekke", "Hatirlaticilar",
				"Hakkinda", "Compass", "Kutuphane", "hatim.Hatim", "Kazalar", "Fazlasi" };
		// The loop runs one step past the arrays on purpose: at i == ids.length it clicks the home
		// entry mnAnaSayfaL instead.
		for (int i = 0; i <= ids.length; i++) {
			// A new FazlasiActivity is built for every entry because each click is expected to
			// finish it, so one instance cannot serve two clicks.
			Activity a = Robolectric.buildActivity(FazlasiActivity.class).setup().get();
			a.findViewById(i < ids.length ? ids[i] : R.id.mnAnaSayfaL).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertTrue(a.isFinishing());
			// Home is expected to finish the menu without starting anything, so the check stops
			// here before reading a component from a null intent.
			if (i == ids.length) {
				assertNull("home only goes back", started);
				break;
			}
			// The pattern removes the package prefix and the "Activity" suffix, so
			// "com.draverio.ezanvaktiold.zikirmatik.ZikirmatikActivity" compares as
			// "zikirmatik.Zikirmatik".
			assertEquals(screens[i], started.getComponent().getClassName().replaceAll("^com.draverio.ezanvaktiold.|Activity$", ""));
			// A non-null resolveActivity shows that the intent resolves to an activity the package
			// manager knows.
			assertNotNull("declared in the manifest", a.getPackageManager().resolveActivity(started, 0));
		}
	}

	@Test
	public void everyAboutLinkSendsItsIntent() {
		Activity a = Robolectric.buildActivity(HakkindaActivity.class).setup().get();
		int[] links = { R.id.banner, R.id.mail, R.id.hafizaL, R.id.annemL, R.id.askimL, R.id.halemiL, R.id.ezanVL, R.id.bebekL };
		// starts is parallel to links. The banner and the last two links are expected to be http
		// addresses, mail a mailto URI, and the four in the middle store detail URIs built from
		// the shared prefix m.
		String m = "market://details?id=", starts[] = { "http://", "mailto:", m, m, m, m, "http://", "http://" };
		Set<Uri> sent = new HashSet<>();
		for (int i = 0; i < links.length; i++) {
			a.findViewById(links[i]).performClick();
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, in.getAction());
			assertTrue(in.getData().toString(), in.getData().toString().startsWith(starts[i]));
			// Set.add returns false on a repeat, so two links sending the same URI fail the test.
			assertTrue(in.getData() + " twice", sent.add(in.getData()));
		}
		// Unlike the more menu, this screen is expected to stay open after sending each link.
		assertFalse("links keep the screen", a.isFinishing());
	}

	@Test
	public void meccaShowsItsTimeEverySecondWhileShown() throws Exception {
		ActivityController<MekkeActivity> c = Robolectric.buildActivity(MekkeActivity.class).setup();
		// The content frame's first child is the layout root. Its second and third children are
		// the date and clock views, so reordering the layout breaks these lookups.
		ViewGroup ll = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		TextView tarih = (TextView) ll.getChildAt(1), saat = (TextView) ll.getChildAt(2);
		SimpleDateFormat d = new SimpleDateFormat("d MMMM yyyy EEEE"), s = new SimpleDateFormat("HH:mm:ss");
		// Both formats use Riyadh's zone, so the expected text is Mecca's date and time whatever
		// the device zone is.
		d.setTimeZone(TimeZone.getTimeZone("Asia/Riyadh"));
		s.setTimeZone(TimeZone.getTimeZone("Asia/Riyadh"));
		Date now = new Date();
		assertEquals(d.format(now), tarih.getText().toString());
		// Both sides are reparsed from HH:mm:ss, so only the time of day is compared. The shown
		// clock may lag the test's clock by up to five seconds but may not run ahead of it.
		long fark = s.parse(s.format(now)).getTime() - s.parse(saat.getText().toString()).getTime();
		assertTrue(fark >= 0 && fark < 5000);
		// Clearing the text before advancing the looper one second shows that a redraw happened:
		// the update must write an eight-character HH:mm:ss back.
		saat.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(8, saat.getText().length());
		// After pause, three seconds of looper time must leave the cleared text empty, so the
		// per-second update has to stop on pause.
		c.pause();
		saat.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("no redraw once paused", "", saat.getText().toString());
	}

	private static String sayfa(Activity a) throws Exception {
		String url = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
		try (InputStream in = a.getAssets().open(url.replace("file:///android_asset/", ""))) {
			return url + "\n" + new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void hijriCalendarShowsTodayThenThePickedDate() {
		Activity a = Robolectric.buildActivity(HicriTakvimActivity.class).setup().get();
		TextView tv = a.findViewById(R.id.textView1);
		Calendar c = Calendar.getInstance();
		// HijriCalendar takes a one-based month, hence MONTH + 1. The expected text is the day,
		// the hicriaylar name at index month - 1, the year, a newline, then the dinigunler entry
		// at the index checkIfHolyDay returns.
		HijriCalendar hc = new HijriCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(hc.getHijriDay() + " " + a.getResources().getStringArray(R.array.hicriaylar)[hc.getHijriMonth() - 1] + " "
				+ hc.getHijriYear() + "\n" + a.getResources().getStringArray(R.array.dinigunler)[hc.checkIfHolyDay()], tv.getText().toString());
		// Turkish calendar dates: months whose new moon falls late in the UTC day begin a day later
		int[][] tarihler = { { 2024, Calendar.APRIL, 10 }, { 2026, Calendar.MAY, 27 }, { 2026, Calendar.DECEMBER, 16 } };
		// Parallel to tarihler. The third date has nothing after its newline, so index 0 of
		// dinigunler is expected to be empty.
		String[] hicri = { "1 Şevval 1445\nRamazan Bayramı 1. Gün", "10 Zilhicce 1447\nKurban Bayramı 1. Gün", "7 Recep 1448\n" };
		for (int i = 0; i < tarihler.length; i++) {
			((DatePicker) a.findViewById(R.id.datePicker1)).updateDate(tarihler[i][0], tarihler[i][1], tarihler[i][2]);
			// Only updateDate is called, so the picker's change alone must rewrite textView1.
			assertEquals(hicri[i], tv.getText().toString());
		}
	}

	@Test
	public void regaibIsTheThursdayBeforeRecepsFirstFriday() {
		// Recep 1437 began on a Friday: Regaib is the last day of Cemaziyelahir
		assertEquals(4, new HijriCalendar(2016, 4, 7).checkIfHolyDay());
		// A week later, 14 April 2016, is a Thursday inside Recep and must give 0, so only the
		// Thursday before Recep's first Friday gets index 4.
		assertEquals(0, new HijriCalendar(2016, 4, 14).checkIfHolyDay());
		// Recep 1446 began on a Wednesday
		assertEquals(4, new HijriCalendar(2025, 1, 2).checkIfHolyDay());
		// 26 December 2024 is the Thursday a week before 2 January 2025, still in Cemaziyelahir,
		// and must give 0.
		assertEquals(0, new HijriCalendar(2024, 12, 26).checkIfHolyDay());
	}

	@Test
	public void yearButtonsLoadPagesListingThatYearsReligiousDays() throws Exception {
		Activity a = Robolectric.buildActivity(DiniGunlerActivity.class).setup().get();
		// Opening the screen is expected to load the 2012 page before any button is pressed.
		assertTrue(sayfa(a).startsWith("file:///android_asset/dinigun/dini2012.htm\n"));
		// Buttons are indexed by year - 2012, so buttons[0] is btn2012.
		int[] buttons = { R.id.btn2012, R.id.btn2013, R.id.btn2014, R.id.btn2015, R.id.btn2016 };
		// Turkish month names are used so the formatted date matches the text inside the table's
		// <td> cells.
		SimpleDateFormat f = new SimpleDateFormat("d MMMM yyyy", new Locale("tr"));
		String[] names = a.getResources().getStringArray(R.array.dinigunler);
		for (int year = 2012; year <= 2016; year++) {
			a.findViewById(buttons[year - 2012]).performClick();
			String page = sayfa(a);
			assertTrue(page.startsWith("file:///android_asset/dinigun/dini" + year + ".htm\n"));
			int rows = 0;
			// Walks every day of the year. Calendar.Builder months are zero-based, so
			// setDate(year, 0, 1) is 1 January, and the loop ends when add rolls into the next
			// year.
			for (Calendar c = new Calendar.Builder().setDate(year, 0, 1).build(); c.get(Calendar.YEAR) == year; c.add(Calendar.DATE, 1)) {
				int h = new HijriCalendar(year, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).checkIfHolyDay();
				String day = "<td>" + f.format(c.getTime()) + "</td>";
				if (h > 0) {
					rows++;
					// The name is searched for only after this day's cell, so the same name
					// standing in an earlier row does not count.
					assertTrue(day + names[h], page.contains(day) && page.indexOf(names[h], page.indexOf(day)) > 0);
				}
			}
			// Splitting on "<tr><td>" yields one more piece than there are matches. The page must
			// therefore hold exactly as many such rows as holy days computed for the year.
			assertEquals(rows, page.split("<tr><td>").length - 1);
		}
	}

	/** Today's six times and tomorrow's imsak, in hours from now. */
	private static void vakitler(int... saat) {
		SimpleDateFormat gun = new SimpleDateFormat("yyyy-MM-dd"), tam = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// One clock reading anchors all seven times, so they keep their exact hour offsets from
		// each other.
		long now = System.currentTimeMillis();
		RuntimeEnvironment.getApplication().getSharedPreferences("ULKE", 0).edit().putString("sehir", "ISTANBUL").commit();
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("VAKITLER", 0).edit();
		// The update time is written as one minute ago in the same format as the times.
		e.putString("guncelleme", tam.format(new Date(now - 60000)));
		// IMSAK appears twice because index 6 is tomorrow's imsak.
		String[] adlar = { "IMSAK", "GUNES", "OGLE", "IKINDI", "AKSAM", "YATSI", "IMSAK" };
		// i / 6 is 0 for the six entries of today and 1 for the seventh, so only the seventh key
		// carries tomorrow's date. Each key is "yyyy-MM-dd-NAME" and each value is now plus
		// saat[i] hours, so an argument of -9 stores a time nine hours ago.
		for (int i = 0; i < 7; i++)
			e.putString(gun.format(new Date(now + i / 6 * 86400000L)) + "-" + adlar[i], tam.format(new Date(now + saat[i] * 3600000L))).commit();
	}

	/**
	 * Returns the drawable resource the view's background was created from, which lets tests tell
	 * activebutton from passivebutton.
	 */
	private static int arkaPlan(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tesbihatOpensThePageBeforeTheNextTimeAndButtonsSwitchPages() throws Exception {
		// Ogle was two hours ago and ikindi is in one hour, so ikindi is next, and the page
		// expected is that of the time before it, ogle.
		vakitler(-9, -7, -2, 1, 3, 5, 20); // next: ikindi
		Activity a = Robolectric.buildActivity(TesbihatActivity.class).setup().get();
		assertTrue(sayfa(a).contains("<h1>Öğle Namazı Tesbihatı</h1>"));
		assertEquals(R.drawable.activebutton, arkaPlan(a, R.id.btnOgle));
		// Clicking aksam must both load its page and move the active background from the ogle
		// button to the aksam button.
		a.findViewById(R.id.btnAksam).performClick();
		assertTrue(sayfa(a).contains("<h1>Akşam Namazı Tesbihatı</h1>"));
		assertEquals(R.drawable.activebutton, arkaPlan(a, R.id.btnAksam));
		assertEquals(R.drawable.passivebutton, arkaPlan(a, R.id.btnOgle));
	}

	@Test
	public void tesbihatAfterYatsiIsYatsis() throws Exception {
		// All six of today's times have passed and tomorrow's imsak is next, so the page before
		// it, yatsi's, is expected.
		vakitler(-19, -17, -12, -9, -7, -5, 5); // next: tomorrow's imsak
		Activity a = Robolectric.buildActivity(TesbihatActivity.class).setup().get();
		assertTrue(sayfa(a).contains("<h1>Yatsı Namazı Tesbihatı</h1>"));
	}
}
