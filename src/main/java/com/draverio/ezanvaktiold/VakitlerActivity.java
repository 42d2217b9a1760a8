/*
 * Shows a table of stored times. The first row holds column labels, an ad banner follows when a
 * publisher id is configured, and then 30 rows are read from the "VAKITLER" preferences. Each
 * row's day string is read from key i and also prefixes the keys for its six times. Stored strings
 * are parsed into Dates and formatted again for display, and any parse failure leaves an empty
 * cell. The ad view follows the activity lifecycle, and onClick moves to other screens by view id.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VakitlerActivity extends Activity{
	LinearLayout llc;
	TextView tarihtv;
	TextView imsaktv;
	TextView gunestv;
	TextView ogletv;
	TextView ikinditv;
	TextView aksamtv;
	TextView yatsitv;
	LinearLayout ll;
	PublisherAdView pAdview;
	ParseUtil pu = new ParseUtil();
	/**
	 * One LayoutParams instance is shared by every cell. Weight 0.14 across seven cells totals
	 * 0.98, which spreads the columns almost evenly across the row.
	 */
	ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.14f);
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vakitler);
		ll=(LinearLayout) findViewById(R.id.vakitlerLayout);
		// Header row: the date label followed by the six time labels, in the same order as the
		// data rows.
		llc = new LinearLayout(this);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		llc.setLayoutParams(lp);
		
		tarihtv = new TextView(this);
		tarihtv.setText(this.getString(R.string.tarih));
		
		tarihtv.setLayoutParams(param);
	
		imsaktv= new TextView(this);
		imsaktv.setLayoutParams(param);
		imsaktv.setText(this.getString(R.string.lblimsak));
		
		
		gunestv= new TextView(this);
		
		gunestv.setLayoutParams(param);
		gunestv.setText(this.getString(R.string.lblgunes));
		
		
		ogletv = new TextView(this);
		
		ogletv.setLayoutParams(param);
		ogletv.setText(this.getString(R.string.lblogle));
		
		ikinditv= new TextView(this);
		ikinditv.setLayoutParams(param);
		ikinditv.setText(this.getString(R.string.lblikindi));
		
		aksamtv =new TextView(this);
		aksamtv.setLayoutParams(param);
		aksamtv.setText(this.getString(R.string.lblaksam));
		
		yatsitv= new TextView(this);
		
		yatsitv.setLayoutParams(param);
		yatsitv.setText(this.getString(R.string.lblyatsi));
		
		llc.addView(tarihtv);
		llc.addView(imsaktv);
		llc.addView(gunestv);
		llc.addView(ogletv);
		llc.addView(ikinditv);
		llc.addView(aksamtv);
		llc.addView(yatsitv);
		ll.addView(llc);
		
		
		String admobid = this.getString(R.string.publisherid);

		// An empty publisher id leaves pAdview null, and the lifecycle methods check for that
		// before forwarding calls.
		if(!admobid.equals(""))
		{			
	        pAdview = new PublisherAdView(this);
	        pAdview.setAdSizes(AdSize.SMART_BANNER);
	        pAdview.setAdUnitId(admobid);

	        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

	            LinearLayout reklam = (LinearLayout) findViewById(R.id.anaReklamLayout);
	            // Clears the placeholder container so that only this banner is shown.
	            reklam.removeAllViews();
		        reklam.addView(pAdview);
	        
	        pAdview.loadAd(adRequestBuilder.build());
		}
		
		
		DisplayMetrics dm =  new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Thirty rows, one for each stored day index from 0 to 29.
		for(int i = 0 ;i < 30; i++ )
		{
			SharedPreferences settings =  this.getSharedPreferences("VAKITLER", MODE_PRIVATE);
			llc = new LinearLayout(this);
			lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			llc.setLayoutParams(lp);
			
			tarihtv = new TextView(this);
			// Key i holds the day string D, which is then used to build the time keys. For
			// example, D-OGLE holding "D 12:30:00" is shown as 12:30. A missing key yields "",
			// which fails to parse and leaves the cell empty.
			String tarih =  settings.getString(i+"", "");
			tarihtv.setText(parseTarihToStringtoShow(parseGun(settings.getString(i+"", ""))));
			
			tarihtv.setLayoutParams(param);
			
			
			
			imsaktv= new TextView(this);
			imsaktv.setLayoutParams(param);
			imsaktv.setText(this.parseVakitToString(parseStringtoDateforFile(settings.getString(tarih+"-IMSAK", ""))));
			
			gunestv= new TextView(this);
			gunestv.setLayoutParams(param);
			gunestv.setText(this.parseVakitToString(parseStringtoDateforFile(settings.getString(tarih+"-GUNES", ""))));
			
			ogletv = new TextView(this);
			ogletv.setLayoutParams(param);
			ogletv.setText(this.parseVakitToString(parseStringtoDateforFile(settings.getString(tarih+"-OGLE", ""))));
			
			ikinditv= new TextView(this);
			ikinditv.setLayoutParams(param);
			ikinditv.setText(this.parseVakitToString(parseStringtoDateforFile(settings.getString(tarih+"-IKINDI", ""))));
			
			aksamtv =new TextView(this);
			aksamtv.setLayoutParams(param);
			aksamtv.setText(this.parseVakitToString(parseStringtoDateforFile(settings.getString(tarih+"-AKSAM", ""))));
			
			yatsitv= new TextView(this);
			yatsitv.setLayoutParams(param);
			yatsitv.setText(this.parseVakitToString(parseStringtoDateforFile(settings.getString(tarih+"-YATSI", ""))));
			
			llc.addView(tarihtv);
			llc.addView(imsaktv);
			llc.addView(gunestv);
			llc.addView(ogletv);
			llc.addView(ikinditv);
			llc.addView(aksamtv);
			llc.addView(yatsitv);
			ll.addView(llc);
			// The update button opens the country and city settings screen.
			Button btn = (Button) findViewById(R.id.btnvakitlerGuncelle);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(VakitlerActivity.this, UlkeSehirAyarActivity.class);
					 startActivity(intent);
					
				}
			});
			
		}
	}

	private String parseTarihToString(Date g) {
		return pu.parseTarihforVakitToString(g);
	}
	/**
	 * Formats a date as day-month-year for display. If formatting throws, as it does for a null
	 * date from a failed parse, the empty string is returned.
	 */
	private String parseTarihToStringtoShow(Date g) {
		String cevap="";
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		try{
			cevap = format.format(g);
		}catch(Exception e){
			Log.d("vakit","parse Exception");
			e.printStackTrace();
		}
		return cevap;
	}
	/**
	 * Handles navigation by view id. The main page item only finishes this screen; every other
	 * item starts its own screen and then finishes this one. Unknown ids do nothing.
	 */
	public void onClick(View v)
	{		
		Intent intent;
		switch (v.getId())
		{
			case R.id.mnAnaSayfaL:
				finish();
				break;
			case R.id.mnKibleL:
				intent= new Intent(this,Compass.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnKutuphane:
				intent= new Intent(this,KutuphaneActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnOnlineH:
				intent= new Intent(this,HatimActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnKazalar:
				intent= new Intent(this,KazalarActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnFazlasi:
				intent= new Intent(this, FazlasiActivity.class);
				startActivity(intent);
				finish();
				break;
		}	
	}
	/**
	 * Parses a stored day string in year-month-day order and returns null when it does not match,
	 * including the empty default.
	 */
	private Date parseGun(String g) {
		
		Date date=null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try{
			 date= format.parse(g);
			}
		catch(ParseException px) {
			Log.d("AL?rken","parse Exception:"+g);
		}
		return date;
		
	}
	/**
	 * Parses a full stored timestamp including seconds and returns null on a mismatch;
	 * parseVakitToString then shows empty text for that null.
	 */
	public Date parseStringtoDateforFile(String g) {
		Date date=null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			date= format.parse(g);
			}
		catch(ParseException px) {
			Log.d("AL?rken","parse Exception:"+g);
		}
		return date;
	}
	/**
	 * Shows only the 24-hour hour and minute of a time.
	 */
	private String parseVakitToString(Date tarih) {
		String cevap="";
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		try{
			cevap = format.format(tarih);
		}catch(Exception e){
			Log.d("vakit","parse Exception");
			e.printStackTrace();
		}
		return cevap;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ad view calls are forwarded to the lifecycle only when the banner was created.
		if(pAdview!=null)
			pAdview.pause();
	}
	
	/** Called when leaving the activity */
	@Override
	public void onDestroy() {
		if(pAdview!=null)
			pAdview.destroy();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(pAdview!=null)
			pAdview.resume();
	}
}
