/*
 * Walks the amel defteri screens. It ticks questions in AmelSoruEditActivity and reads the day's
 * result, then sets a reminder that pausing schedules and opens the reminder screen from the
 * alarm's intent. It also shows the questions from the olay extra and adds or deletes questions.
 * State is shared through the AMELDEFTERI preferences and the alarm manager, both taken in host.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 30: amel defteri's questions, daily check and result, reminder alarm and its screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreAmelTest {
	private SharedPreferences prefs;
	private ShadowAlarmManager alarms;

	@Before
	public void host() {
		Host.prepare();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AMELDEFTERI", 0);
		alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	@Test
	public void dailyCheckGivesItsResultAndTheReminderComesBack() {
		ActivityController<AmelDefteriActivity> c = Robolectric.buildActivity(AmelDefteriActivity.class).setup();
		AmelDefteriActivity a = c.get();
		a.findViewById(R.id.sorularLayout).performClick();
		AmelSoruEditActivity e = Robolectric.buildActivity(AmelSoruEditActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = e.findViewById(R.id.listView1);
		assertEquals(17, lv.getCount());
		// Ticking rows 0 and 2 and saving with button2 records today's check.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(2);
		e.findViewById(R.id.button2).performClick();
		a.findViewById(R.id.vaziyetLayout).performClick();
		ViewGroup ll = ShadowDialog.getLatestDialog().findViewById(R.id.scroolLayout);
		// Two ticks out of 17 questions match %11: 200 / 17 is 11.76, shown without its fraction.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + " : %11", ((TextView) ll.getChildAt(0)).getText().toString());

		a.findViewById(R.id.checkBox1).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.saatLayout).getVisibility());
		Calendar saat = Calendar.getInstance();
		// The reminder is set 90 minutes ahead; pausing then schedules an RTC_WAKEUP alarm,
		// checked to within 2 seconds of that time.
		saat.add(Calendar.MINUTE, 90);
		TimePicker tp = a.findViewById(R.id.timePicker1);
		tp.setCurrentHour(saat.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(saat.get(Calendar.MINUTE));
		c.pause();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(Math.abs(alarm.triggerAtTime - saat.getTimeInMillis()) < 2000);
		// The alarm's PendingIntent carries the intent that opens the reminder screen, whose
		// player is already playing.
		AmelUyariActivity u = Robolectric.buildActivity(AmelUyariActivity.class, shadowOf(alarm.operation).getSavedIntent()).setup().get();
		assertTrue(u.mp.isPlaying());
		u.findViewById(R.id.button1).performClick();
		// From the reminder the edit screen opens for checking only, so button1, which enters edit
		// mode in the last test, is hidden.
		AmelSoruEditActivity onay = Robolectric.buildActivity(AmelSoruEditActivity.class, shadowOf(u).getNextStartedActivity()).setup().get();
		assertEquals("checking only", View.GONE, onay.findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void theQuestionExtraShowsTheQuestions() {
		Robolectric.buildActivity(AmelDefteriActivity.class).setup().pause();
		// With olay set to soru the screen opens a dialog listing all 17 questions.
		Robolectric.buildActivity(AmelDefteriActivity.class, new android.content.Intent().putExtra("olay", "soru")).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		assertEquals(17, ((ListView) d.findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void editModeAddsAndDeletesQuestionsAndNoTickSavesNoResult() {
		Robolectric.buildActivity(AmelDefteriActivity.class).setup().pause();
		AmelSoruEditActivity e = Robolectric.buildActivity(AmelSoruEditActivity.class).setup().get();
		ListView lv = e.findViewById(R.id.listView1);
		// button1 enters edit mode and ekleButton opens the add dialog, whose layout holds the
		// text field first and the add button second.
		e.findViewById(R.id.button1).performClick();
		e.findViewById(R.id.ekleButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup ll = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		// An empty text is refused and the dialog stays open.
		ll.getChildAt(1).performClick();
		assertTrue("empty text adds nothing", d.isShowing());
		((EditText) ll.getChildAt(0)).setText("Dua ettim");
		ll.getChildAt(1).performClick();
		// The row view is built straight from the adapter, so row 0's delete icon can be clicked
		// without a layout pass. One add and one delete leave 17 questions, with the new one last
		// as soru16.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.imageView1).performClick();
		e.findViewById(R.id.button2).performClick();
		assertEquals(17, prefs.getInt("sorusayisi", 0));
		assertEquals("Dua ettim", prefs.getString("soru16", ""));

		Robolectric.buildActivity(AmelDefteriActivity.class).setup().get().findViewById(R.id.vaziyetLayout).performClick();
		// With nothing ticked the result shows only a toast, and with the reminder box never
		// ticked no alarm is scheduled.
		assertEquals("Şu an için hiç bir bilgi yok", ShadowToast.getTextOfLatestToast());
		assertNull("no reminder unless asked", alarms.peekNextScheduledAlarm());
	}
}
