/*
 * Runs when a prayer-time alarm fires. It can silence the ringer and schedule a later restore,
 * then either closes at once or shows the prayer name with an optional "did you pray it?"
 * question, and it plays, vibrates or stays quiet depending on ringer mode and settings. Each run
 * calls alarmKur, which schedules this same activity for the next prayer time, so the alarms form
 * a chain. A one-second Handler loop can close the screen after an hour.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class EzanOkuyanActivity extends Activity{
	/**
	 * Stays -1 when the launching intent has no "vakitSirasi" extra; -1 blocks playback at the CAL
	 * check, and adGetir/keyGetir return "" for it.
	 */
	int vakitSirasi=-1;
	/**
	 * Values 0 to 11 index the bundled sesler array; 12 or more means the sound is played from
	 * path instead.
	 */
	int ses=0;
	private Boolean isOtomatikTakip=false;
	private Boolean isPlaying = false;
	
	private Button btnEvet,btnHayir,btnTamam;
    private String okunanVakitAdi;
    private Date baslama;
    private LinearLayout kazaTakipLayout;
    private VakitHelper vh;
    private TextView tv;
    private MediaPlayer mp;
    /**
     * Twelve bundled sounds at indices 0 to 11, which is why playback tests ses<12.
     */
    private int[] sesler={R.raw.uyaritonu,R.raw.uyari2,R.raw.uyari3,R.raw.wakeup,R.raw.alarm,R.raw.yuksekfrekans,R.raw.ezan1,R.raw.ezan2,R.raw.ezan3,R.raw.sabah,R.raw.ezanfull,R.raw.segahezan};
    private String path="";
    DisplayMetrics dm; 
    Intent sender;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("ezan", "onCreate");
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Ezan Vakti");
	    // The timeout overload lets the lock release itself after 5000 ms, keeping the CPU awake
	    // only while the screen starts up.
	    wl.acquire(5000);
		baslama=new Date();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		vh=new VakitHelper(getBaseContext());
		// Starts polling with message 1 every second; the handler below decides when to close.
		if(vh.isAutoClose())
			handler.sendEmptyMessageDelayed(1, 1000);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		try
		{
			sender = getIntent();
			okunanVakitAdi=sender.getStringExtra("vakitAdi");
			vakitSirasi=sender.getIntExtra("vakitSirasi", -1);
			if(vh.isVakitSessiz())
			{
				// silence the ringer and schedule restoring the previous mode
				AudioManager am=(AudioManager)getSystemService(AUDIO_SERVICE);
				int oncekidurum=am.getRingerMode();
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				Calendar cal=Calendar.getInstance();
				Date g=new Date();
				// The silence length is in minutes, so a setting of 15 puts the restore time
				// 15*60000 = 900000 ms from now.
				g.setTime(g.getTime()+(vh.getVakitSessizSure()*(60000)));
				cal.setTime(g);
				Intent intent=new Intent(EzanOkuyanActivity.this,CumaAyarActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("action","Don");
				intent.putExtra("durum", oncekidurum);
				// With FLAG_CANCEL_CURRENT and this fixed request code, a newer silence period
				// replaces any restore that is still pending.
				PendingIntent pendingIntent=PendingIntent.getActivity(getApplicationContext(), 445320, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager amm=(AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
				amm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
			}
			// For vakitSirasi 2, or when the call to prayer is turned off for this time, only the
			// next alarm is chained. The return leaves onCreate before any UI or sound is set up.
			if(vakitSirasi==2||!vh.ezanOkunsunMu(vakitSirasi))
			{
				
				alarmKur();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				finish();
				return;
				
			}
			ses=vh.getEzanSesi(vakitSirasi);
			path=vh.getEzanPath(vakitSirasi);
			isOtomatikTakip=vh.isOtomatikTakip();
			setContentView(R.layout.ezandialog);
			
			kazaTakipLayout=(LinearLayout)findViewById(R.id.kazaTakipLayout);
			tv=(TextView)findViewById(R.id.lblVakit);
			Date saat=new Date();
			saat.setTime(sender.getLongExtra("saat", 0));
		}
		catch(Exception e)
		{
		}
		
		// Tracking mode asks whether the prayer was performed (yes/no). Otherwise a single OK
		// button is shown.
		if(isOtomatikTakip)
		{
			tv.setTextColor(Color.WHITE);
			tv.setText(okunanVakitAdi+" "+this.getString(R.string.ezanivakti)+"\n\n"+this.getString(R.string.ennamazinikildinmi)+" "+this.adGetir()+" "+this.getString(R.string.namazinikildinizmi));
			
			btnEvet=new Button(this);
			btnEvet.setText(R.string.evet);
			// 100 dp becomes pixels, e.g. at density 2.0 the width is 200 px.
			btnEvet.setWidth((int)(100*dm.density));
			btnHayir=new Button(this);
			btnHayir.setText(R.string.hayir);
			btnHayir.setWidth((int)(100*dm.density));
			
			
			kazaTakipLayout.removeAllViews();
			kazaTakipLayout.addView(btnEvet);
			kazaTakipLayout.addView(btnHayir);
			
			btnEvet.setOnClickListener(new View.OnClickListener() {
				
                @Override
                public void onClick(View v) {
                                // The player is released before finishing so the sound stops with
                                // the screen.
                                if(mp!=null)
                                {
                                    mp.release();
                                }
                                finish();
                }
			});

			
		    btnHayir.setOnClickListener(new View.OnClickListener() {
				
                @Override
                public void onClick(View v) {
                	try
                    {
                    if(mp!=null)
                    {
                        mp.release();
                    }
                    // count the missed prayer
                    SharedPreferences settings = getSharedPreferences("KAZALAR", MODE_PRIVATE);
                	SharedPreferences.Editor editor = settings.edit();
                	// Counts are kept as strings in "KAZALAR" under the key from keyGetir. A
                	// missing key starts at "0", so a stored "2" becomes "3". If parsing fails,
                	// the catch skips the update but the screen still closes and opens
                	// KazalarActivity.
                	int mevcut=Integer.parseInt(settings.getString(keyGetir(), "0"));
                	mevcut++;
                	editor.putString(keyGetir(),""+mevcut);
                	editor.commit();
                }
                    catch(Exception e)
                    {
                    	
                    }
					finish();	
					Intent intent=new Intent(EzanOkuyanActivity.this.getBaseContext(),KazalarActivity.class);
					EzanOkuyanActivity.this.startActivity(intent);
                }
			}); 
		    
		}
		else
		{
			tv.setTextColor(Color.WHITE);
			tv.setText(okunanVakitAdi+" "+this.getString(R.string.ezanivakti)+"\n\n");

			btnTamam=new Button(this);
			btnTamam.setGravity(Gravity.NO_GRAVITY);
			btnTamam.setText(R.string.tamam);
			kazaTakipLayout.addView(btnTamam);
			btnTamam.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mp!=null)
                    {
                        mp.release();
                    }
					finish();
                }
			});
		}
		try
		{
			// The next alarm is chained before playback so that an exception from the player
			// cannot break the chain.
			alarmKur();
			AudioManager am=(AudioManager)getSystemService(AUDIO_SERVICE);
            String neYap="CAL";
            // Playback is the default. In silent or vibrate mode the setting picks 0 silent, 1
            // vibrate, 2 play; any other value keeps playing.
            if(am.getRingerMode()!=AudioManager.RINGER_MODE_NORMAL)
            {
                switch(vh.getSessizdeNeYap())
                {
                    case 0:
                        neYap="SESSIZ";
                        break;
                    case 1:
                        neYap="TITRE";
                        break;
                    case 2:
                        neYap="CAL";
                        break;
                }
            }
			// isPlaying prevents a second start; vakitSirasi -1 never plays.
			if(neYap.equals("CAL")&&!isPlaying&&vakitSirasi!=-1)
			{
                if(ses<12)
                {
                    mp=MediaPlayer.create(this, sesler[ses]);
                }
                else
                {
                    // Custom sounds are read from the stored path, and prepare() loads them
                    // synchronously before start.
                    mp=new MediaPlayer();
                    mp.reset();
                    mp.setDataSource(path);
                    mp.prepare();
                    mp.setLooping(false);
                }
                mp.setVolume(0.8f, 0.8f);
                mp.start();
                isPlaying=true;
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Releasing and nulling mp here keeps the buttons and onDestroy from
                            // releasing it again. In tracking mode the text is replaced by the
                            // question alone.
                            mp.release();
                                if(isOtomatikTakip)
                                tv.setText(getString(R.string.ennamazinikildinmi)+" "+adGetir()+" "+getString(R.string.namazinikildinizmi));
                                isOtomatikTakip=false;
                                okunanVakitAdi="";
                                isPlaying=false;
                                ses=-1;
                            mp=null;
                        }
                    });
			}
            else if(neYap.equals("TITRE"))
            {
                Vibrator v=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(800);
            }
			// Drops fullscreen once setup is done so the status bar shows again.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		catch(Exception e)
		{
		}
        // Tapping the explanation label opens the detail dialog.
        TextView ac=(TextView)findViewById(R.id.lblaciklama);
        ac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAc();
            }
        });
	}

    /**
     * Builds a cancelable, untitled dialog holding one centered TextView that is 240 dp wide, with
     * the detailed explanation text.
     */
    private void dialogAc()
    {
        Dialog dialog =new Dialog(EzanOkuyanActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout ll=new LinearLayout(getApplicationContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv=new TextView(EzanOkuyanActivity.this);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(getString(R.string.ezanaciklamadetay));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        tv.setWidth((int)(240*dm.density));
        tv.setPadding((int)(4*dm.density), 0, (int)(4*dm.density), (int)(10*dm.density));
        ll.addView(tv);
        dialog.setContentView(ll);
        dialog.show();
    }
	
	/**
	 * Schedules this activity for the next prayer time with the same three extras that onCreate
	 * reads. Its fixed request code and FLAG_CANCEL_CURRENT keep only one such alarm pending. When
	 * the stored times run low and a network is present, it also reloads them for the saved
	 * country and city.
	 */
	private void alarmKur() {
		if(!vh.isOutOfDate())
		{
		Calendar cal=Calendar.getInstance();
		Vakit sonrakiVakit=vh.getSonrakiVakit();
		cal.setTime(sonrakiVakit.getVakitSaati());
		Intent intent=new Intent(EzanOkuyanActivity.this.getBaseContext(),EzanOkuyanActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("vakitAdi", sonrakiVakit.vakitAdi);
		intent.putExtra("vakitSirasi", sonrakiVakit.vakitSirasi);
		intent.putExtra("saat", sonrakiVakit.vakitSaati.getTime());
		
		PendingIntent pendingIntent=PendingIntent.getActivity(EzanOkuyanActivity.this, 445326, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

		Log.v("Kurulan Ezan vakit s:",""+sonrakiVakit.vakitSirasi);
		Log.v("Kurulan Ezan vakit s:",""+sonrakiVakit.vakitSaati.toString());
		
		
		}
		if(vh.isRemainingOut()&&vh.HaveNetworkConnection())
		{
			VakitleriYukleyici vy=new VakitleriYukleyici(EzanOkuyanActivity.this);
			if(vy.VakitleriGetir(vh.getUlke(),vh.getSehir()))
				Toast.makeText(EzanOkuyanActivity.this, R.string.vakitleirkayitbasarili, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps vakitSirasi to the prayer's display label; 2, -1 and other values give "".
	 */
	private String adGetir()
	{
		String key="";
		switch(vakitSirasi)
		{
		case 1:
			key=this.getString(R.string.lblyatsi);
			break;
		case 3:
			key=this.getString(R.string.lblsabah);
			break;
		case 4:
			key=this.getString(R.string.lblogle);
			break;
		case 5:
			key=this.getString(R.string.lblikindi);
			break;
		case 6:
			key=this.getString(R.string.lblaksam);
			break;
		}
		return key;
	}

	/**
	 * Uses the same vakitSirasi mapping as adGetir, but returns the preference key for the
	 * missed-prayer counter; other values give "".
	 */
	private String keyGetir()
	{
		String key="";
		switch(vakitSirasi)
		{
		case 1:
			key="yatsi";
			break;
		case 3:
			key="sabah";
			break;
		case 4:
			key="ogle";
			break;
		case 5:
			key="ikindi";
			break;
		case 6:
			key="aksam";
			break;
		}
		return key;
	}

	@Override
	protected void onDestroy() {
		// Stops the auto-close loop so no message arrives after the activity is gone.
		handler.removeMessages(1);
		if(mp!=null)
			mp.release();
		super.onDestroy();
	}

	// closes the activity one hour after it was started
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
				Date d=new Date();
				if(d.getTime()-baslama.getTime()>3600000)
				{
					finish();
				}
				else
				{
					handler.sendEmptyMessageDelayed(1, 1000);
				}
		}
	};
}
