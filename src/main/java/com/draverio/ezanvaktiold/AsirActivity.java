/*
 * Lets the user pick one of several fixed passages by tapping a view, and hands that passage's
 * code strings to KuranOkuyanActivity. tik sets liste from the tapped view's id, and ac writes
 * liste to the tempayet preferences as sayi plus ayet0, ayet1 and so on, then starts the reader
 * with MOD 2; because of this, liste must be filled before ac runs. A banner ad is added only when
 * the publisher id string is not empty.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AsirActivity extends Activity {
	PublisherAdView pAdview;
	private String[] liste;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asir);

		String admobid = getString(R.string.publisherid);
		// When the id is empty no ad view is created, so pAdview stays null and the lifecycle
		// methods below skip it.
		if (!admobid.equals("")) {
			pAdview = new PublisherAdView(this);
			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);
			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
			LinearLayout reklam = (LinearLayout) findViewById(R.id.anaReklamLayout);
			reklam.removeAllViews();
			reklam.addView(pAdview);
			pAdview.loadAd(adRequestBuilder.build());
		}

	}

	public void tik(View v) {
		// An id outside the listed cases does nothing and leaves liste as it was.
		switch (v.getId()) {
		case R.id.asirAyetelKursi:
			liste = new String[1];
			liste[0] = "2255";
			ac();
			break;
		case R.id.asirAmenarrasulu:
			liste = new String[2];
			liste[0] = "2285";
			liste[1] = "2286";
			ac();
			break;
		case R.id.asirHasr:
			liste = new String[5];
			liste[0] = "59020";
			liste[1] = "59021";
			liste[2] = "59022";
			liste[3] = "59023";
			liste[4] = "59024";
			ac();
			break;
		case R.id.asirFetih:
			liste = new String[3];
			liste[0] = "48027";
			liste[1] = "48028";
			liste[2] = "48029";
			ac();
			break;
		case R.id.asirIsra:
			liste = new String[7];
			liste[0] = "17001";
			liste[1] = "17002";
			liste[2] = "17003";
			liste[3] = "17004";
			liste[4] = "17005";
			liste[5] = "17006";
			liste[6] = "17007";
			ac();
			break;
		case R.id.asirBakara183:
			liste = new String[4];
			liste[0] = "2183";
			liste[1] = "2184";
			liste[2] = "2185";
			liste[3] = "2186";
			ac();
			break;
		case R.id.asirAli190:
			liste = new String[5];
			liste[0] = "3190";
			liste[1] = "3191";
			liste[2] = "3192";
			liste[3] = "3193";
			liste[4] = "3194";
			ac();
			break;
		case R.id.asirHucurat:
			liste = new String[6];
			liste[0] = "49013";
			liste[1] = "49014";
			liste[2] = "49015";
			liste[3] = "49016";
			liste[4] = "49017";
			liste[5] = "49018";
			ac();
			break;
		}
	}

	private void ac() {
		SharedPreferences dosya = getSharedPreferences("tempayet", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = dosya.edit();
		// clear() drops the keys from the previous choice, so a shorter list leaves no stale ayetN
		// entries behind.
		edit.clear();
		int s;
		int sayi = liste.length;
		edit.putInt("sayi", sayi);
		for (s = 0; s < sayi; s++) {
			edit.putString("ayet" + s, liste[s]);
		}
		// commit writes at once, so the values are stored before the reader starts and reads them.
		edit.commit();
		Intent intent = new Intent(this, KuranOkuyanActivity.class);
		intent.putExtra("MOD", 2);
		startActivity(intent);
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
	public void onResume() {
		super.onResume();
		if (pAdview != null) {
			pAdview.resume();
		}

	}
}
