/*
 * Tests the two home-screen widgets and the daily message started by its alarm. The shadow
 * AppWidgetManager creates each widget and draws it at once. guncelle reaches later states by
 * enabling the provider and firing its one-minute repeating alarm, so the update runs the way it
 * does in the app. The setup and helpers come from AlarmJobsTest.
 */
package com.draverio.ezanvaktiold;

import static com.draverio.ezanvaktiold.AlarmJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import java.util.Date;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Jobs 11 and 15: the two widgets, the daily message. */
@RunWith(RobolectricTestRunner.class)
public class AlarmWidgetTest {
	static final int TURUNCU = 0xFFE16717;

	@Before
	public void hazirla() {
		// Reuses the shared setup so that app and players are set.
		new AlarmJobsTest().hazirla();
	}

	static ShadowAppWidgetManager w() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	static int renk(View w, int id) {
		return ((TextView) w.findViewById(id)).getCurrentTextColor();
	}

	/** onEnabled's repeating alarm fires: its update action reaches the widget through the manifest. */
	static void guncelle(AppWidgetProvider p) {
		// Enabling comes first because it schedules the repeating alarm read below.
		p.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(60000, am.peekNextScheduledAlarm().getIntervalMs());
		// Firing sends the alarm's update intent, and idling lets the provider handle it before
		// the views are read.
		am.fireAlarm(am.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void widget() {
		vakitler(3, -300, -240, 135, 180, 240, 300, 900);
		int id = w().createWidget(updatewidget.class, R.layout.widget);
		View v = w().getViewFor(id);
		assertEquals(new ParseUtil().parseVakitToString(new Date(System.currentTimeMillis() + 135 * DK)), yazi(v, R.id.woglevakti));
		assertEquals("İstanbul", yazi(v, R.id.wSehirb));
		// The pattern accepts 14 or 15 minutes, because the clock moves between writing the times
		// and drawing the widget.
		assertTrue(yazi(v, R.id.wlblKalanSure).matches("02 : 1[45]"));
		// The last time already passed, güneş, is drawn in TURUNCU.
		assertEquals(TURUNCU, renk(v, R.id.wgunesvakti));
		// after yatsi: tomorrow's imsak in minutes; a long city name takes the small text
		vakitler(3, -600, -500, -400, -300, -200, -100, 40);
		app.getSharedPreferences("ULKE", 0).edit().putString("sehir", "Afyonkarahisar").commit();
		guncelle(new updatewidget());
		v = w().getViewFor(id);
		// After yatsı the remaining time counts to tomorrow's imsak at 40 minutes and shows
		// minutes only.
		assertTrue(yazi(v, R.id.wlblKalanSure).matches("(39|40)  " + app.getString(R.string.dakika)));
		assertEquals(TURUNCU, renk(v, R.id.wyatsivakti));
		// A long city name hides wSehirb and is written in wSehirk instead.
		assertEquals(View.GONE, v.findViewById(R.id.wSehirb).getVisibility());
		assertEquals("Afyonkarahisar", yazi(v, R.id.wSehirk));
	}

	@Test
	public void compactWidget() {
		vakitler(3, -300, -240, -60, 45, 240, 300, 900);
		int id = w().createWidget(updatewidget2.class, R.layout.kwidget);
		// The compact widget names the next time: ikindi at 45 minutes, and akşam at 135 after the
		// update.
		assertEquals(app.getString(R.string.ikindiye), yazi(w().getViewFor(id), R.id.wvakitadi));
		assertTrue(yazi(w().getViewFor(id), R.id.wkalansure).matches("00:4[45]"));
		vakitler(3, -300, -240, -60, -5, 135, 300, 900);
		guncelle(new updatewidget2());
		assertEquals(app.getString(R.string.aksama), yazi(w().getViewFor(id), R.id.wvakitadi));
		assertTrue(yazi(w().getViewFor(id), R.id.wkalansure).matches("02:1[45]"));
	}

	/** The daily message armed by the warning chain, started from its alarm, after the service answers. */
	static MessengerActivity mesaj() throws Exception {
		vakitler(3, -60, 120, 300, 400, 500, 600, 1500);
		boot();
		// Boot arms the daily message alarm 445319. The test only requires it to fire between
		// 10:00 and 19:59 local time.
		int saat = new Date(alarm(445319).triggerAtTime).getHours();
		assertTrue(saat >= 10 && saat <= 19);
		MessengerActivity a = baslat(MessengerActivity.class, niyet(445319));
		// Waits up to about 3 s for the background count to reach the Handler, which either
		// finishes the activity or sets a layout.
		for (int k = 0; k < 300 && !a.isFinishing() && ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0; k++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	@Test
	public void dailyMessage() throws Exception {
		ayar().putString("hatimidentifier", "ayse@mail.example").commit();
		MessengerActivity a = mesaj();
		// The layout's children are the text, the open button and the close button, in that order;
		// 5 pending is the count expected here.
		ViewGroup ll = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(a.getString(R.string.messenger_bekleyen, 5), yazi(ll.getChildAt(0)));
		ll.getChildAt(1).performClick();
		assertEquals(DuaKardesligiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void dailyMessageRules() throws Exception {
		// Without an identifier, onCreate finishes before any thread starts.
		assertTrue(mesaj().isFinishing()); // no identifier
	}
}
