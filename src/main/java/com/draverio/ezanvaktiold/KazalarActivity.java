/*
 * Keeps five persistent counters, one per prayer key, in the KAZALAR shared preferences and lets
 * the user step each one up or down with paired buttons or type a value in. onCreate wires every
 * button to onClick and fills the fields through ekraniDoldur. onClick changes one field and
 * commits its key right away, while onPause saves all five fields again so typed values persist
 * too. Menu items open other screens, and an optional banner ad follows the activity lifecycle.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

public class KazalarActivity extends Activity implements View.OnClickListener {
	PublisherAdView pAdview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaza);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Button btnkazaSabahEksi = (Button) findViewById(R.id.btnkazaSabahEksi);
		btnkazaSabahEksi.setOnClickListener(this);

		Button btnkazaOgleEksi = (Button) findViewById(R.id.btnkazaOgleEksi);
		btnkazaOgleEksi.setOnClickListener(this);
		Button btnkazaIkindiEksi = (Button) findViewById(R.id.btnkazaIkindiEksi);
		btnkazaIkindiEksi.setOnClickListener(this);
		Button btnkazaAksamEksi = (Button) findViewById(R.id.btnkazaAksamEksi);
		btnkazaAksamEksi.setOnClickListener(this);
		Button btnkazaYatsiEksi = (Button) findViewById(R.id.btnkazaYatsiEksi);
		btnkazaYatsiEksi.setOnClickListener(this);
		Button btnkazaSabahArti = (Button) findViewById(R.id.btnkazaSabahArti);
		btnkazaSabahArti.setOnClickListener(this);
		Button btnkazaOgleArti = (Button) findViewById(R.id.btnkazaOgleArti);
		btnkazaOgleArti.setOnClickListener(this);
		Button btnkazaIkindiArti = (Button) findViewById(R.id.btnkazaIkindiArti);
		btnkazaIkindiArti.setOnClickListener(this);
		Button btnkazaAksamArti = (Button) findViewById(R.id.btnkazaAksamArti);
		btnkazaAksamArti.setOnClickListener(this);

		Button btnkazaYatsiArti = (Button) findViewById(R.id.btnkazaYatsiArti);
		btnkazaYatsiArti.setOnClickListener(this);
		// Gives the initial focus to a button rather than to one of the counter fields.
		btnkazaYatsiArti.requestFocus();
		// Runs after setContentView so the fields exist; every counter shows 0 until a value has
		// been saved.
		ekraniDoldur();

		String admobid = getString(R.string.publisherid);
		// With an empty publisher id no ad view is made and pAdview stays null, which onPause,
		// onResume and onDestroy check.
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

	@Override
	public void onClick(View v) {
		// One editor serves the whole click; only the counter cases write to it, and each commits
		// its own key at once.
		SharedPreferences settings = getSharedPreferences("KAZALAR", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// A counter field that is empty or no whole number makes its plus and minus do nothing.
		try {
		switch (v.getId()) {
		case R.id.mnAnaSayfaL:
			finish();
			break;
		// Unlike the other menu items, this one starts the next screen without finishing, so this
		// activity stays beneath it on the back stack.
		case R.id.mnKibleL:
			Intent intent = new Intent(this, Compass.class);
			setResult(RESULT_OK);
			startActivity(intent);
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
		case R.id.mnFazlasi:
			intent = new Intent(this, FazlasiActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnkazaSabahEksi:
			EditText tv = (EditText) findViewById(R.id.lblkazaSabah);
			// Minus never goes below zero: 3 becomes 2 and is saved under "sabah", while 0 fails
			// the check and nothing changes or is written. The same pattern repeats below for the
			// other four prayers, each with its own field and key.
			if ((Integer.parseInt(tv.getText().toString()) - 1) >= 0) {
				tv.setText("" + (Integer.parseInt(tv.getText().toString()) - 1));
				editor.putString("sabah", tv.getText().toString());
				editor.commit();
			}
			break;
		case R.id.btnkazaSabahArti:
			tv = (EditText) findViewById(R.id.lblkazaSabah);
			// Plus commits at once: 5 becomes 6 and is stored under "sabah" without waiting for
			// onPause.
			tv.setText("" + (Integer.parseInt(tv.getText().toString()) + 1));
			editor.putString("sabah", tv.getText().toString());
			editor.commit();
			break;
		case R.id.btnkazaOgleEksi:
			tv = (EditText) findViewById(R.id.lblkazaOgle);
			if ((Integer.parseInt(tv.getText().toString()) - 1) >= 0) {
				tv.setText("" + (Integer.parseInt(tv.getText().toString()) - 1));
				editor.putString("ogle", tv.getText().toString());
				editor.commit();
			}
			break;
		case R.id.btnkazaOgleArti:
			tv = (EditText) findViewById(R.id.lblkazaOgle);
			tv.setText("" + (Integer.parseInt(tv.getText().toString()) + 1));
			editor.putString("ogle", tv.getText().toString());
			editor.commit();
			break;
		case R.id.btnkazaIkindiEksi:
			tv = (EditText) findViewById(R.id.lblkazaIkindi);
			if ((Integer.parseInt(tv.getText().toString()) - 1) >= 0) {
				tv.setText("" + (Integer.parseInt(tv.getText().toString()) - 1));
				editor.putString("ikindi", tv.getText().toString());
				editor.commit();
			}
			break;
		case R.id.btnkazaIkindiArti:
			tv = (EditText) findViewById(R.id.lblkazaIkindi);
			tv.setText("" + (Integer.parseInt(tv.getText().toString()) + 1));
			editor.putString("ikindi", tv.getText().toString());
			editor.commit();
			break;
		case R.id.btnkazaAksamEksi:
			tv = (EditText) findViewById(R.id.lblkazaAksam);
			if ((Integer.parseInt(tv.getText().toString()) - 1) >= 0) {
				tv.setText("" + (Integer.parseInt(tv.getText().toString()) - 1));
				editor.putString("aksam", tv.getText().toString());
				editor.commit();
			}
			break;
		case R.id.btnkazaAksamArti:
			tv = (EditText) findViewById(R.id.lblkazaAksam);
			tv.setText("" + (Integer.parseInt(tv.getText().toString()) + 1));
			editor.putString("aksam", tv.getText().toString());
			editor.commit();
			break;
		case R.id.btnkazaYatsiEksi:
			tv = (EditText) findViewById(R.id.lblkazaYatsi);
			if ((Integer.parseInt(tv.getText().toString()) - 1) >= 0) {
				tv.setText("" + (Integer.parseInt(tv.getText().toString()) - 1));
				editor.putString("yatsi", tv.getText().toString());
				editor.commit();
			}
			break;
		case R.id.btnkazaYatsiArti:
			tv = (EditText) findViewById(R.id.lblkazaYatsi);
			tv.setText("" + (Integer.parseInt(tv.getText().toString()) + 1));
			editor.putString("yatsi", tv.getText().toString());
			editor.commit();
			break;
		}
		} catch (NumberFormatException e) {
		}

	}

	/**
	 * Fills each field from its key, defaulting to "0" when nothing was stored; the saved strings
	 * are shown as they are, without parsing.
	 */
	public void ekraniDoldur() {
		SharedPreferences settings = getSharedPreferences("KAZALAR", MODE_PRIVATE);
		EditText tv = (EditText) findViewById(R.id.lblkazaSabah);
		tv.setText(settings.getString("sabah", "0"));
		EditText tv1 = (EditText) findViewById(R.id.lblkazaOgle);
		tv1.setText(settings.getString("ogle", "0"));
		EditText tv2 = (EditText) findViewById(R.id.lblkazaIkindi);
		tv2.setText(settings.getString("ikindi", "0"));
		EditText tv3 = (EditText) findViewById(R.id.lblkazaAksam);
		tv3.setText(settings.getString("aksam", "0"));
		EditText tv4 = (EditText) findViewById(R.id.lblkazaYatsi);
		tv4.setText(settings.getString("yatsi", "0"));

	}

	@Override
	public void onPause() {
		super.onPause();
		if (pAdview != null) {
			pAdview.pause();
		}
		// Each field is parsed before saving, so the number is stored in plain form, for example
		// "007" as "7". If any field is empty or not a whole number, the exception skips commit,
		// so none of the five values from this pause is written and the last saved values remain.
		try {
			SharedPreferences settings = getSharedPreferences("KAZALAR", MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();

			EditText tv = (EditText) findViewById(R.id.lblkazaSabah);
			edit.putString("sabah", "" + Integer.parseInt(tv.getText().toString()));
			EditText tv1 = (EditText) findViewById(R.id.lblkazaOgle);
			edit.putString("ogle", "" + Integer.parseInt(tv1.getText().toString()));
			EditText tv2 = (EditText) findViewById(R.id.lblkazaIkindi);
			edit.putString("ikindi", "" + Integer.parseInt(tv2.getText().toString()));
			EditText tv3 = (EditText) findViewById(R.id.lblkazaAksam);
			edit.putString("aksam", "" + Integer.parseInt(tv3.getText().toString()));
			EditText tv4 = (EditText) findViewById(R.id.lblkazaYatsi);
			edit.putString("yatsi", "" + Integer.parseInt(tv4.getText().toString()));

			// Save your preferences
			edit.commit();
		} catch (Exception e) {

		}

	}

	@Override
	public void onDestroy() {
		// The ad is destroyed before the activity's own teardown; pAdview is null when no
		// publisher id was set.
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
