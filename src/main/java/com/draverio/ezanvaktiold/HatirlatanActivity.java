/*
 * Shows a full-screen reminder that plays a sound and shows a message chosen by the reminder kind
 * in the launching intent's tip extra. onCreate first applies the saved language choice. It then
 * takes a short partial wake lock, picks a layout and a sound from the reminder kind and the
 * HATIRLATICILAR settings, starts playback and finally requests a banner ad. The mp field is
 * shared by onCreate, both button handlers and onDestroy: the buttons stop it and finish, and
 * onDestroy releases it. For the PP_ORUC_HATIRLATMA kind, a confirm button calls
 * ReminderHelper.orucKur before closing.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Locale;

public class HatirlatanActivity extends Activity {

	/**
	 * Created at construction only to be released in onCreate and replaced by the player that
	 * actually plays.
	 */
	MediaPlayer mp=new MediaPlayer();
	int durum;
	/**
	 * Twelve built-in sounds, indexed 0 to 11 by the saved sound number; 12 and above select a
	 * user file instead.
	 */
	private int[]  sesler = {R.raw.uyaritonu,R.raw.uyari2,R.raw.uyari3,R.raw.wakeup,R.raw.alarm,R.raw.yuksekfrekans,R.raw.ezan1,R.raw.ezan2,R.raw.ezan3,R.raw.sabah,R.raw.ezanfull,R.raw.segahezan};
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);
		 
         // 0 keeps the system language; 1 picks Turkish, 2 English, and any other positive value
         // stays Turkish through the initial locale.
         int bolge=settings.getInt("local", 0);
         if(bolge>0) {
         	Locale locale=new Locale("tr"); 
        	 switch (bolge) {
			case 1:
				locale=new Locale("tr"); 
			break;
			case 2:
				locale=new Locale("en"); 
			break;
			}
         	Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
         }
        
        
        // requestFeature has to run before setContentView, which is called further down.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock
	                        (PowerManager.PARTIAL_WAKE_LOCK, "Uyari Vakti");
	    // The timed acquire lets the lock release itself after 5000 ms, so no release call is
	    // needed.
	    wl.acquire(5000);
	    Intent sender = getIntent();
	    // Requires the intent to carry extras; without any, getExtras() returns null and this line
	    // throws.
	    durum=sender.getExtras().getInt("tip");
	    //0=teheccut 1=sahur 2=oructutma durumsuz 3=cuma
	    String key="";
	    if(durum==ReminderHelper.TEHECCUT) key="tses";
	    if(durum==ReminderHelper.PP_ORUC) key="ppses";
	    if(durum==ReminderHelper.CUMA) key="cses";
	    
	    SharedPreferences ayar = getSharedPreferences("HATIRLATICILAR", MODE_PRIVATE);
	    // Kinds other than the four checked below keep sound 0 and an empty key.
	    int ses=0;
	    if(durum==ReminderHelper.TEHECCUT) ses = ayar.getInt(key, 2);
	    if(durum==ReminderHelper.CUMA) ses = ayar.getInt(key, 2);
	    if(durum==ReminderHelper.PP_ORUC) ses = ayar.getInt(key, 2);
	    // This kind always uses the first built-in sound, whatever the settings hold.
	    if(durum==ReminderHelper.PP_ORUC_HATIRLATMA) ses = 0;
	    String sesPath = "";
	    // values above the built-in sounds refer to a user-chosen sound file
	    if(ses>11) {
	    sesPath = ayar.getString(key+"path", "");
	    }
	    if(durum==ReminderHelper.PP_ORUC_HATIRLATMA) {
	    	setContentView(R.layout.hatirlatan_uyari);
	    	Button evet=(Button)findViewById(R.id.button2);
	    	evet.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			ReminderHelper rh=new ReminderHelper(HatirlatanActivity.this);
	    			rh.orucKur();
	    			try{if(mp.isPlaying()) mp.stop();}catch(Exception e){}
	    			finish();
	    		}
	    	});

	    } else {
	    	setContentView(R.layout.hatirlatan);
		    TextView tv=(TextView)findViewById(R.id.textView1);
		    if (durum==ReminderHelper.CUMA) {
		    	tv.setText(getString(R.string.cumauyari));
		    }
		    if (durum==ReminderHelper.TEHECCUT) {
		    	tv.setText(getString(R.string.teheccuduyari));
		    }
		    if (durum==ReminderHelper.PP_ORUC) {
		    	tv.setText(getString(R.string.sahuruyari));
		    }//oruç
	    }
	    // Both layouts must contain button1, because the result is used without a null check.
	    Button iptal=(Button)findViewById(R.id.button1);
		  iptal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try{if(mp.isPlaying()) mp.stop();}catch(Exception e){}
				finish();	
			}
		  });
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Releases the player made at construction before a new one is assigned.
		mp.release();
		// For example, ses 5 plays sesler[5]. For a teheccut reminder with ses 12, the path is
		// read from "tsespath", and if that file cannot be prepared, sesler[2] plays instead.
		if(ses<12) {
		mp=MediaPlayer.create(this, sesler[ses]);
		} else {
			mp = new MediaPlayer();
			mp.reset();
			// Data-source and prepare errors are printed, not rethrown, and sound 2 plays instead.
			boolean hazir=false;
			try {
				mp.setDataSource(sesPath);
				mp.prepare();
				hazir=true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(!hazir) {
				mp.release();
				mp=MediaPlayer.create(this, sesler[2]);
			}
			// Looping is turned off explicitly only for the file-based player; players from
			// MediaPlayer.create keep their default.
			mp.setLooping(false);
		}
		mp.setVolume(0.8f, 0.8f);
	    mp.start();
		
	    
	    // Uses a different id string than the publisher id on the about screen, and adds the ad
	    // view to the layout only after an ad has loaded.
	    String admobid=getString(R.string.admobid);
		if (!admobid.equals("")) {
			final AdView mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId(admobid);
		    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		    mAdView.setAdListener(new AdListener() {
		        @Override
		        public void onAdLoaded() {
		            LinearLayout reklam = (LinearLayout)findViewById(R.id.anaReklamLayout );
					reklam.removeAllViews();
					reklam.addView(mAdView);
		        }
		    });
			mAdView.loadAd(adRequestBuilder.build());
		}
	}

	@Override
	protected void onDestroy() {
		// Releases whichever player is current; the button handlers only stop it, so releasing is
		// left to this hook.
		mp.release();
		super.onDestroy();
	}

}
