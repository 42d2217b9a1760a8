/*
 * Schedules one-shot wake-up alarms that open HatirlatanActivity with a tip extra naming the
 * reminder that fired. The constructor reads the on/off switches and the lead times in minutes
 * from the HATIRLATICILAR preferences and builds a VakitHelper for prayer times.
 * GunlukUyarilariKur then arms the day's reminders relative to tomorrow's imsak or today's ogle
 * time, and orucKur arms the fasting reminder alone. Each reminder kind has its own request code,
 * and FLAG_CANCEL_CURRENT cancels any earlier PendingIntent of that kind before the new one is
 * made.
 */
package com.draverio.ezanvaktiold;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class ReminderHelper {
	public static final int TEHECCUT = 0;
	private Context c;
	private boolean isteheccut;
	private boolean ispp;
	private boolean iscuma;
	private boolean isuyar;
	private int tsure;
	private int csure;
	private int ppsure;
	private VakitHelper vh;
	public final static int PP_ORUC = 1;
	public final static int PP_ORUC_HATIRLATMA = 2;
	public final static int CUMA = 3;

	public ReminderHelper(Context c) {

		// When a key is missing, every reminder is off and the lead times are 120 minutes for
		// teheccut, 30 for Friday and 60 for the fast.
		SharedPreferences settings = c.getSharedPreferences(
				"HATIRLATICILAR", Context.MODE_PRIVATE);

		isteheccut = settings.getBoolean("isteheccut", false);
		ispp = settings.getBoolean("ispp", false);
		iscuma = settings.getBoolean("iscuma", false);
		isuyar = settings.getBoolean("isuyar", false);
		tsure = settings.getInt("tsure", 120);
		csure = settings.getInt("csure", 30);
		ppsure = settings.getInt("ppsure", 60);

		this.vh = new VakitHelper(c);
		this.c = c;

	}

	public void GunlukUyarilariKur() {

		// The weekday is taken once from this Date and used for every check below.
		Date d = new Date();

		if (isteheccut) {

			Calendar cal = Calendar.getInstance();
			if (cal.getTime().getTime() < vh.getYarinImsak().getTime()) {
				// The alarm goes tsure minutes before tomorrow's imsak; the default 120 gives
				// 120*1000*60 = 7,200,000 ms earlier. The product uses int arithmetic and stays
				// exact for lead times below 35,791 minutes.
				cal.setTimeInMillis(vh.getYarinImsak().getTime() - tsure * 1000
						* 60);
				Intent intent = new Intent(c, HatirlatanActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("tip", TEHECCUT);
				
				// A time already passed arms nothing here; the reminders below are still scheduled.
				if(cal.getTimeInMillis()>=new Date().getTime())
				{
				PendingIntent pendingIntent = PendingIntent.getActivity(c,
						445350, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) c
						.getSystemService(Context.ALARM_SERVICE);

				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
						pendingIntent);
				}
			}

		}

		// Date.getDay counts 0 as Sunday, so 0 and 3 mean Sunday and Wednesday, the eves of the
		// Monday and Thursday fasts. With isuyar set, the alarm is fixed at 17:30 today.
		if (ispp && (d.getDay() == 3 || d.getDay() == 0) && isuyar) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 17);
			cal.set(Calendar.MINUTE, 30);
			cal.set(Calendar.SECOND, 0);
			Intent intent = new Intent(c, HatirlatanActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("tip", PP_ORUC_HATIRLATMA);
			
			// If 17:30 has already passed today, the method ends. This branch needs day 0 or 3, so
			// the Friday block it skips could not run on those days anyway.
			if(cal.getTimeInMillis()<new Date().getTime())
				return;
			
			PendingIntent pendingIntent = PendingIntent.getActivity(c, 445352,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) c
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					pendingIntent);

		} else if (ispp && !isuyar && (d.getDay() == 3 || d.getDay() == 0)) {
			Calendar cal = Calendar.getInstance();
			// Without isuyar, the fast reminder is tied to prayer time instead, ppsure minutes
			// before tomorrow's imsak.
			cal.setTimeInMillis(vh.getYarinImsak().getTime() - ppsure * 1000
					* 60);
			Intent intent = new Intent(c, HatirlatanActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("tip", PP_ORUC);
			
			if(cal.getTimeInMillis()<new Date().getTime())
				return;
			
			PendingIntent pendingIntent = PendingIntent.getActivity(c, 445353,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) c
					.getSystemService(Context.ALARM_SERVICE);

			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					pendingIntent);

		}

		if (iscuma && d.getDay() == 5) {
			Calendar cal = Calendar.getInstance();
			// Runs only before today's ogle time, with the alarm csure minutes ahead of it. With
			// the default 30 and ogle 40 minutes away, the alarm is set 10 minutes from now; with
			// ogle 20 minutes away, that time is already past and nothing is armed.
			if (cal.getTime().getTime() < vh.getBugun().getOgle().getTime()) {
				cal.setTimeInMillis(vh.getBugun().getOgle().getTime() - csure
						* 1000 * 60);
				Intent intent = new Intent(c, HatirlatanActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("tip", CUMA);
				
				if(cal.getTimeInMillis()<new Date().getTime())
					return;
				
				PendingIntent pendingIntent = PendingIntent.getActivity(c,
						445351, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) c
						.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
						pendingIntent);
			}
		}
	}

	/**
	 * Arms the PP_ORUC reminder whatever the day or switches. It uses request code 445353, the
	 * same as the fast reminder in GunlukUyarilariKur, so either call replaces the other's alarm.
	 */
	public void orucKur() {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(vh.getYarinImsak().getTime() - ppsure * 1000 * 60);
		Intent intent = new Intent(c, HatirlatanActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("tip", PP_ORUC);
		
		// Nothing is scheduled when the computed time has already passed.
		if(cal.getTimeInMillis()<new Date().getTime())
			return;
		
		PendingIntent pendingIntent = PendingIntent.getActivity(c, 445353,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

	}

}
