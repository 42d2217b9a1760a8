/*
 * Robolectric tests that start the alarm activities and the boot receiver against prepared
 * preferences, then inspect the shadow AlarmManager, MediaPlayers, AudioManager and Vibrator. The
 * other Alarm* tests share its static helpers, so hazirla must run first in every test: it sets
 * app and resets players, which all helpers read. vakitler writes times relative to the current
 * clock, and the alarm checks allow 5 seconds of drift.
 */
package com.draverio.ezanvaktiold;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.AudioManager;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 7-10: ezan alarm, warning alarm, Friday silence, boot; and the helpers of the Alarm* tests. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
	static final long DK = 60000;
	static List<ShadowMediaPlayer> players;
	static Application app;

	@Before
	public void hazirla() {
		Host.prepare();
		app = RuntimeEnvironment.getApplication();
		players = new ArrayList<>();
		// Every MediaPlayer created during a test is recorded here, so calan can find the one that
		// was started.
		ShadowMediaPlayer.setCreateListener((mp, s) -> players.add(s));
	}

	/** City, today's six times and tomorrow's imsak in minutes from now, downloaded yas days ago. */
	static void vakitler(int yas, long... dk) {
		ParseUtil pu = new ParseUtil();
		long now = System.currentTimeMillis();
		// A city must be set, or the code under test arms nothing, as bootRules shows.
		app.getSharedPreferences("ULKE", 0).edit().putString("ulke", "Türkiye").putString("sehir", "İstanbul").commit();
		String[] ad = { "IMSAK", "GUNES", "OGLE", "IKINDI", "AKSAM", "YATSI" };
		// clear() drops every time written by an earlier call, so only the seven written here
		// exist.
		SharedPreferences.Editor e = app.getSharedPreferences("VAKITLER", 0).edit().clear()
				.putString("guncelleme", pu.parseGunToString(new Date(now - yas * 86400000L)));
		for (int i = 0; i < 6; i++)
			e.putString(pu.parseTarihforVakitToString(new Date(now)) + "-" + ad[i], pu.parseGunToString(new Date(now + dk[i] * DK)));
		// Tomorrow's imsak gets its own date key, so a time after yatsı still has a next one.
		e.putString(pu.parseTarihforVakitToString(new Date(now + 86400000L)) + "-IMSAK", pu.parseGunToString(new Date(now + dk[6] * DK))).commit();
	}

	static SharedPreferences.Editor ayar() {
		return app.getSharedPreferences("AYARLAR", 0).edit();
	}

	static ScheduledAlarm alarm(int kod) {
		// Keeps the alarms whose PendingIntent has this request code and is not cancelled, and
		// returns the last one, the most recently scheduled. It returns null when there is none,
		// and then niyet and yakin throw.
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
				.filter(a -> shadowOf(a.operation).getRequestCode() == kod && !shadowOf(a.operation).isCanceled()).reduce((x, y) -> y).orElse(null);
	}

	static Intent niyet(int kod) {
		return shadowOf(alarm(kod).operation).getSavedIntent();
	}

	static int sira(int kod) {
		return niyet(kod).getIntExtra("vakitSirasi", 0);
	}

	/** fires about dk minutes from now */
	static void yakin(long dk, int kod) {
		// The 5-second delta covers the time between arming the alarm and this check.
		assertEquals(System.currentTimeMillis() + dk * DK, alarm(kod).triggerAtTime, 5000);
	}

	static ShadowMediaPlayer calan() {
		// Returns the first recorded player in the STARTED state; finished or released players do
		// not count.
		return players.stream().filter(s -> s.getState() == ShadowMediaPlayer.State.STARTED).findFirst().orElse(null);
	}

	static boolean caliyor(String yol) {
		// Compares data sources, so this matches only file sounds, never raw resources.
		return calan() != null && DataSource.toDataSource(yol).equals(calan().getDataSource());
	}

	static String dosya(File d, String ad) throws Exception {
		File f = new File(d, ad);
		// The file stays empty; the tests only compare its path.
		f.createNewFile();
		return f.getPath();
	}

	static AudioManager am() {
		return app.getSystemService(AudioManager.class);
	}

	static <T extends Activity> T baslat(Class<T> c, Intent i) {
		// setup() runs the lifecycle up to resume, and idling the main looper then runs the work
		// those steps posted for now.
		T a = Robolectric.buildActivity(c, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static String yazi(View v) {
		return ((TextView) v).getText().toString();
	}

	static String yazi(Object o, int id) {
		// Looks the id up in either a View or an Activity; any other object fails the cast.
		return yazi(o instanceof View ? ((View) o).findViewById(id) : ((Activity) o).findViewById(id));
	}

	static void boot() {
		// Calls the receiver directly with a boot intent, as the system would after a restart.
		new EzanVaktiBootupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	static EzanOkuyanActivity ezan(String ad, int sira) {
		// The extras give the time's name, its 1-based position in the day and the moment it
		// fired, here now.
		return baslat(EzanOkuyanActivity.class, new Intent(app, EzanOkuyanActivity.class).putExtra("vakitAdi", ad).putExtra("vakitSirasi", sira).putExtra("saat", System.currentTimeMillis()));
	}

	@Test
	public void ezanAlarm() {
		vakitler(3, -300, -240, -1, 120, 240, 300, 900);
		// silence on; "play when silent" (2): the ringer is silenced before it is read
		ayar().putBoolean("vakitsessiz", true).putInt("vakitsessizsure", 20).putInt("sessizdeneyap", 2).putInt("ogleezansesi", 11).commit();
		// Öğle is position 3, and vakitler placed it one minute ago.
		EzanOkuyanActivity a = ezan("Öğle", 3);
		assertEquals(R.raw.segahezan, calan().getSourceResId());
		assertEquals(RINGER_MODE_SILENT, am().getRingerMode());
		// Alarm 445320 carries action Don and the ringer mode to return to, and it is due when the
		// 20-minute silence ends.
		assertEquals("Don", niyet(445320).getStringExtra("action"));
		assertEquals(RINGER_MODE_NORMAL, niyet(445320).getIntExtra("durum", -1));
		yakin(20, 445320);
		// The next ezan alarm, 445326, is for ikindi, position 4, 120 minutes ahead.
		assertEquals(4, sira(445326));
		yakin(120, 445326);
		((ViewGroup) a.findViewById(R.id.kazaTakipLayout)).getChildAt(1).performClick(); // "no"
		// Answering no at öğle adds one to the sabah count, the prayer before it. The activity
		// then closes and opens KazalarActivity.
		assertEquals("1", app.getSharedPreferences("KAZALAR", 0).getString("sabah", ""));
		assertTrue(a.isFinishing());
		assertEquals(KazalarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void kazaAnswerAfterTheEzanPlayedToItsEnd() {
		vakitler(3, -300, -240, -180, -120, -1, 60, 900);
		EzanOkuyanActivity a = ezan("Akşam", 5);
		// Two seconds of main-looper time let the ezan end. The kaza buttons must still work
		// afterwards, and at akşam the prayer counted is ikindi.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertNull(calan());
		((ViewGroup) a.findViewById(R.id.kazaTakipLayout)).getChildAt(1).performClick(); // "no"
		assertEquals("1", app.getSharedPreferences("KAZALAR", 0).getString("ikindi", ""));
	}

	@Test
	public void ezanRules() throws Exception {
		// times running out (27 days): a file ezan, no kaza question, times downloaded again
		vakitler(27, -300, -240, -1, 120, 240, 300, 900);
		String f = dosya(app.getFilesDir(), "ezan.mp3");
		ayar().putBoolean("kazatakip", false).putInt("ogleezansesi", 12).putString("ogleezansesipath", f).commit();
		EzanOkuyanActivity a = ezan("Öğle", 3);
		assertTrue(caliyor(f));
		// With kaza tracking off, the layout keeps only its first child, so no answer buttons are
		// added.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.kazaTakipLayout)).getChildCount());
		assertTrue(new VakitHelper(app).getVakitliGunSayisi() >= 28);
		// sunrise has no ezan: the next one is armed, nothing plays
		players.clear();
		vakitler(3, -300, -1, 120, 240, 300, 360, 900);
		assertTrue(ezan("Güneş", 2).isFinishing());
		assertNull(calan());
		// After güneş, position 2, the next armed ezan is öğle, position 3.
		assertEquals(3, sira(445326));
		// started with no extras: closes the same way
		assertTrue(baslat(EzanOkuyanActivity.class, new Intent(app, EzanOkuyanActivity.class)).isFinishing());
		// ringer on vibrate, "vibrate when silent": a vibration, no sound
		am().setRingerMode(RINGER_MODE_VIBRATE);
		ayar().putInt("sessizdeneyap", 1).commit();
		ezan("İkindi", 4);
		assertNull(calan());
		// The shadow Vibrator reports a single vibration of 800 ms.
		assertEquals(800, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
	}

	static UyariVerenActivity uyari() {
		// The warning is for öğle, position 3, which is 30 minutes away: saat is now plus 30
		// minutes and uyarisuresi is 30.
		return baslat(UyariVerenActivity.class, new Intent(app, UyariVerenActivity.class).putExtra("vakitAdi", "Öğle").putExtra("vakitSirasi", 3)
				.putExtra("saat", System.currentTimeMillis() + 30 * DK).putExtra("uyarisuresi", 30));
	}

	@Test
	public void warningAlarm() {
		vakitler(3, -300, -240, 30, 180, 240, 300, 900);
		ayar().putInt("ogleuyarisesi", 11).commit();
		UyariVerenActivity a = uyari();
		// The text is the time's name, a localized phrase, the minutes and a second phrase, with
		// no space before the second phrase.
		assertEquals("Öğle " + a.getString(R.string.vaktine) + " 30" + a.getString(R.string.dkkaldi), yazi(a, R.id.lblVakituyari));
		assertEquals(R.raw.segahezan, calan().getSourceResId());
		// The next warning is for ikindi at 180 minutes with a 45-minute lead, so it fires at 180
		// - 45 = 135.
		assertEquals(4, sira(445325));
		assertEquals(45, niyet(445325).getIntExtra("uyarisuresi", 0));
		yakin(135, 445325);
		a.findViewById(R.id.btnUyariTamam).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void warningRules() throws Exception {
		vakitler(3, -300, -240, 30, 180, 240, 300, 900);
		String f = dosya(app.getFilesDir(), "uyari.mp3");
		ayar().putInt("ogleuyarisesi", 12).putString("ogleuyarisesipath", f).commit();
		uyari();
		assertTrue(caliyor(f));
		// warning off for this time: closes at once, the next is still armed
		players.clear();
		ayar().putBoolean("ogleuyarionoff", false).commit();
		// The closed screen still arms the following warning, for ikindi at position 4.
		assertTrue(uyari().isFinishing());
		assertNull(calan());
		assertEquals(4, sira(445325));
		// silent phone, "keep silent": nothing plays
		am().setRingerMode(RINGER_MODE_SILENT);
		ayar().putBoolean("ogleuyarionoff", true).commit();
		uyari();
		assertNull(calan());
	}

	/** Minutes from now to next Friday 13:00. */
	static long cuma() {
		// The do-while always moves at least one day, so on a Friday this returns the next week's
		// Friday. Seconds are not zeroed, and the integer division drops them. On a Thursday at
		// 12:00 it returns 25 * 60 = 1500.
		Calendar c = Calendar.getInstance();
		do
			c.add(Calendar.DAY_OF_MONTH, 1);
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
		c.set(Calendar.HOUR_OF_DAY, 13);
		c.set(Calendar.MINUTE, 0);
		return (c.getTimeInMillis() - System.currentTimeMillis()) / DK;
	}

	@Test
	public void fridaySilence() {
		long o = cuma();
		// Öğle is put on that Friday at 13:00, o minutes ahead.
		vakitler(3, -300, -240, o, o + 180, o + 300, o + 400, o + 900);
		am().setRingerMode(RINGER_MODE_VIBRATE);
		boot();
		// Boot arms the silence 20 minutes before Friday öğle and the restore 55 minutes after it.
		yakin(o - 20, 445324);
		yakin(o + 55, 445323);
		baslat(CumaAyarActivity.class, niyet(445324));
		assertEquals(RINGER_MODE_SILENT, am().getRingerMode());
		// Starting CumaAyarActivity with each saved intent applies it: the first silences the
		// phone, and the second brings back the vibrate mode that was on before.
		baslat(CumaAyarActivity.class, niyet(445323));
		assertEquals(RINGER_MODE_VIBRATE, am().getRingerMode());
	}

	@Test
	public void bootArms() {
		vakitler(3, -300, -240, 90, 180, 240, 300, 900);
		boot();
		// Öğle, 90 minutes ahead, is the next ezan at position 3. Its warning goes to
		// UyariVerenActivity 45 minutes earlier, at minute 45.
		assertEquals(3, sira(445326));
		yakin(90, 445326);
		assertEquals(UyariVerenActivity.class.getName(), niyet(445325).getComponent().getClassName());
		assertEquals(45, niyet(445325).getIntExtra("uyarisuresi", 0));
		yakin(45, 445325);
	}

	@Test
	public void bootRules() {
		boot(); // no city: nothing armed
		assertNull(alarm(445326));
		// times out of date: no alarms, times downloaded again
		vakitler(31, -300, -240, 90, 180, 240, 300, 900);
		boot();
		// At 31 days nothing is armed, while the 27-day download in ezanRules still played an
		// ezan.
		assertNull(alarm(445326));
		assertTrue(new VakitHelper(app).getVakitliGunSayisi() >= 28);
		// Friday silence off: no Friday alarms
		long o = cuma();
		vakitler(3, -300, -240, o, o + 180, o + 300, o + 400, o + 900);
		ayar().putBoolean("cumatakip", false).commit();
		boot();
		// The ezan alarm is still armed; only the Friday alarm is absent.
		assertNotNull(alarm(445326));
		assertNull(alarm(445324));
	}
}
