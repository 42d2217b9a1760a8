/*
 * Tests the missed-prayer counters, the reminder settings with their sound picker, and the
 * reminder activity with its alarm chain. Each test first runs AlarmJobsTest's setup, writes times
 * with tomorrow's imsak 600 minutes ahead, and creates an empty zil.mp3 under EzanVakti/sesler on
 * mounted external storage. The sound lists offer that file as the file sound.
 */
package com.draverio.ezanvaktiold;

import static com.draverio.ezanvaktiold.AlarmJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.os.*;
import android.widget.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Jobs 12-14: missed prayers, reminder settings, reminder alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReminderTest {
	String zil;

	@Before
	public void hazirla() throws Exception {
		// Calling the other class's @Before sets the shared static app and players that the
		// imported helpers read.
		new AlarmJobsTest().hazirla();
		// Tomorrow's imsak at 600 minutes is the reference point for the sahur and teheccüd
		// reminder times below.
		vakitler(3, -300, -240, 30, 180, 240, 300, 600);
		// The storage is marked as mounted before the directory is created on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File d = new File(Environment.getExternalStorageDirectory(), "EzanVakti/sesler");
		d.mkdirs();
		// zil keeps the file's path, which is later compared with saved paths and player sources.
		zil = dosya(d, "zil.mp3");
	}

	static SharedPreferences kaza() {
		return app.getSharedPreferences("KAZALAR", 0);
	}

	static SharedPreferences hat() {
		return app.getSharedPreferences("HATIRLATICILAR", 0);
	}

	@Test
	public void missedPrayers() {
		kaza().edit().putString("ogle", "2").commit();
		ActivityController<KazalarActivity> c = Robolectric.buildActivity(KazalarActivity.class).setup();
		KazalarActivity a = c.get();
		assertEquals("2", yazi(a, R.id.lblkazaOgle));
		// Plus stores the new count at once, 2 to 3; the two minuses that follow leave 1 on
		// screen.
		a.findViewById(R.id.btnkazaOgleArti).performClick();
		assertEquals("3", kaza().getString("ogle", ""));
		a.findViewById(R.id.btnkazaOgleEksi).performClick();
		a.findViewById(R.id.btnkazaOgleEksi).performClick();
		assertEquals("1", yazi(a, R.id.lblkazaOgle));
		((EditText) a.findViewById(R.id.lblkazaYatsi)).setText("7");
		// Pausing saves every field, including the typed 7.
		c.pause();
		assertEquals("7", kaza().getString("yatsi", ""));
		assertEquals("1", kaza().getString("ogle", ""));
		// never below zero; a field that is no number: nothing of that pass saved
		a.findViewById(R.id.btnkazaSabahEksi).performClick();
		// Sabah starts at 0, and minus leaves it at 0.
		assertEquals("0", yazi(a, R.id.lblkazaSabah));
		((EditText) a.findViewById(R.id.lblkazaYatsi)).setText("9");
		((EditText) a.findViewById(R.id.lblkazaAksam)).setText("x");
		// Because akşam holds x, this pause saves nothing, and yatsı keeps 7 instead of 9.
		c.resume().pause();
		assertEquals("7", kaza().getString("yatsi", ""));
		// plus and minus on that field change nothing
		a.findViewById(R.id.btnkazaAksamArti).performClick();
		a.findViewById(R.id.btnkazaAksamEksi).performClick();
		assertEquals("x", yazi(a, R.id.lblkazaAksam));
	}

	/** Opens the sound dialog with this button and waits for its list. */
	static ListView sesler(HatirlaticilarActivity a, int dugme) throws Exception {
		a.findViewById(dugme).performClick();
		// The list is in the latest dialog, and its entries arrive later. The loop idles the main
		// looper every 10 ms, for up to about 3 s, until 13 entries are there.
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		for (int i = 0; i < 300 && lv.getAdapter().getCount() < 13; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return lv;
	}

	@Test
	public void reminderSettings() throws Exception {
		ActivityController<HatirlaticilarActivity> c = Robolectric.buildActivity(HatirlaticilarActivity.class).setup();
		HatirlaticilarActivity a = c.get();
		a.findViewById(R.id.tOnOFF).performClick();
		a.findViewById(R.id.tEdit).performClick();
		Dialog st = ShadowDialog.getLatestDialog();
		// Teheccüd is switched on and its minutes are edited; after the two dialog buttons the
		// three digit fields read 1, 2 and 1.
		st.findViewById(R.id.button1).performClick(); // +
		st.findViewById(R.id.button3).performClick();
		assertEquals("121", yazi(a, R.id.yuzlukHane) + yazi(a, R.id.onlukHane) + yazi(a, R.id.birlikHane));
		// Item 12 is the file sound, and clicking it plays zil.mp3 as a preview.
		sesler(a, R.id.tS).performItemClick(null, 12, 12);
		assertTrue(caliyor(zil));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogTamam).performClick();
		c.pause();
		// Pausing stores sound 12, its path and 121 minutes. It also arms alarm 445350 with tip 0
		// at 600 - 121 = 479 minutes, before tomorrow's imsak.
		assertEquals(12, hat().getInt("tses", 0));
		assertEquals(zil, hat().getString("tsespath", ""));
		assertEquals(121, hat().getInt("tsure", 0));
		assertEquals(0, niyet(445350).getIntExtra("tip", -1));
		yakin(600 - 121, 445350);
	}

	@Test
	public void reminderSettingRules() throws Exception {
		// a saved file sound shows as chosen, and OK keeps it
		hat().edit().putInt("ppses", 12).putString("ppsespath", zil).putBoolean("isteheccut", true).putInt("tsure", 700).commit();
		ActivityController<HatirlaticilarActivity> c = Robolectric.buildActivity(HatirlaticilarActivity.class).setup();
		ListView lv = sesler(c.get(), R.id.ppS);
		// Item 12 shows as chosen because its saved path matches; item 2 does not.
		assertTrue(((HatirlaticilarActivity.Ses) lv.getAdapter().getItem(12)).isSecili());
		assertFalse(((HatirlaticilarActivity.Ses) lv.getAdapter().getItem(2)).isSecili());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogTamam).performClick();
		assertEquals(zil, hat().getString("ppsespath", ""));
		c.pause(); // teheccüd time already past: nothing armed
		// 700 minutes before an imsak that is 600 minutes away lies 100 minutes in the past.
		assertNull(alarm(445350));
	}

	static HatirlatanActivity hatirlat(int tip) {
		// tip selects the reminder: 0 teheccüd, 1 sahur, 2 the fast question, 3 Friday, as the
		// tests below show.
		return baslat(HatirlatanActivity.class, new Intent(app, HatirlatanActivity.class).putExtra("tip", tip));
	}

	@Test
	public void sahurReminder() {
		hat().edit().putInt("ppses", 11).commit();
		HatirlatanActivity a = hatirlat(1);
		assertEquals(a.getString(R.string.sahuruyari), yazi(a, R.id.textView1));
		assertEquals(R.raw.segahezan, calan().getSourceResId());
		// The button stops the sound and closes the screen.
		a.findViewById(R.id.button1).performClick();
		assertNull(calan());
		assertTrue(a.isFinishing());
	}

	@Test
	public void reminderRules() {
		hat().edit().putInt("ppses", 12).putString("ppsespath", zil).commit();
		hatirlat(1);
		assertTrue(caliyor(zil));
		// that file unreadable: default sound 2; leaving the screen frees all its players
		players.clear();
		ShadowMediaPlayer.addException(DataSource.toDataSource(zil), new IOException());
		ActivityController<HatirlatanActivity> c = Robolectric.buildActivity(HatirlatanActivity.class, new Intent(app, HatirlatanActivity.class).putExtra("tip", 1)).setup();
		// The IOException on that path makes the activity fall back to raw uyari3.
		assertEquals(R.raw.uyari3, calan().getSourceResId());
		c.pause().stop().destroy();
		// After pause, stop and destroy, every recorded player is in END, so all of them were
		// released.
		assertTrue(players.stream().allMatch(s -> s.getState() == ShadowMediaPlayer.State.END));
		// teheccüd and Friday: their texts, default sound 2
		players.clear();
		HatirlatanActivity a = hatirlat(0);
		assertEquals(a.getString(R.string.teheccuduyari), yazi(a, R.id.textView1));
		assertEquals(R.raw.uyari3, calan().getSourceResId());
		assertEquals(a.getString(R.string.cumauyari), yazi(hatirlat(3).findViewById(R.id.textView1)));
		// the fast question: yes arms the sahur reminder before tomorrow's imsak
		a = hatirlat(2);
		// button2 answers yes, and the sahur alarm with tip 1 is set for 600 - 60 = 540 minutes.
		a.findViewById(R.id.button2).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, niyet(445353).getIntExtra("tip", -1));
		yakin(600 - 60, 445353);
	}

	/** A clock zone in which it is now noon on weekday g (Calendar.SUNDAY...). */
	static void gun(int g) {
		// n counts whole UTC days. The target day is the first day from n whose weekday is g, and
		// the zone offset is that day's UTC noon minus now. For example, with g = THURSDAY (5) and
		// n a multiple of 7, which is a Thursday, the shift is 0 and the offset is today's UTC
		// noon minus now.
		long now = System.currentTimeMillis(), n = now / 86400000; // epoch day 0 was a Thursday
		TimeZone.setDefault(new SimpleTimeZone((int) ((n + ((g - 5 - n) % 7 + 7) % 7) * 86400000 + 43200000 - now), "gun"));
	}

	@Test
	public void reminderDays() {
		// teheccüd already past, sahur 30 min before tomorrow's imsak; Thursday: Friday is no fast day
		hat().edit().putBoolean("isteheccut", true).putBoolean("ispp", true).putInt("ppsure", 30).commit();
		// On Thursday the next day is Friday, which gets no sahur reminder, so 445353 stays empty.
		gun(Calendar.THURSDAY);
		vakitler(3, -300, -240, 30, 180, 240, 300, 60);
		new ReminderHelper(app).GunlukUyarilariKur();
		assertNull(alarm(445353));
		// Wednesday, the eve of the Thursday fast: the sahur reminder, and still no teheccüd one
		gun(Calendar.WEDNESDAY);
		vakitler(3, -300, -240, 30, 180, 240, 300, 60);
		new ReminderHelper(app).GunlukUyarilariKur();
		// On Wednesday the sahur alarm fires 30 minutes before an imsak that is 60 minutes ahead,
		// so at minute 30.
		yakin(30, 445353);
		assertNull(alarm(445350));
	}
}
