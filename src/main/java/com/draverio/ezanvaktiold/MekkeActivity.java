/*
 * Shows the date and clock of the Asia/Riyadh zone and refreshes them once a second while the
 * activity is in the foreground. onResume draws at once and starts a self-repeating Handler
 * message, and onPause removes that message so no updates run while the screen is hidden.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Current date and time in Mecca, redrawn every second.
 */
public class MekkeActivity extends Activity {
	private TextView lblTarih;
	private TextView lblSaat;
	/**
	 * Both formats use the device's default locale for month and day names; onCreate changes only
	 * their time zone.
	 */
	private SimpleDateFormat tarihFormat = new SimpleDateFormat("d MMMM yyyy EEEE");
	private SimpleDateFormat saatFormat = new SimpleDateFormat("HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TimeZone tz = TimeZone.getTimeZone("Asia/Riyadh");
		tarihFormat.setTimeZone(tz);
		saatFormat.setTimeZone(tz);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		TextView baslik = new TextView(this);
		baslik.setTextSize(22);
		baslik.setText(R.string.mekke_baslik);
		ll.addView(baslik);
		lblTarih = new TextView(this);
		lblTarih.setTextSize(20);
		ll.addView(lblTarih);
		lblSaat = new TextView(this);
		lblSaat.setTextSize(40);
		ll.addView(lblSaat);
		setContentView(ll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		goster();
		// Removing pending messages first stops a repeated resume from starting a second
		// one-second chain beside the first.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onPause() {
		handler.removeMessages(0);
		super.onPause();
	}

	private void goster() {
		Date d = new Date();
		lblTarih.setText(tarihFormat.format(d));
		lblSaat.setText(saatFormat.format(d));
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			goster();
			// Each message posts the next one, which keeps the clock ticking. In the shown code,
			// removeMessages(0) is the only thing that stops the chain.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	};
}
