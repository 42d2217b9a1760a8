/*
 * Shows the Hijri date and any religious day for the date chosen in a date picker, starting with
 * today, above an optional banner ad. Each picker change goes through the listener into goster,
 * which converts the Gregorian day with HijriCalendar and writes the result into the text view.
 * The text view must be looked up in onCreate before the first goster call. Menu clicks open
 * another screen and close this one.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

import java.util.Calendar;
import java.util.Date;

public class HicriTakvimActivity extends Activity {
	PublisherAdView pAdview;

	/**
	 * Rebuilds a Calendar from the picker's fields; monthOfYear counts from zero like
	 * Calendar.MONTH, so it is passed in unchanged.
	 */
	DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);
			goster(c.getTime());
		}
	};
	private TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hicritakvim);

		DatePicker dp = (DatePicker) findViewById(R.id.datePicker1);
		Calendar cal = Calendar.getInstance();

		dp.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), listener);

		tv = (TextView) findViewById(R.id.textView1);
		goster(cal.getTime());

		String admobid = getString(R.string.publisherid);
		// With an empty publisher id no ad view is made and pAdview stays null, which the
		// lifecycle methods check.
		if (!admobid.equals("")) {
			// ADMOB
			pAdview = new PublisherAdView(this);
			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);

			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

			/* Start the ad */
			LinearLayout reklam = (LinearLayout) findViewById(R.id.anaReklamLayout);
			reklam.removeAllViews();
			reklam.addView(pAdview);
			pAdview.loadAd(adRequestBuilder.build());
		}
	}

	/**
	 * Routes a menu click by view id: the home item only finishes this activity, and each other
	 * item starts its screen and then finishes this one.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mnAnaSayfaL:
			finish();
			break;
		case R.id.mnKibleL:
			Intent intent = new Intent(this, Compass.class);
			startActivity(intent);
			finish();
			break;
		case R.id.mnKutuphane:
			intent = new Intent(this, KutuphaneActivity.class);
			startActivity(intent);

			finish();
			break;
		case R.id.mnOnlineH:
			intent = new Intent(this, HatimActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.mnKazalar:
			intent = new Intent(this, KazalarActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.mnFazlasi:
			intent = new Intent(this, FazlasiActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	}

	private void goster(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		try {
			// Calendar.MONTH counts from zero, so one is added to give a month from 1 to 12; the
			// Hijri month that comes back is lowered by one to index the month-name array.
			HijriCalendar hc = new HijriCalendar(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

			// The checkIfHolyDay result indexes the religious-day names directly; if it or the
			// month falls outside its array, the exception comes before setText and the previous
			// text stays.
			tv.setText(hc.getHijriDay()
					+ " "
					+ getResources().getStringArray(R.array.hicriaylar)[hc
							.getHijriMonth() - 1] + " " + hc.getHijriYear()
					+ "\n"
					+ getResources().getStringArray(R.array.dinigunler)[hc
							.checkIfHolyDay()]);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pAdview != null) {
			pAdview.pause();
		}

	}

	@Override
	public void onDestroy() {
		if (pAdview != null) {
			pAdview.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pAdview != null) {
			pAdview.resume();
		}
	}

}
