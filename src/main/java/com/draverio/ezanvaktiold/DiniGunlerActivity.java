/*
 * Shows a bundled HTML page for one year from 2012 to 2016 in a zoomable WebView, with five
 * buttons that select the year. On creation it loads the page for the current year. Each tap first
 * resets every button to the passive background, then highlights the chosen one and loads its
 * page. Each f20xx helper both highlights its button and loads its page, so the two always stay in
 * step.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Date;

public class DiniGunlerActivity extends Activity {

	private Button btn2016;
	private Button btn2012;
	private Button btn2013;
	private Button btn2014;
	private Button btn2015;
	private WebView wv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dinigunler);
		btn2016 = (Button) findViewById(R.id.btn2016);
		btn2012 = (Button) findViewById(R.id.btn2012);
		btn2013 = (Button) findViewById(R.id.btn2013);
		btn2014 = (Button) findViewById(R.id.btn2014);
		btn2015 = (Button) findViewById(R.id.btn2015);

		wv = (WebView) findViewById(R.id.webView1);
		wv.getSettings().setSupportZoom(true);

		Date d = new Date();
		// Date.getYear returns years since 1900, so 112 is 2012 and 116 is 2016. Any other year,
		// earlier or later, falls back to the 2012 page.
		switch (d.getYear()) {

		case 112:
			f2012();
			break;
		case 113:
			f2013();
			break;
		case 114:
			f2014();
			break;
		case 115:
			f2015();
			break;
		case 116:
			f2016();
			break;
		default:
			f2012();
			break;
		}
	}

	/**
	 * The reset must run before the switch so that only the newly chosen button is left active. An
	 * unrecognised view id leaves all buttons passive and the current page unchanged.
	 */
	public void butonaBasildi(View v) {

		butonlariSifirla();

		switch (v.getId()) {

		case R.id.btn2016:
			f2016();
			break;
		case R.id.btn2012:
			f2012();
			break;
		case R.id.btn2013:
			f2013();
			break;
		case R.id.btn2014:
			f2014();
			break;
		case R.id.btn2015:
			f2015();
			break;
		}

	}

	private void f2016() {
		btn2016.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/dinigun/dini2016.htm");
	}
	private void f2012() {
		btn2012.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/dinigun/dini2012.htm");
	}
	private void f2013() {
		btn2013.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/dinigun/dini2013.htm");
	}
	private void f2014() {
		btn2014.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/dinigun/dini2014.htm");
	}
	private void f2015() {
		btn2015.setBackgroundResource(R.drawable.activebutton);
		wv.loadUrl("file:///android_asset/dinigun/dini2015.htm");
	}

	private void butonlariSifirla() {
		btn2016.setBackgroundResource(R.drawable.passivebutton);
		btn2012.setBackgroundResource(R.drawable.passivebutton);
		btn2013.setBackgroundResource(R.drawable.passivebutton);
		btn2014.setBackgroundResource(R.drawable.passivebutton);
		btn2015.setBackgroundResource(R.drawable.passivebutton);
		}

}
