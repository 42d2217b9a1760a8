/*
 * Shows a warning screen for an upcoming time and, in every case, schedules the next warning. The
 * launching intent carries the extras vakitAdi, vakitSirasi, saat and uyarisuresi, and alarmKur
 * builds the same extras for the next launch. If warnings are disabled for this index, the
 * activity reschedules and closes without showing anything. Otherwise it shows the dialog and then
 * plays a sound, vibrates or stays silent, depending on the ringer mode and a saved choice. When
 * auto-close is enabled, a Handler checks once a second and closes the screen after an hour.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class UyariVerenActivity extends Activity {
    private VakitHelper vh;
    private Intent sender;
    private String okunanVakitAdi;
    /**
     * Index of the time this warning is for; it is -1 until read from the intent, and is set back
     * to -1 after playback completes.
     */
    private int vakitSirasi=-1;
    /**
     * Sound index from settings. Below sesler.length (12) it selects a bundled tone, otherwise the
     * file at path is played; -1 skips playback.
     */
    private int ses = 0;
    private TextView tv;
    private Button btn;
    private Boolean isPlaying = false;
    private MediaPlayer mp;
    private String path="";
    private Date baslama;
    private int[]sesler = { R.raw.uyaritonu,R.raw.uyari2,R.raw.uyari3,R.raw.wakeup,R.raw.alarm,R.raw.yuksekfrekans,R.raw.ezan1,R.raw.ezan2,R.raw.ezan3,R.raw.sabah,R.raw.ezanfull,R.raw.segahezan};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        PowerManager pm = (PowerManager) getSystemService( Context.POWER_SERVICE);
        
		// This partial wake lock has a 5000 ms timeout, so it keeps the CPU awake while the screen
		// and sound are set up and then releases itself.
		pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Uyari Vakti").acquire(5000);
		// The start time must be set before the auto-close handler runs, because handleMessage
		// measures elapsed time from it.
		baslama = new Date();
		vh = new VakitHelper(getBaseContext());
       
        sender = getIntent();
        if(vh.isAutoClose())
        	handler.sendEmptyMessageDelayed(1,  1000);
        okunanVakitAdi=sender.getExtras().getString("vakitAdi");
        vakitSirasi=sender.getExtras().getInt("vakitSirasi");
        Date saat= new Date();
        saat.setTime(sender.getExtras().getLong("saat"));
        ses = vh.getUyariSesi(vakitSirasi);
        path=vh.getUyariPath(vakitSirasi);
        // With warnings off for this index, the next alarm is still scheduled so the chain
        // continues, and the activity closes unseen.
        if(!vh.uyariVerilsinMi(vakitSirasi))
        {
        	alarmKur();
        	 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	finish();
        	return;
        }
         setContentView(R.layout.uyaridialog);
         alarmKur();        
        tv= (TextView) findViewById(R.id.lblVakituyari);
        tv.setTextColor(Color.WHITE);
        tv.setText(okunanVakitAdi+" "+this.getString(R.string.vaktine)+" "+sender.getExtras().getInt("uyarisuresi")+this.getString(R.string.dkkaldi));
        btn = (Button) findViewById(R.id.btnUyariTamam);
        btn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			try { 
    				if (mp != null){
    					mp.release();
    					mp = null;
    				}
    				}catch(Exception e){
    				}
    			if(mp!=null)
    				mp.release();
                finish();
    		}
    	});   
       AudioManager am = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
       String neYap="CAL";
       // Outside normal ringer mode the saved choice decides: 0 is silent, 1 vibrates and 2 plays.
       // Any other value keeps playing.
       if (am.getRingerMode()!=AudioManager.RINGER_MODE_NORMAL)
       {
        	    			
    	   switch(vh.getSessizdeNeYap())
    	   {
    	   	case 0: neYap="SESSIZ";
    	   	break;
    	   	case 1: neYap="TITRE";
    	   	break;
    	   	case 2: neYap="CAL";
    	   	break;
    	   }
       }
       if(neYap.equals("CAL"))
       {
        	// isPlaying prevents a second player from starting. Any failure while creating or
        	// starting the player is swallowed, which leaves the warning silent.
        	if(!isPlaying && ses!=-1)
        	{
        		try{
        			// Lower indexes are bundled tones, the rest is a file at the stored path
        			if(ses<12){
        				mp =  MediaPlayer.create(this, sesler[ses]);
    				}
        			else {
    					mp = new MediaPlayer();
    					mp.reset();					
    	                mp.setDataSource(path);
    	                mp.prepare();
    	                mp.setLooping(false);
    				}
    				mp.setVolume(0.8f, 0.8f);
    				mp.start();
    				isPlaying=true;
    				// When playback ends, the player is released and the fields are reset, so
    				// later cleanup finds no player left to release.
    				mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener(){
    					@Override
    					public void onCompletion(MediaPlayer arg0) {
    						mp.release();
    						mp=null;
    						okunanVakitAdi=null;
    						isPlaying = false;
            				vakitSirasi=-1;
            				ses=-1;
    						
    					}
    	    			
    	    		});
        		}
                catch(Exception e)
                {
                	
                }
        	}
        }
       else if(neYap.equals("TITRE"))
       {
    	   Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
           // A single 800 ms vibration pulse.
           vibrator.vibrate(800);
	 }
       getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    private void alarmKur() {
    	
    	// Schedules the next warning by relaunching this same activity at that warning's time,
    	// with the extras onCreate reads.
    	if(!vh.isOutOfDate())
		{			
	    	Calendar cal = Calendar.getInstance();
	
	    	Intent intent = new Intent(getBaseContext(), UyariVerenActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	Vakit sonrakiUyari = vh.getSonrakiUyari(vh.getSonrakiVakit().vakitSirasi);
	    	intent.putExtra("vakitAdi",sonrakiUyari.vakitAdi);
	    	intent.putExtra("vakitSirasi",sonrakiUyari.vakitSirasi);
	    	intent.putExtra("saat", sonrakiUyari.vakitSaati.getTime());
	    	intent.putExtra("uyarisuresi", sonrakiUyari.sesId);
	    	int REQUEST_CODE = 445325;
	    	cal.setTime(sonrakiUyari.vakitSaati);
	    	
	    	// A fixed request code combined with FLAG_CANCEL_CURRENT replaces any earlier pending
	    	// warning, so at most one is outstanding.
	    	PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
	    	AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
	    	// RTC_WAKEUP fires at wall-clock time even while the device sleeps.
	    	am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , pendingIntent);
	    	
	    	Log.v("Kurulan Alarm vakit s:",""+sonrakiUyari.vakitSirasi);
	    	Log.v("Kurulan Alarm vakit s:",""+sonrakiUyari.vakitSaati.toString());
    	}
    	// When stored times are running out and a network connection exists, times are fetched
    	// again for the saved country and city. A toast appears only on success.
    	if(vh.isRemainingOut())
    	{
    		if(vh.HaveNetworkConnection())
    		{
    			VakitleriYukleyici vy = new VakitleriYukleyici(this);
    			boolean kaydSonuc = vy.VakitleriGetir(vh.getUlke(),vh.getSehir()); 
    			if(kaydSonuc)
    				Toast.makeText(this, R.string.vakitleirkayitbasarili, Toast.LENGTH_SHORT).show();
    		}
    	}
	}
    @Override
    protected void onDestroy() {
        // Removing pending message 1 stops the once-a-second check once the activity is gone.
        handler.removeMessages(1);
        if(mp!=null)
            mp.release();
        super.onDestroy();
    }
    // Closes the activity once an hour has passed since it was opened
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
    		Date d= new Date();
        	// 3600000 ms is 60 × 60 × 1000. Until that point the message is reposted every 1000
        	// ms, so closing can lag the full hour by up to a second.
        	if(d.getTime()-baslama.getTime()>3600000)
        		finish();
        	else
        	{
        		handler.sendEmptyMessageDelayed(1,  1000);
        	}
        }
    };
}
