/*
 * Main prayer-time screen. On create it either hands off to EzanVaktiActivity when the stored
 * "gorunum" preference is 0, or builds the layout with the Hijri date, the weekday and an optional
 * banner ad. Each resume reloads today's times through VakitHelper, arms the next adhan and
 * warning alarms through kur(), and starts a one-second Handler loop that redraws the times and
 * the countdown in ekraniDoldur(). The fields bugun, sonrakiVakit and vh are shared between that
 * loop and the lifecycle methods, so onResume refreshes them before posting the loop. When the
 * stored times are running out or stale and a network is up, onResume downloads new ones and
 * re-arms the alarms, while onStart counts starts in preferences and offers a rating dialog at
 * multiples of 30.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class EzanVaktiActivityEski extends Activity {
	/**
	 * Filled in onCreate and only written to the log.
	 */
	private DisplayMetrics dm;
	private int en;
	/**
	 * Turns stored Date values into the display strings for each prayer row and the day of the
	 * month.
	 */
	private ParseUtil pu = new ParseUtil();
	/**
	 * Today's prayer times, drawn by ekraniDoldur(); replaced from vh in onResume and after a
	 * successful download.
	 */
	private Gun bugun = new Gun();
	/**
	 * The upcoming prayer time: its vakitSaati drives the countdown and its vakitSirasi picks
	 * which row is highlighted.
	 */
	private Vakit sonrakiVakit = new Vakit();
	/**
	 * The upcoming warning time, derived in kur() from the order of sonrakiVakit.
	 */
	private Vakit sonrakiUyari = new Vakit();
	/**
	 * Created in onCreate and recreated in onResume and after a download so it reads the latest
	 * stored times and settings.
	 */
	private VakitHelper vh;
	Timer timer;
	/**
	 * Runs the redraw task on the main thread, so the views can be touched directly; set to null
	 * in onDestroy.
	 */
	private Handler handler = new Handler();
	/**
	 * Reposts itself every 1000 ms, so the loop keeps going until removeCallbacks is called in
	 * onPause, onStop or onDestroy.
	 */
	private Runnable updateEkranTask = new Runnable() {
		public void run() {
			updateEkran();
			handler.postDelayed(this, 1000);
		}
	};
	private void updateEkran()
	{
		// Once the next time has passed, the one after it is taken before the screen is redrawn.
		if (new Date().getTime() > sonrakiVakit.getVakitSaati().getTime())
			sonrakiVakit = vh.getSonrakiVakit();
		ekraniDoldur();
	}
	TextView tv;
	TextView tvvakit;
	PublisherAdView pAdview;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SharedPreferences prefs = getSharedPreferences("AYARLAR",MODE_PRIVATE);
		int gorunum = prefs.getInt("gorunum",0);
		// With gorunum 0 the newer screen is shown and this one finishes, so it does not stay on
		// the back stack.
		if(gorunum==0)
		{
			Intent intent= new Intent(EzanVaktiActivityEski.this, EzanVaktiActivity.class);
			startActivity(intent);
			this.finish();
		}
		else
		{
			SharedPreferences settings = getSharedPreferences("ULKE", MODE_PRIVATE);
			String ulke = settings.getString("ulke", "");
			String sehir = settings.getString("sehir", "");
			// A missing country or city opens the location settings, but the screen below is still
			// built.
			if("".equals(ulke) || "".equals(sehir))
			{
				Toast.makeText(EzanVaktiActivityEski.this, R.string.ayaryok,
				Toast.LENGTH_LONG).show();
				Intent intent= new Intent(EzanVaktiActivityEski.this, UlkeSehirAyarActivity.class);
				startActivity(intent);
			}
			vh = new VakitHelper(this.getBaseContext());
			setContentView(R.layout.main);
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Log.v("ezan","en:"+dm.widthPixels);
			Log.v("ezan","boy:"+dm.heightPixels);
			setContentView(R.layout.main);
			TextView lblhicri = (TextView)findViewById(R.id.lblHicri);
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, so +1 turns January from 0 into 1 before the date is
			// passed to HijriCalendar.
			HijriCalendar hc = new HijriCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1 , cal.get(Calendar.DAY_OF_MONTH));
			// getHijriMonth() is shifted by one to index the month-name array, and
			// checkIfHolyDay() is used directly as an index into the religious-day names.
			lblhicri.setText(hc.getHijriDay()+ " " + getResources().getStringArray(R.array.hicriaylar)[hc.getHijriMonth()-1] +" " + hc.getHijriYear() +"\n" + getResources().getStringArray(R.array.dinigunler)[hc.checkIfHolyDay()]);
			tvvakit = (TextView)findViewById(R.id.lblVaktinCikmasina);
			tv = (TextView)findViewById(R.id.lblGunAdi);
			tv.setText(""+getResources().getStringArray(R.array.haftaningunleri)[hc.getDay()]);
			// Arms the alarms as soon as the screen is created, before the first resume.
			kur();
			String admobid = getString(R.string.publisherid);
			
			// An empty publisher id turns ads off; pAdview then stays null, and the lifecycle
			// methods check for that.
			if(!admobid.equals(""))
			{


			pAdview = new PublisherAdView(this);
			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);
			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
			

			LinearLayout reklam = (LinearLayout) findViewById(R.id.anaReklamLayout);
			// Clears whatever the layout holds in the ad area before the banner is added.
			reklam.removeAllViews();
			reklam.addView(pAdview);
			pAdview.loadAd(adRequestBuilder.build());
			}
			
		}
	}
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences settings = getSharedPreferences("ULKE", MODE_PRIVATE);
        Boolean oylandimi = settings.getBoolean("oylandimi", false);
        Boolean gosterme = settings.getBoolean("dahadagosterme", false);
        SharedPreferences.Editor editor = settings.edit();
        // Counts the starts on which no dialog was shown; the "Later" choice also adds one.
        int kackere = settings.getInt("kackez", 0);
        if (oylandimi == false&& gosterme==false) {
        	
        	// The dialog appears when the count is 30, 60, 90 and so on; the >2 test keeps a count
        	// of 0 from matching.
        	if(kackere>2&&kackere % 30 == 0)
        	{

            final Dialog dialog = new Dialog(this);
            dialog.setTitle(getString(R.string.destekle)+ " " +getString(R.string.app_name));

            LinearLayout ll = new LinearLayout(getApplicationContext());
            ll.setOrientation(LinearLayout.VERTICAL);



            TextView tv = new TextView(this);

            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setText(getString(R.string.eger) + " " + getString(R.string.app_name) + " " + getString(R.string.ozamandestekle));
            tv.setWidth(240);
            tv.setPadding(4, 0, 4, 10);


            ll.addView(tv);

            Button b1 = new Button(this);
            b1.setText(getString(R.string.programidestekle));
            // Opens the store listing; if no app can handle the market link, the exception is
            // ignored and the app is still marked as voted.
            b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            			try {
            			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.draverio.ezanvaktiold")));
            			} catch (ActivityNotFoundException e) {
            			}
                if (editor != null)
                {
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
                        @Override
                        public void onClick(View v) {

                // "Later", like closing the dialog with back or a tap outside, bumps the count past
                // the multiple of 30. For example, 30 becomes 31, so the next prompt comes at 60.
                if (editor != null)
						{
					  int kackere = settings.getInt("kackez", 0);
						editor.putInt("kackez", kackere + 1);
						editor.commit();
						}
                dialog.dismiss();
            }
            });

            ll.addView(b2);

            // Stores "dahadagosterme", so the test above never shows the dialog again.
            Button b3 = new Button(this);
            b3.setText(getString(R.string.hayirtesekkur));
            b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editor != null)
						{
					
						editor.putBoolean("dahadagosterme", true);
						editor.commit();
						}
                dialog.dismiss();
            }
            });
            ll.addView(b3);

            dialog.setContentView(ll);
            // Back or a tap outside is handled the same way as the "Later" button.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                b2.performClick();
            }
            });
            dialog.show();
        }
        	else
        	{
        		// On an ordinary start the count goes up by one, moving toward the next multiple
        		// of 30.
        		if (editor != null)
				{
				editor.putInt("kackez", kackere + 1);
				editor.commit();
				}
           }
        
 
        }
    }
	@Override
	public void onResume() {
		super.onResume();
		
		// Fresh objects and a new VakitHelper so times saved since the last pause are read again.
		bugun = new Gun();
		sonrakiVakit = new Vakit();
		vh= new VakitHelper(this.getBaseContext());
		kur();
		if(pAdview!=null)
		{
		pAdview.resume();
		}
		sonrakiVakit = vh.getSonrakiVakit();
		bugun = vh.getBugun();
		// Removing before posting keeps exactly one redraw loop running, even if onResume runs
		// again without a pause.
		handler.removeCallbacks(updateEkranTask);
		handler.post(updateEkranTask);

		// New times are fetched only when a network is up; otherwise the user is only told that
		// the times need updating.
		if(vh.isRemainingOut() || vh.isOutOfDate())
		{
			if(vh.HaveNetworkConnection())
			{
				VakitleriYukleyici vy =new VakitleriYukleyici(this);
				if(vy.VakitleriGetir(vh.getUlke(), vh.getSehir()))
				{
				Toast.makeText(EzanVaktiActivityEski.this, R.string.vakitleirkayitbasarili,
							Toast.LENGTH_SHORT).show();
				// Loads the new times and arms their alarms.
				vh = new VakitHelper(this.getBaseContext());
				kur();
				bugun = vh.getBugun();
				this.updateEkran();
				}
				else
				{
					Toast.makeText(EzanVaktiActivityEski.this, R.string.vakitleriguncellemekgerek,
							Toast.LENGTH_SHORT).show();		
				}
			}
			else
			{
				Toast.makeText(EzanVaktiActivityEski.this, R.string.vakitleriguncellemekgerek,
						Toast.LENGTH_SHORT).show();	
			}
		}
	}
	@Override
	public void onPause() {
	    super.onPause();
		if(pAdview!=null)
		{
		pAdview.pause();
		}
		// Stops the per-second redraw while the screen is not in the foreground; onResume starts
		// it again.
		handler.removeCallbacks(updateEkranTask);
	}
	 @Override
	  protected void onStop() {
	    super.onStop(); 
	    handler.removeCallbacks(updateEkranTask);
	 }
	@Override
	protected void onDestroy() {
		if(pAdview!=null)
		{
		pAdview.destroy();
		}
		if(handler!=null)
		{
			handler.removeCallbacks(updateEkranTask);
		}
		// Cleared after its callbacks are removed, so the loop cannot be posted through it again.
		handler=null;
		super.onDestroy();
	}
	/**
	 * Menu handler: each known view id starts its screen while this activity stays on the back
	 * stack; other ids do nothing.
	 */
	public void onClick(View v){
		Intent intent=null;
	      switch(v.getId()){
	      case R.id.mnKibleL:
	    	  intent  = new Intent(this,Compass.class);
				startActivity(intent);
	        break;
	         case R.id.mnKutuphane:
	        	 intent  = new Intent(this,KutuphaneActivity.class);
					startActivity(intent);
	        	 break;
	         case  R.id.mnOnlineH:
	        	 intent  = new Intent(this,HatimActivity.class);
					startActivity(intent);
	        	 break;
	        	 
	         case R.id.mnKazalar:
	             intent  = new Intent(this,KazalarActivity.class);
	     		startActivity(intent);
	             break;
	         case R.id.mnFazlasi:
	        	 intent  = new Intent(this,FazlasiActivity.class);
	     		startActivity(intent);
	             break;	 
	      default:
	    	  break;
	      }
	}
	/**
	 * Redraws the city, the six prayer times, the date and the countdown. The row whose order
	 * matches sonrakiVakit.vakitSirasi is highlighted: 2 imsak, 3 gunes, 4 ogle, 5 ikindi, 6
	 * aksam, 1 yatsi.
	 */
	public void ekraniDoldur(){
		tv= (TextView)findViewById(R.id.lblSehirAdi);
		tv.setText(vh.getSehir());
		tv = (TextView)findViewById(R.id.lblImsakSaati);
		LinearLayout llv = (LinearLayout)findViewById(R.id.imsakLayout);
		if(sonrakiVakit.vakitSirasi==2){
			llv.setBackgroundResource(R.drawable.shape);
		}
		else{
			// Resource id 0 removes the highlight left from the previous tick.
			llv.setBackgroundResource(0);
			}
		tv.setText(pu.parseVakitToString(bugun.imsak));
		llv = (LinearLayout)findViewById(R.id.gunesLayout);
		if(sonrakiVakit.vakitSirasi==3){
			llv.setBackgroundResource(R.drawable.shape);
		}
		else{
			llv.setBackgroundResource(0);
			}
		tv= (TextView)findViewById(R.id.lblGunesSaati);
		tv.setText(pu.parseVakitToString(bugun.gunes));
		llv = (LinearLayout)findViewById(R.id.ogleLayout);
		if(sonrakiVakit.vakitSirasi==4){
			llv.setBackgroundResource(R.drawable.shape);
		}
		else{
			llv.setBackgroundResource(0);
			}
		tv = (TextView)findViewById(R.id.lblOgleSaati);
		tv.setText(pu.parseVakitToString(bugun.ogle));
		llv = (LinearLayout)findViewById(R.id.ikindiLayout);
		if(sonrakiVakit.vakitSirasi==5){
			llv.setBackgroundResource(R.drawable.shape);
		}
		else{
			llv.setBackgroundResource(0);
			}
		tv= (TextView)findViewById(R.id.lblIkindiSaati);
		tv.setText(pu.parseVakitToString(bugun.ikindi));
		llv = (LinearLayout)findViewById(R.id.aksamLayout);
		if(sonrakiVakit.vakitSirasi==6){
			llv.setBackgroundResource(R.drawable.shape);
		}
		else{
			llv.setBackgroundResource(0);
			}
		tv= (TextView)findViewById(R.id.lblAksamSaati);
		tv.setText(pu.parseVakitToString(bugun.aksam));
		llv = (LinearLayout)findViewById(R.id.yatsiLayout);
		if(sonrakiVakit.vakitSirasi==1){
			llv.setBackgroundResource(R.drawable.shape);
		}
		else{
			llv.setBackgroundResource(0);
			}
		tv= (TextView)findViewById(R.id.lblYatsiSaati);
		tv.setText(pu.parseVakitToString(bugun.yatsi));
		tv =(TextView)findViewById(R.id.lblAyinGunu);
		tv.setText(pu.parseDtoAyinGunu(bugun.imsak));
		tv =(TextView)findViewById(R.id.lblAyAdi);
		// "MMMMMM" gives the full month name in the default locale.
		tv.setText(new SimpleDateFormat("MMMMMM").format(bugun.imsak));
		tv =(TextView)findViewById(R.id.lblVaktinCikmasina);
		Date d = new Date();
		// Milliseconds left until the next prayer time.
		long fark = sonrakiVakit.vakitSaati.getTime() - d.getTime();
		// Example: with 5,430,000 ms left, dkfarki is 90, saat is 1 and dk is 30, and the text
		// reads "1 saat 31 dakika" because the partial minute is shown as dk+1.
		int dkfarki = (int) (fark/60000);
		int saat = dkfarki/60;
		int dk = dkfarki - saat*60;
		int sn = (int) ((fark/1000)-((dkfarki)*6000));
		// Capping dk at 58 keeps the shown dk+1 below 60.
		if(dk==59)
			dk = 58;
		// When under a minute remains, minutes and seconds are shown instead of hours and minutes.
		if(saat==0&&dk==0)
			tvvakit.setText(dk+" "+getString(R.string.dakika)+" " + sn + " " + getString(R.string.saniye));
		else
		tvvakit.setText(saat+" "+ getString(R.string.saat)+" " +(dk+1)+" " + getString(R.string.dakika));
		
		boolean isKerahat =false;
		Date suan= new Date();
		// The kerahat windows are 45 minutes (2,700,000 ms) after gunes, 45 minutes before ogle
		// and 45 minutes before aksam, each with open bounds.
		if (suan.getTime() > bugun.getGunes().getTime() && suan.getTime() <bugun.getGunes().getTime()+ 45*60000)
		{
			isKerahat=true;
		}
		if (suan.getTime() < bugun.getOgle().getTime() && suan.getTime() >bugun.getOgle().getTime() - 45*60000)
		{
			isKerahat=true;
		}
		if (suan.getTime() < bugun.getAksam().getTime() && suan.getTime() >bugun.getAksam().getTime() -45*60000)
		{
			isKerahat=true;
		}
		if(isKerahat)
		{
			tvvakit.setText(tvvakit.getText()+ " (Kerahat Vakti)");
		}
	}
	/**
	 * Arms the next adhan alarm and the next warning alarm, but only when the stored times are
	 * current and a city is set.
	 */
	private void kur(){
		if(!vh.isOutOfDate()&& !"".equals(vh.getSehir()))
		{
			sonrakiVakit = vh.getSonrakiVakit();
			// Only a positive order is scheduled.
			if (sonrakiVakit.vakitSirasi > 0) {
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(sonrakiVakit.getVakitSaati());
				Intent intent = new Intent(this.getBaseContext(),
						EzanOkuyanActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("vakitAdi", sonrakiVakit.vakitAdi);
				intent.putExtra("vakitSirasi", sonrakiVakit.vakitSirasi);
				intent.putExtra("saat", sonrakiVakit.vakitSaati.getTime());

				// Request code 445326 with FLAG_CANCEL_CURRENT replaces any earlier adhan alarm
				// intent, so each call leaves a single pending adhan alarm; the boot receiver uses
				// the same code.
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						445326, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				// RTC_WAKEUP wakes the device at the wall-clock time; from API 19 set() is inexact
				// and may fire late.
				am.set(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(),
						pendingIntent);
			}
			// The warning is looked up from the order of the upcoming prayer just chosen, so
			// sonrakiVakit must be set first.
			sonrakiUyari = vh.getSonrakiUyari(sonrakiVakit.vakitSirasi);
			if (sonrakiUyari.vakitSirasi > 0) {
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(sonrakiUyari.getVakitSaati());
				Intent intent = new Intent(this.getBaseContext(),
						UyariVerenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("vakitAdi", sonrakiUyari.vakitAdi);
				intent.putExtra("vakitSirasi", sonrakiUyari.vakitSirasi);
				intent.putExtra("saat", sonrakiUyari.vakitSaati.getTime());
				// The warning's sesId is passed under the key "uyarisuresi".
				intent.putExtra("uyarisuresi", sonrakiUyari.sesId);

				// A separate request code 445325 lets the warning alarm exist alongside the adhan
				// alarm without replacing it.
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						445325, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(),
						pendingIntent);

			}
		}
	}
	/**
	 * Returns true if any network whose type name is WIFI or MOBILE is connected; onResume uses
	 * the VakitHelper version instead.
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
	public void adWhirlGeneric() {

	}
}
