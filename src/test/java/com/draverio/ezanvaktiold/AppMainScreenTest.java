/*
 * Checks the launcher's main screen in two states. After VakitleriYukleyici has stored a city's
 * times, the screen should show the six daily times, the city name and a two-part countdown.
 * AlarmManager should also hold a pending intent for EzanOkuyanActivity at the earliest stored
 * time not yet past. With nothing downloaded, setup should instead start UlkeSehirAyarActivity.
 * Expected values are read back from the "VAKITLER" preferences, so the test holds on any day and
 * at any hour.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Job 1, the main screen as the launcher starts it: after a download, and with no city saved. */
@RunWith(RobolectricTestRunner.class)
public class AppMainScreenTest {

	@Test
	public void afterDownloadShowsTimesCityCountdownAndArmsNextEzan() throws Exception {
		Host.prepare();
		Context ctx = RuntimeEnvironment.getApplication();
		// The download must succeed before the activity is built, because every assertion below
		// compares the screen and the alarm against what this call stored.
		assertTrue(new VakitleriYukleyici(ctx).VakitleriGetir("Türkiye", "Ankara"));
		Activity a = Robolectric.buildActivity(EzanVaktiActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Advances the main looper clock by 1.1 s, so work the screen posted with a delay of up to
		// that long runs before any text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		SharedPreferences v = ctx.getSharedPreferences("VAKITLER", 0);
		String bugun = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int[] ids = { R.id.vktImsak, R.id.vktGunes, R.id.vktOgle, R.id.vktIkindi, R.id.vktAksam, R.id.vktYatsi };
		// ids and adlar are parallel arrays. Stored values have the pattern "yyyy-MM-dd HH:mm:ss",
		// so substring(11, 16) skips the 10-character date and the space and keeps "HH:mm", which
		// is the form the labels show.
		String[] adlar = { "IMSAK", "GUNES", "OGLE", "IKINDI", "AKSAM", "YATSI" };
		for (int i = 0; i < 6; i++)
			assertEquals(adlar[i], v.getString(bugun + "-" + adlar[i], "").substring(11, 16), metin(a, ids[i]));
		assertEquals("Ankara", metin(a, R.id.lblSehir));
		// Each countdown part must be exactly two digits, so a zero has to be padded, as in "05".
		assertTrue(metin(a, R.id.vktKalan1).matches("\\d\\d") && metin(a, R.id.vktKalan2).matches("\\d\\d"));
		assertTrue(metin(a, R.id.lblKalan2).length() > 0);

		// the next ezan alarm fires at the earliest stored time still ahead
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long simdi = System.currentTimeMillis(), sonraki = Long.MAX_VALUE;
		// Scans every stored day, not only today, so after the last time of today the next day's
		// IMSAK is the expected target. Any key ending in a dash and one of the six names counts.
		for (Map.Entry<String, ?> e : v.getAll().entrySet())
			if (e.getKey().matches(".*-(IMSAK|GUNES|OGLE|IKINDI|AKSAM|YATSI)")) {
				long t = f.parse((String) e.getValue()).getTime();
				if (t >= simdi && t < sonraki)
					sonraki = t;
			}
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm ezan = null;
		// Skips alarms without a PendingIntent and keeps the last one whose saved intent targets
		// EzanOkuyanActivity.
		for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms())
			if (s.operation != null && EzanOkuyanActivity.class.getName()
					.equals(shadowOf(s.operation).getSavedIntent().getComponent().getClassName()))
				ezan = s;
		assertTrue("ezan alarm armed", ezan != null);
		assertEquals(sonraki, ezan.getTriggerAtMs());
		// The trigger time is also handed to the ezan screen as the long extra "saat", so it must
		// equal the alarm time exactly.
		assertEquals(sonraki, shadowOf(ezan.operation).getSavedIntent().getLongExtra("saat", 0));
	}

	@Test
	public void withoutCityOpensLocationScreen() {
		Host.prepare();
		// No download happens in this test, so the screen has no city to show.
		Activity a = Robolectric.buildActivity(EzanVaktiActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UlkeSehirAyarActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Casts to TextView, so id must name a TextView or a subclass of it, or a ClassCastException
	 * ends the test.
	 */
	private static String metin(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
