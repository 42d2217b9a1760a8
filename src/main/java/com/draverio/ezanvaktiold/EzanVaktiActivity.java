/*
 * Shows today's prayer times for the saved city with a live countdown to the next one, and sets
 * alarms for the next time and its warning. onCreate picks the locale and layout, or hands off to
 * EzanVaktiActivityEski. onResume finds the views and, when isRemainingOut or isOutOfDate reports
 * true, downloads new times on a background thread; otherwise it fills the screen and sets the
 * alarms at once. The handler then ticks once a second to update the highlighted row, the
 * countdown and the kerahat notice, and onPause stops that tick. onStart counts launches
 * separately to decide when to offer the rating dialog.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EzanVaktiActivity extends Activity {

	private ParseUtil pu;
	private VakitHelper vh;

	/**
	 * The next prayer time. renklendir, say, kerahatBak and the handler's tick all read this
	 * field, so gunAyarla or kur must set it before the first tick.
	 */
	private Vakit sonrakiVakit;
	private Vakit sonrakiUyari;
	private Gun bugun;

	private TextView lblImsak;
	private TextView lblGunes;
	private TextView lblOgle;
	private TextView lblIkindi;
	private TextView lblAksam;
	private TextView lblYatsi;

	private TextView vktImsak;
	private TextView vktGunes;
	private TextView vktOgle;
	private TextView vktIkindi;
	private TextView vktAksam;
	private TextView vktYatsi;

	private TextView lblVaktinCikmasina;
	private TextView vktKalan1;
	private TextView vktKalan2;
	private TextView lblKalan1;
	private TextView lblKalan2;

	private TextView lblHicriTakvim;
	private TextView lblAyinGunu;
	private TextView lblGunAdi;
	private TextView lblAyAdi;
	private TextView lblSehir;

	/**
	 * Screen density used to size the rating dialog in dp. It is set only on the main2 layout path
	 * of onCreate.
	 */
	DisplayMetrics dm;
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    SharedPreferences ayar=getSharedPreferences("AYARLAR", MODE_PRIVATE);
		// A stored value of 1 selects Turkish and 2 selects English. Any other positive value
		// keeps Turkish, and 0 leaves the system locale unchanged.
		int bolge =ayar.getInt("local", 0);
		
		if (bolge>0){
			Locale locale=new Locale("tr");
			switch (bolge) {
			case 1:
				locale=new Locale("tr");
				break;
			case 2:
				locale=new Locale("en");
				break;
			default:
				break;
			}
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
	    
		// A value of 1 sends the user to EzanVaktiActivityEski and finishes this activity, so none
		// of the setup below runs.
		int gorunum=ayar.getInt("gorunum", 0);
		
	    if (gorunum==1) {
	    	Intent intent = new Intent(this, EzanVaktiActivityEski.class);
			startActivity(intent);
			finish();
		}else{
	    
		    dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
	  
	    setContentView(R.layout.main2);
	    SharedPreferences settings = getSharedPreferences("ULKE", MODE_PRIVATE);
	    // If the country or city is missing, the settings screen opens on top of this one. This
	    // activity is not finished, so the user returns to it afterwards.
	    if ("".equals(settings.getString("ulke", "")) || "".equals(settings.getString("sehir", ""))) {
	    	Toast.makeText(this, R.string.ayaryok, Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, UlkeSehirAyarActivity.class);
			startActivity(intent);
			
		}
	   
		
	    String admobid =getString(R.string.publisherid);
	    
	    // The banner is built and loaded only when the publisher id resource is non-blank.
	    // Otherwise pAdview stays null, which is why the lifecycle methods check it.
	    if(!admobid.equals("")){
	    	
	    	pAdview = new PublisherAdView(this);
	    	pAdview.setAdSizes(AdSize.SMART_BANNER);
	    	pAdview.setAdUnitId(admobid);
	    	
	        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
	        LinearLayout reklam=(LinearLayout)findViewById(R.id.anaReklamLayout);
	        reklam.removeAllViews();
			reklam.addView(pAdview);
	        pAdview.setAdListener(myPadListener);
	        pAdview.loadAd(adRequestBuilder.build());
	        
	        
	    }
	   
		
		
		}
	   
	}
	/**
	 * Within 45 minutes (2,700,000 ms) before the next time, and only when its order is 2, 3 or 5,
	 * this replaces the countdown caption with the kerahat text. Example: with 30 minutes left,
	 * fark is 1,800,000, which is below 2,700,000, so the text changes. The text stays until
	 * renklendir resets it.
	 */
	private void kerahatBak(){
	
		int sira=vh.getSonrakiVakit().getVakitSirasi();
		 if (sira==2||sira==3||sira==5){
			 Date d = new Date();
			 long kirkbesdk=2700000;
			 long fark=vh.getSonrakiVakit().getVakitSaati().getTime()-d.getTime();
			 if (fark<kirkbesdk&&fark>0){
				 lblVaktinCikmasina.setText(getString(R.string.kerahat));		 
			 }	 
		 }		
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so each launch or return to this screen counts toward the rating
		// prompt.
		oylamaKontrol();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(pAdview != null){
			pAdview.pause();
		}
		// Stops the one-second tick while the screen is hidden. onResume starts it again.
		handler.removeMessages(0);
		
	}
	
	@Override
	public void onDestroy() {
		
		if(pAdview != null){
			pAdview.destroy();
	      }
		handler.removeMessages(0);
		super.onDestroy();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(pAdview != null){
			pAdview.resume();
	    }

		// A new VakitHelper is created on every resume, so times saved by a download or a settings
		// change are picked up. matchItems must run before gunAyarla because gunAyarla writes to
		// the view fields.
		vh = new VakitHelper(EzanVaktiActivity.this);
		matchItems();
		try{
			if (vh.isRemainingOut() || vh.isOutOfDate()) {
				if (vh.HaveNetworkConnection()) {
					Toast.makeText(EzanVaktiActivity.this, "Updating Vakits..", Toast.LENGTH_SHORT)
							.show();
					// The download runs off the main thread. Its result comes back to the handler
					// as message 0 on success or 1 on failure, and the handler then loads and
					// shows the new times.
					new Thread(new Runnable() {
						public void run() {
							VakitleriYukleyici vy = new VakitleriYukleyici(
									getApplicationContext());
							if (vy.VakitleriGetir(vh.getUlke(),vh.getSehir())) {
								handler.sendEmptyMessage(0);

							} else {
								handler.sendEmptyMessage(1);
							}
						}
					}).start();
				}else {
					Toast.makeText(EzanVaktiActivity.this, R.string.vakitleriguncellemekgerek, Toast.LENGTH_SHORT).show();
				}
			}
		}catch(Exception ex){
			
		}
		

		// With current times, the screen is filled and the alarms are set right away.
		// removeMessages stops a second tick chain from starting next to one that is already
		// scheduled.
		if (!vh.isOutOfDate()) {
		gunAyarla();
		kur();
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 1000);
	}
		
		
	}
	/**
	 * Any exception is swallowed here, so a failure partway leaves the remaining labels and the
	 * highlight unchanged.
	 */
	private void gunAyarla() {
		try{
			sonrakiVakit = vh.getSonrakiVakit();
			sonrakiUyari = vh.getSonrakiUyari(sonrakiVakit.getVakitSirasi());
			bugun = vh.getBugun();
			lblSehir.setText(vh.getSehir());
		
				Calendar cal = Calendar.getInstance();
			// HijriCalendar takes a 1-based month, while Calendar.MONTH is 0-based, hence the +1.
			// The Hijri month is then turned back into a 0-based index into hicriaylar.
			HijriCalendar c = new HijriCalendar(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH));
			
			lblHicriTakvim.setText(c.getHijriDay()+" "+ EzanVaktiActivity.this.getResources().getStringArray(R.array.hicriaylar)[(c.getHijriMonth()-1)] +" "+c.getHijriYear());

			// haftaningunleri is indexed directly by getDay, so the array's order must match what
			// HijriCalendar returns.
			lblGunAdi.setText(""+EzanVaktiActivity.this.getResources().getStringArray(R.array.haftaningunleri)[c.getDay()]);
			lblAyAdi.setText(new SimpleDateFormat("MMMM").format(cal.getTime()));

			lblAyinGunu.setText(pu.parseDtoAyinGunu(cal.getTime()));

			vktImsak.setText(pu.parseVakitToString(bugun.getImsak()));
			vktGunes.setText(pu.parseVakitToString(bugun.getGunes()));
			vktOgle.setText(pu.parseVakitToString(bugun.getOgle()));
			vktIkindi.setText(pu.parseVakitToString(bugun.getIkindi()));
			vktAksam.setText(pu.parseVakitToString(bugun.getAksam()));
			vktYatsi.setText(pu.parseVakitToString(bugun.getYatsi()));
			renklendir();
	
		}catch(Exception ex){
			
		}
		
		
		
	}

	/**
	 * Sets every row to white, then colours the row that matches sonrakiVakit's order orange.
	 * Order 1 maps to Yatsi, 2 to Imsak, 3 to Gunes, 4 to Ogle, 5 to Ikindi and 6 to Aksam. Any
	 * other value leaves all rows white. It also restores the normal countdown caption.
	 */
	private void renklendir() {
		lblImsak.setTextColor(Color.rgb(255, 255, 255));
		lblGunes.setTextColor(Color.rgb(255, 255, 255));
		lblOgle.setTextColor(Color.rgb(255, 255, 255));
		lblIkindi.setTextColor(Color.rgb(255, 255, 255));
		lblAksam.setTextColor(Color.rgb(255, 255, 255));
		lblYatsi.setTextColor(Color.rgb(255, 255, 255));
		vktImsak.setTextColor(Color.rgb(255, 255, 255));
		vktGunes.setTextColor(Color.rgb(255, 255, 255));
		vktOgle.setTextColor(Color.rgb(255, 255, 255));
		vktIkindi.setTextColor(Color.rgb(255, 255, 255));
		vktAksam.setTextColor(Color.rgb(255, 255, 255));
		vktYatsi.setTextColor(Color.rgb(255, 255, 255));
		lblVaktinCikmasina.setText(getString(R.string.vaktincikmasina));
		switch (sonrakiVakit.vakitSirasi) {
		case 1:
			lblYatsi.setTextColor(Color.rgb(229, 103, 23));
			vktYatsi.setTextColor(Color.rgb(229, 103, 23));
			break;
		case 2:
			lblImsak.setTextColor(Color.rgb(229, 103, 23));
			vktImsak.setTextColor(Color.rgb(229, 103, 23));
			break;
		case 3:
			lblGunes.setTextColor(Color.rgb(229, 103, 23));
			vktGunes.setTextColor(Color.rgb(229, 103, 23));
			break;
		case 4:
			lblOgle.setTextColor(Color.rgb(229, 103, 23));
			vktOgle.setTextColor(Color.rgb(229, 103, 23));
			break;
		case 5:
			lblIkindi.setTextColor(Color.rgb(229, 103, 23));
			vktIkindi.setTextColor(Color.rgb(229, 103, 23));
			break;
		case 6:
			lblAksam.setTextColor(Color.rgb(229, 103, 23));
			vktAksam.setTextColor(Color.rgb(229, 103, 23));
			break;
		}

	}

	/**
	 * Opens the screen that matches the clicked menu item. Any id not listed here does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mnKibleL:
			Intent intent = new Intent(this, Compass.class);
			startActivity(intent);
			break;
		case R.id.mnKutuphane:
			 intent = new Intent(this,
					KutuphaneActivity.class);
			startActivity(intent);
			break;
		case R.id.mnOnlineH:
			 intent = new Intent(this,
					HatimActivity.class);
			startActivity(intent);
			break;
		case R.id.mnKazalar:
			 intent = new Intent(this,
					KazalarActivity.class);
			startActivity(intent);
			break;
		case R.id.mnFazlasi:
			 intent = new Intent(this,
					FazlasiActivity.class);
			startActivity(intent);
			break;
		}
	}
	

	

	
	/**
	 * Shows the time left until sonrakiVakit in two fields. Example: 3725 s gives sn 5, dk 2 and
	 * saat 1, so it displays 01 hours and 02 minutes. Under 3600 s it shows minutes and seconds
	 * instead.
	 */
	private void say() {
		Date d = new Date();
		
		int saniye = (int) ((sonrakiVakit.vakitSaati.getTime() - d.getTime()) / 1000);
		
		int sn=saniye % 60;
		int dk=(saniye / 60) % 60;
		int saat=saniye / (60 * 60);
		// A minute value of 59 is shown as 58.
		if (dk==59)
			dk=58;
		
		
		if (saniye<3600){
			vktKalan1.setText(toS(dk));
			lblKalan1.setText(getString(R.string.dakika));
			
			vktKalan2.setText(toS(sn));
			lblKalan2.setText(getString(R.string.saniye));
		}else{
			vktKalan1.setText(toS(saat));
			lblKalan1.setText(getString(R.string.saat));
			
			vktKalan2.setText(toS(dk));
			lblKalan2.setText(getString(R.string.dakika));
		}
		
		
	}

	/**
	 * Pads a number to two digits. 0 gives "00", 7 gives "07" and 12 gives "12".
	 */
	private String toS(int s) {
		String k = "";
		if (s == 0) {
			k = "00";
		} else {

			if (s < 10) {
				k = "0" + s;
			} else {
				k = s + "";
			}
		}
		return k;
	}
	

	/**
	 * Looks up the views again on every resume and creates a new ParseUtil.
	 */
	private void matchItems() {
		pu = new ParseUtil();
		
		lblImsak = (TextView) findViewById(R.id.lblImsak);
		lblGunes = (TextView) findViewById(R.id.lblGunes);
		lblOgle = (TextView) findViewById(R.id.lblOgle);
		lblIkindi = (TextView) findViewById(R.id.lblIkindi);
		lblAksam = (TextView) findViewById(R.id.lblAksam);
		lblYatsi = (TextView) findViewById(R.id.lblYatsi);

		vktImsak = (TextView) findViewById(R.id.vktImsak);
		vktGunes = (TextView) findViewById(R.id.vktGunes);
		vktOgle = (TextView) findViewById(R.id.vktOgle);
		vktIkindi = (TextView) findViewById(R.id.vktIkindi);
		vktAksam = (TextView) findViewById(R.id.vktAksam);
		vktYatsi = (TextView) findViewById(R.id.vktYatsi);
		
		lblVaktinCikmasina = (TextView) findViewById(R.id.lblVaktinCikmasina);
		vktKalan1 = (TextView) findViewById(R.id.vktKalan1);
		vktKalan2 = (TextView) findViewById(R.id.vktKalan2);
		
		lblKalan1 = (TextView) findViewById(R.id.lblKalan1);
		lblKalan2 = (TextView) findViewById(R.id.lblKalan2);
		
		lblHicriTakvim = (TextView) findViewById(R.id.lblHicriTakvim);
		lblAyinGunu = (TextView) findViewById(R.id.lblAyinGunu);
		lblGunAdi = (TextView) findViewById(R.id.lblGunAdi);
		lblAyAdi = (TextView) findViewById(R.id.lblAyAdi);
		
		lblSehir = (TextView) findViewById(R.id.lblSehir);
	}

	/**
	 * Sets one exact wake-up alarm for the next prayer time, which opens EzanOkuyanActivity, and
	 * one for its warning, which opens UyariVerenActivity. It does nothing when the times are out
	 * of date or no city is set.
	 */
	private void kur() {
		if (vh.isOutOfDate() || "".equals(vh.getSehir())) {
			return;
		}
		sonrakiVakit = vh.getSonrakiVakit();
		if (sonrakiVakit.vakitSirasi > 0) {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(sonrakiVakit.getVakitSaati());

			Intent intent = new Intent(getBaseContext(),
					EzanOkuyanActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("vakitAdi", sonrakiVakit.vakitAdi);
			intent.putExtra("vakitSirasi", sonrakiVakit.vakitSirasi);
			intent.putExtra("saat", sonrakiVakit.vakitSaati.getTime());
			// Each alarm has its own request code (445326 here, 445325 for the warning), so the
			// two never replace each other. FLAG_CANCEL_CURRENT, together with AlarmManager.set on
			// an equal PendingIntent, makes repeated calls move the alarm instead of adding
			// another one.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					445326, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(),
					pendingIntent);
		}
		sonrakiUyari = vh.getSonrakiUyari(sonrakiVakit.vakitSirasi);
		// An order of 0 or less means there is no warning to schedule.
		if (sonrakiUyari.vakitSirasi > 0) {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(sonrakiUyari.getVakitSaati());

			Intent intent = new Intent(getBaseContext(),
					UyariVerenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("vakitAdi", sonrakiUyari.vakitAdi);
			intent.putExtra("vakitSirasi", sonrakiUyari.vakitSirasi);
			intent.putExtra("saat", sonrakiUyari.vakitSaati.getTime());
			// The warning's sesId is passed under the extra named uyarisuresi.
			intent.putExtra("uyarisuresi", sonrakiUyari.sesId);

			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					445325, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(),
					pendingIntent);

		}
	}
	

	PublisherAdView pAdview;
	
	public void adWhirlGeneric() {
	}
	/**
	 * Logs the error code when an ad fails to load. A successful load only calls the default
	 * behaviour.
	 */
	private AdListener myPadListener = new AdListener() {
		
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
		}
		
		@Override
		public void onAdFailedToLoad(int err) {
			super.onAdFailedToLoad(err);
			Log.e("error",""+err);
		}
		
	};
	/**
	 * Returns true when any reported network of type WIFI or MOBILE is connected.
	 */
	public boolean HaveNetworkConnection() {
		boolean HaveConnectedWifi = false;
		boolean HaveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					HaveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					HaveConnectedMobile = true;
		}
		return HaveConnectedWifi || HaveConnectedMobile;
	}
	/**
	 * handleMessage does not look at the message code, so both 0 and 1 from the refresh thread
	 * start a tick that reschedules itself every second, unless the stored times are still out
	 * of date.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message i) {
			// With a city name shorter than two characters the tick does nothing and does not
			// reschedule itself, so the countdown stops.
			if (vh.getSehir().length() >= 2) {
				// The first tick after a download: load the new times and arm their alarms. After a
				// failed download there are still no times to show, so nothing ticks.
				if (vh.isOutOfDate()) {
					vh = new VakitHelper(EzanVaktiActivity.this);
					if (vh.isOutOfDate())
						return;
					gunAyarla();
					kur();
				}
				Date d = new Date();
				
				// Throughout the first minute of each hour, every tick refreshes the whole day's
				// display. That is up to 60 refreshes, and it also picks up the date change at
				// midnight.
				if (d.getMinutes() == 0) {
					gunAyarla();
				}
				// Once the next time has passed, a new next time is fetched and the highlight
				// moves. renklendir also resets the caption, so kerahatBak must run after it.
				if (d.getTime() > sonrakiVakit.getVakitSaati().getTime()) {
					sonrakiVakit = vh.getSonrakiVakit();
					renklendir();
				}
				
					kerahatBak();
				
				say();
		
				// Each tick schedules the next one, and onPause or onDestroy ends the chain by
				// removing message 0.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}

	};
	
	/**
	 * Counts starts in kackez until the user rates the app or opts out. The dialog appears when
	 * the count is above 2 and a multiple of 30, so at 30, 60 and so on. While the dialog is
	 * showing, the count is not increased, so the dialog appears on every start until a button is
	 * pressed.
	 */
	private void oylamaKontrol() {
		final SharedPreferences settings = getSharedPreferences("ULKE", MODE_PRIVATE);
		Boolean oylandimi = settings.getBoolean("oylandimi", false);
		Boolean gosterme = settings.getBoolean("dahadagosterme", false);
		final SharedPreferences.Editor editor = settings.edit();
		int kackere = settings.getInt("kackez", 0);
		if (!oylandimi && !gosterme) {
			if (kackere > 2 && kackere % 30 == 0) {

					final Dialog dialog = new Dialog(this);
					dialog.setTitle(getString(R.string.destekle)+" "
							+ getString(R.string.app_name));

					LinearLayout ll = new LinearLayout(getApplicationContext());
					ll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					ll.setOrientation(LinearLayout.VERTICAL);
					TextView tv = new TextView(this);

					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setText(getString(R.string.eger)
							+ " "
							+ getString(R.string.app_name)
							+ " "
							+ getString(R.string.ozamandestekle));
					// A width of 240 dp and padding in dp are converted to pixels with the screen
					// density.
					tv.setWidth((int)(240*dm.density));
		            tv.setPadding((int)(4*dm.density), 0, (int)(4*dm.density), (int)(10*dm.density));
					ll.addView(tv);

					Button b1 = new Button(this);
					b1.setText(getString(R.string.programidestekle));
					b1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The store link is opened if an app can handle it. The app is marked
							// as rated either way.
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.draverio.ezanvaktiold")));
							} catch (ActivityNotFoundException e) {
							}
							if (editor != null) {
								editor.putBoolean("oylandimi", true);
								editor.commit();
							}
							dialog.dismiss();
						}
					});
					ll.addView(b1);

					Button b2 = new Button(this);
					b2.setText(getString(R.string.sonrahatirlat));
					b2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (editor != null) {
								// "Later", like closing the dialog with back or a tap outside,
								// moves the counter past a multiple of 30.
								int kackere = settings.getInt("kackez", 0);
								editor.putInt("kackez", kackere + 1);
								editor.commit();
								
							}
							dialog.dismiss();
						}
					});
					ll.addView(b2);

					Button b3 = new Button(this);
					b3.setText(getString(R.string.hayirtesekkur));
					b3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (editor != null) {
								// The opt-out flag stops all further prompts and also stops the
								// counter.
								editor.putBoolean("dahadagosterme", true);
								editor.commit();
							}
							dialog.dismiss();
						}
					});
					ll.addView(b3);

					dialog.setContentView(ll);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface d) {
							b2.performClick();
						}
					});

					dialog.show();
			} else {
				// Between prompts, each start increases the counter by one. Example: starts 0
				// through 29 raise it to 30, and the next start shows the dialog.
				if (editor != null) {
					editor.putInt("kackez", kackere + 1);
					editor.commit();
				}
			}

		}
	}
}
