/*
 * Tests the zikirmatik counter through its buttons. Tapping button1 counts, the toggle turns the
 * sound off, and the list dialog behind imageButton2 adds, selects, edits and deletes zikirs.
 * State lives in the "zikirmatik" preferences: tests pre-fill keys such as zikirsayisi, itemp and
 * z<n>anasayac before building the activity, and a rebuilt activity must read them back. ekran
 * joins the shown name and the two counters. The vibrator's shadow gives the last vibration
 * length, and the activity's private mp field shows which sound was loaded.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.*;

import com.draverio.ezanvaktiold.zikirmatik.ZikirmatikActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/** Job 31: zikirmatik's counting with step, sound and vibration, and its zikir list. */
@RunWith(RobolectricTestRunner.class)
public class MoreZikirTest {
	/**
	 * The zikirmatik preference store, fetched again for every test.
	 */
	private SharedPreferences prefs;
	/**
	 * Shadow of the system vibrator. getMilliseconds gives the last requested length, and 0 when
	 * nothing vibrated.
	 */
	private ShadowVibrator titresim;

	@Before
	public void host() {
		Host.prepare();
		// Fetched after Host.prepare, so it belongs to the current test's application.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zikirmatik", 0);
		titresim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
	}

	private static String ekran(Activity a) {
		// Reads name, step counter and main counter in that order. After three taps with a step of
		// 3 this gives "Subhanallah 001 003".
		return ((TextView) a.findViewById(R.id.textView5)).getText() + " " + ((TextView) a.findViewById(R.id.textView3)).getText()
				+ " " + ((TextView) a.findViewById(R.id.textView4)).getText();
	}

	private static void say(Activity a, int n) {
		for (int i = 0; i < n; i++)
			a.findViewById(R.id.button1).performClick();
	}

	/** The zikir list: pos -1 taps "new", else that row's button1 (select) or button2 (edit). */
	private static Dialog liste(Activity a, int pos, int buton) {
		a.findViewById(R.id.imageButton2).performClick();
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The "new" button is found by position: the first child of the second child of the list's
		// parent. A layout change there breaks this lookup.
		if (pos < 0)
			((ViewGroup) ((ViewGroup) lv.getParent()).getChildAt(1)).getChildAt(0).performClick();
		else
			lv.getAdapter().getView(pos, null, lv).findViewById(buton).performClick();
		// Returns whatever dialog the click left on top: the edit form after "new" or an edit,
		// otherwise the list itself.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void countsWithSoundAndVibrationAndKeepsEachZikir() {
		ActivityController<ZikirmatikActivity> c = Robolectric.buildActivity(ZikirmatikActivity.class).setup();
		ZikirmatikActivity a = c.get();
		// A fresh store shows the built-in zikir with both counters at zero.
		assertEquals("Salat-\u0131 tefriciye 000 000", ekran(a));
		say(a, 1);
		// mp is read by reflection; after one tap it must hold the tick sound.
		MediaPlayer tik = ReflectionHelpers.getField(a, "mp");
		assertEquals(R.raw.tick, shadowOf(tik).getSourceResId());
		// One counting tap vibrates for 70 ms.
		assertEquals(70, titresim.getMilliseconds());
		a.findViewById(R.id.toggleButton1).performClick();
		say(a, 1);
		// With the toggle off, another tap must leave the same MediaPlayer in mp, meaning no new
		// sound was made.
		assertSame("sound off: nothing played", tik, ReflectionHelpers.getField(a, "mp"));

		// Adds Subhanallah with step 3. It becomes row 1, after the built-in row 0, and is then
		// selected.
		Dialog d = liste(a, -1, 0);
		((EditText) d.findViewById(R.id.EditText01)).setText("Subhanallah");
		((EditText) d.findViewById(R.id.editTextstepSayi)).setText("3");
		d.findViewById(R.id.button2).performClick();
		liste(a, 1, R.id.button1);
		assertEquals("Subhanallah 000 000", ekran(a));
		say(a, 3);
		// The third tap completes a step: the step counter reads 001, the main counter 003, and
		// the vibration lasts 800 ms instead of 70.
		assertEquals("Subhanallah 001 003", ekran(a));
		assertEquals(800, titresim.getMilliseconds());
		// A fourth tap takes the count to 4 before teardown.
		say(a, 1);

		// Destroying and rebuilding checks that the count, the selected zikir and the toggle's off
		// state are all persisted.
		c.pause().stop().destroy();
		ZikirmatikActivity b = Robolectric.buildActivity(ZikirmatikActivity.class).setup().get();
		assertEquals("Subhanallah 001 004", ekran(b));
		assertFalse(((ToggleButton) b.findViewById(R.id.toggleButton1)).isChecked());
		liste(b, 0, R.id.button1);
		// The built-in zikir keeps its two earlier taps, one made with sound and one without.
		assertEquals("Salat-\u0131 tefriciye 000 002", ekran(b));
	}

	@Test
	public void editingTheShownZikirCountsWithItsNewStepAtOnce() {
		ZikirmatikActivity a = Robolectric.buildActivity(ZikirmatikActivity.class).setup().get();
		// Edits row 0 while it is the zikir shown and gives it a step of 2.
		Dialog d = liste(a, 0, R.id.button2);
		((EditText) d.findViewById(R.id.editTextstepSayi)).setText("2");
		d.findViewById(R.id.button2).performClick();
		say(a, 2);
		// Two taps complete one step: the step counter becomes 001 and the main counter starts
		// over at 000.
		assertEquals("a step with reset", "Salat-\u0131 tefriciye 001 000", ekran(a));
	}

	@Test
	public void withoutStepsTheCountWrapsAfter999() {
		// The z0 keys belong to the first zikir: no step, with its main counter at 999.
		prefs.edit().putBoolean("z0isstep", false).putInt("z0anasayac", 999).commit();
		ZikirmatikActivity a = Robolectric.buildActivity(ZikirmatikActivity.class).setup().get();
		say(a, 1);
		// One tap wraps 999 to 000, and that tap must not vibrate at all.
		assertEquals("Salat-\u0131 tefriciye 000 000", ekran(a));
		assertEquals("no tick", 0, titresim.getMilliseconds());
	}

	@Test
	public void deletingTheShownZikirShowsTheFirstOne() {
		// Two zikirs, the second named Tevhid; itemp of 1 makes Tevhid the one shown at start.
		prefs.edit().putInt("zikirsayisi", 2).putString("z1zikiradi", "Tevhid").putInt("z0anasayac", 5)
				.putInt("z1anasayac", 7).putInt("itemp", 1).commit();
		ZikirmatikActivity a = Robolectric.buildActivity(ZikirmatikActivity.class).setup().get();
		assertEquals("Tevhid 000 007", ekran(a));
		// Opens row 1's edit dialog; its button1 deletes the zikir.
		liste(a, 1, R.id.button2).findViewById(R.id.button1).performClick();
		assertEquals(1, prefs.getInt("zikirsayisi", 0));
		// After the deletion the first zikir is shown again with its stored count of 5.
		assertEquals("Salat-\u0131 tefriciye 000 005", ekran(a));

		Dialog d = liste(a, 0, R.id.button2);
		// With a single zikir left, the delete button must not be visible.
		assertNotEquals("the only zikir stays", android.view.View.VISIBLE, d.findViewById(R.id.button1).getVisibility());
		((EditText) d.findViewById(R.id.editTextstepSayi)).setText("0");
		d.findViewById(R.id.button2).performClick();
		// A step of 0 is refused, and the edit dialog stays open.
		assertTrue("a step of 0 is not taken", d.isShowing());
		say(a, 1);
		// Counting goes on from 5 to 6, unaffected by the refused edit.
		assertEquals("Salat-\u0131 tefriciye 000 006", ekran(a));
	}

	@Test
	public void editingAnotherZikirShowsItAndKeepsBothCounts() {
		prefs.edit().putInt("zikirsayisi", 2).putString("z1zikiradi", "Tevhid").putInt("z0anasayac", 5)
				.putInt("z1anasayac", 7).commit();
		ActivityController<ZikirmatikActivity> c = Robolectric.buildActivity(ZikirmatikActivity.class).setup();
		// Opening row 1's edit dialog and cancelling it must still switch the screen to that
		// zikir.
		liste(c.get(), 1, R.id.button2).cancel();
		assertEquals("Tevhid 000 007", ekran(c.get()));
		// Pausing saves both counters unchanged.
		c.pause();
		assertEquals(5, prefs.getInt("z0anasayac", 0));
		assertEquals(7, prefs.getInt("z1anasayac", 0));
	}
}
