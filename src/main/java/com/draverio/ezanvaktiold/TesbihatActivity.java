/*
 * Shows one of five bundled HTML prayer pages in a zoomable WebView, with five buttons that pick
 * the page. Each time the activity starts, the next prayer time from VakitHelper selects the page
 * through init. butonaBasildi switches the page by the id of the view it receives. Every selection
 * first resets all buttons to the passive background, so only the chosen button looks active.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class TesbihatActivity extends Activity {
	private Button btnSabah, btnOgle, btnIkindi, btnAksam, btnYatsi;
	/**
	 * Order number of the next prayer from Vakit.getVakitSirasi, read again on every onStart.
	 */
	private int sonrakiVakitId;
	private VakitHelper vh;
	private WebView wv;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tesbihat);
		btnSabah = (Button) findViewById(R.id.btnSabah);
		btnOgle = (Button) findViewById(R.id.btnOgle);
		btnIkindi = (Button) findViewById(R.id.btnIkindi);
		btnAksam = (Button) findViewById(R.id.btnAksam);
		btnYatsi = (Button) findViewById(R.id.btnYatsi);

		wv = (WebView) findViewById(R.id.webView1);
		wv.getSettings().setSupportZoom(true);

	}

	public void onStart() {
		super.onStart();

		// The helper is rebuilt on each start, so the page chosen follows the next prayer time at
		// the moment the activity becomes visible again.
		vh = new VakitHelper(this);
		Vakit vakit = vh.getSonrakiVakit();
		sonrakiVakitId = vakit.getVakitSirasi();
		init();
	}

	// Shows the tesbihat of the prayer that precedes the next prayer time
	private void init() {
		butonlariSifirla();

		// Ids 2 and 3 both open the morning page. Any id outside 1 to 6 leaves every button
		// passive and the WebView unchanged.
		switch (sonrakiVakitId) {
		case 1:
			yatsi();
			break;

		case 2:
			sabah();
			break;
		case 3:
			sabah();
			break;
		case 4:
			ogle();
			break;
		case 5:
			ikindi();
			break;
		case 6:
			aksam();
			break;
		default:
			break;
		}

	}

	/**
	 * Compares the view's id with the five button ids. A view with any other id only resets the
	 * buttons.
	 */
	public void butonaBasildi(View v) {
		butonlariSifirla();

		switch (v.getId()) {
		case R.id.btnSabah:
			sabah();
			break;
		case R.id.btnOgle:
			ogle();
			break;
		case R.id.btnIkindi:
			ikindi();
			break;
		case R.id.btnAksam:
			aksam();
			break;
		case R.id.btnYatsi:
			yatsi();
			break;
		}
	}

	private void sabah() {
		btnSabah.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/kitaplar/tesbihatsabah.htm");
	}

	private void ogle() {
		btnOgle.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/kitaplar/tesbihatogle.htm");
	}

	private void ikindi() {
		btnIkindi.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/kitaplar/tesbihatikindi.htm");
	}

	private void aksam() {
		btnAksam.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/kitaplar/tesbihataksam.htm");
	}

	private void yatsi() {
		btnYatsi.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/kitaplar/tesbihatyatsi.htm");
	}

	/**
	 * Must run before any of the five page methods, or more than one button would keep the active
	 * background.
	 */
	private void butonlariSifirla() {
		btnSabah.setBackgroundResource(R.drawable.passivebutton);
		btnOgle.setBackgroundResource(R.drawable.passivebutton);
		btnIkindi.setBackgroundResource(R.drawable.passivebutton);
		btnAksam.setBackgroundResource(R.drawable.passivebutton);
		btnYatsi.setBackgroundResource(R.drawable.passivebutton);
	}
}
