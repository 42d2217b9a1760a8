/*
 * Shows a list of ayet images, each with optional text from a string resource, split into pages,
 * and plays each ayet's mp3 either singly or continuously. onCreate builds the ordered names array
 * from the intent extras and preferences and wires the player controls, then loadThread checks for
 * missing files on a worker thread. The kapatici handler brings each result back to the main
 * thread, where yuklemeTamamla may start downloadThread and ekraniDoldur groups the names into
 * pages and fills the list. During continuous play the completion listener advances sira, plays
 * the bundled bismillah clip before each first ayet and turns pages. Most of the logic hangs on
 * the shared fields sira, okunanSayfa, oncekiId and isPLaying.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.util.ArrayList;

public class KuranOkuyanActivity extends Activity {

  /**
   * Message codes handled by the kapatici handler. KAPAT hides the player, and the others carry
   * the results of the scan and download threads.
   */
  private static final int KAPAT = 0;
  private static final int DOWNLOAD_TAMAM = 1;
  private static final int DOWNLOAD_YUKLEME = 2;
  private static final int DOWNLOAD_HATA = 3;
  private static final int KAPATICI_HATA = 4;

  /**
   * Codes passed to hata. Each one shows a toast and then finishes the activity.
   */
  private static final int HATA_START = 1;
  private static final int HATA_DOWNLOAD = 2;

  /**
   * Default for sonayet when nothing has been saved yet.
   */
  private static final String ILK_BESMELE = "00000";
  /**
   * Preferences file that holds the mealonoff switch.
   */
  private static final String AYARLAR = "AYARLAR";

  /**
   * When mod is 0, this indexes the ayetsayilari array. It is also stored with every entry that
   * onPause appends.
   */
  private int sureNo =0;
  /**
   * A value of 0 generates names from sureNo, and any other value reads them from the tempayet
   * preferences. Values below 3 also make onPause append a resume entry.
   */
  private int mod = 0;
  /**
   * Ordered ayet names that every later list is built from: the missing-file lists, sayfalar, and
   * through them showList.
   */
  private String[] names;
  private int ayetSayisi =0;
  /**
   * Index of the selected item within the current page's showList, not within names. The
   * completion listener briefly sets it to -1 so that its next increment lands on 0.
   */
  private int sira =0;
  /**
   * showList index of the highlighted item, or -1 for none. It must be reset to -1 whenever
   * showList is rebuilt, because an old index would point into a different page.
   */
  private int oncekiId =-1;
  private int okunanSayfa =0;

  /**
   * Set only when no file is missing or the download finished without a problem. ekraniDoldur does
   * nothing until it is true.
   */
  private boolean herSeyTamam =false;
  /**
   * Continuous play mode. Clearing it does not stop the audio; the completion listener then stops
   * after the current clip.
   */
  private boolean isPLaying = false;
  private boolean isTekPlaying = false;
  /**
   * True when the saved sonayet is one of this list's names. sayfaDoldur consumes it once to jump
   * there.
   */
  private boolean isKaldigiYer = false;
  /**
   * Marks that the clip now playing is bismillah. On completion the ayet at sira plays next
   * instead of sira advancing.
   */
  private boolean isBesmele = false;
  private boolean isMeal = true;
  /**
   * Set when KAPAT faded the player out. The next tap on a list row slides the player back in.
   */
  private boolean isHidden = false;

  /**
   * Names of missing image and sound files. They are written by the loadThread worker and read on
   * the main thread after DOWNLOAD_YUKLEME arrives.
   */
  private ArrayList<String> downAyetList;
  private ArrayList<String> downSesList;

  /**
   * Items of the current page only. The adapter holds this same list instance, so setSecildi
   * changes show up after notifyDataSetChanged.
   */
  private ArrayList<Ayet> showList = new ArrayList<Ayet>();

  private ListView lv;
  private Button btnTekPLay;
  private Button btnOnceki;
  private Button btnSonraki;
  private Button playButton;
  private TextView belirtec;
  private LinearLayout player;
  private DisplayMetrics dm;
  private AudioManager am;
  private AyetAdapter adapter;
  
  private DownloadHelper dh;
  
  private PowerManager pm;
  private PowerManager.WakeLock wl;
  
  private MediaPlayer mp=new MediaPlayer();
  
  private String sonayet="0000";

  /**
   * names split into runs of consecutive entries that share a page key. Each inner list is one
   * page.
   */
  private ArrayList<ArrayList<String>> sayfalar = new ArrayList<ArrayList<String>>();
  
    @Override
    public void onCreate(final Bundle icicle) {
      super.onCreate(icicle);
      setContentView(R.layout.kuran);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // Any exception during setup is swallowed, and loadThread still runs afterwards.
      try {
        dh = new DownloadHelper(getApplicationContext());
        dm = getResources().getDisplayMetrics();
        lv = (ListView) findViewById(R.id.listView1);
        Intent intent = getIntent();
        // getInt yields 0 when a key is absent, so a missing MOD selects the generated-names path.
        mod=intent.getExtras().getInt("MOD");
        sureNo=intent.getExtras().getInt("SURENO");
        // Reads the count from sayi and then the entries ayet0 through ayetN-1. An empty entry
        // reports HATA_START, and the return leaves onCreate before loadThread is reached.
        if (mod!=0) {
          SharedPreferences dosya = getSharedPreferences("tempayet",Context.MODE_PRIVATE);
          ayetSayisi = dosya.getInt("sayi",0);
          names = new String[ayetSayisi];
          String item ="";
          for (int s=0;s<ayetSayisi;s++) {
            item = dosya.getString("ayet"+s,"");
            if (item=="") {
              hata(HATA_START);
              return;
            }
            else {
              names[s]=item;
            }
          }
        }
        else {
          // The integer array is looked up by name at run time. Its element at sureNo gives the
          // number of ayets.
          int id = this.getResources().getIdentifier("ayetsayilari","array", this.getPackageName());
          ayetSayisi = this.getResources().getIntArray(id)[sureNo];
          names = new String[ayetSayisi];
          names = dh.generateName(sureNo, ayetSayisi);
        }
        /*
         * son kaldigi yer de listede var mi bulup gösterecegiz
         */
        SharedPreferences dosya = getSharedPreferences("sonkalan",Context.MODE_PRIVATE);
        sonayet = dosya.getString("sonayet",ILK_BESMELE);
        Log.v("sonayet",sonayet);
        // Offers resuming only when the saved name belongs to this list. The scan stops at the
        // first match.
        for (int t=0;t<names.length;t++) {
          if (names[t].equals(sonayet)) {
            isKaldigiYer = true;
            Log.v("sonayet","bulundu");
            break;
          }
        }
         
        SharedPreferences ayarlarPref = getSharedPreferences(AYARLAR,Context.MODE_PRIVATE);
        isMeal = ayarlarPref.getBoolean("mealonoff",true);
        player = (LinearLayout)findViewById(R.id.playerLayout);
        playButton = (Button)findViewById(R.id.playerbtnplay);
        btnOnceki = (Button)findViewById(R.id.playerbtnonceki);
        btnSonraki = (Button)findViewById(R.id.playerbtnsonraki);
        btnTekPLay = (Button)findViewById(R.id.playerbtntekplay);
        belirtec = (TextView)findViewById(R.id.txtbelirtec);
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The SeekBar range runs from 0 to the stream maximum and starts at the current volume, so
        // progress maps directly to a volume index.
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        SeekBar volControl = (SeekBar)findViewById(R.id.playerVolBar);
        volControl.setMax(maxVolume);
        volControl.setProgress(curVolume);
        volControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
          
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}
          
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            // Clearing any pending KAPAT before posting a new one restarts the 3-second hide timer
            // rather than stacking several hides.
            kapatici.removeMessages(KAPAT);
            kapatici.sendEmptyMessageDelayed(KAPAT, 3000);
          }
        });
        // Toggles continuous play. Starting releases the old player and plays the bismillah clip
        // first, and isBesmele makes the listener continue with the ayet at sira. Stopping only
        // clears the flag, so the current clip still finishes.
        playButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Button b = (Button) v;
            kapatici.removeMessages(KAPAT);
            kapatici.sendEmptyMessageDelayed(KAPAT, 3000);
            try {
              if (isPLaying == false) {
                // While a single ayet is still playing, a tap returns here without entering
                // continuous mode, and the listener line below is skipped too.
                if ((mp != null) && (mp.isPlaying())) {
                  return;
                } 
                if (mp != null) {
                  mp.release();
                }
                mp = null;
                mp = MediaPlayer.create(KuranOkuyanActivity.this, R.raw.bismillah);
                mp.start();
                isBesmele = true;
                isPLaying = true;
                b.setBackgroundResource(R.drawable.pause);
                btnOnceki.setVisibility(View.GONE);
                btnSonraki.setVisibility(View.GONE);
                btnTekPLay.setVisibility(View.GONE);
              } else {
                isPLaying = false;
                Toast.makeText(KuranOkuyanActivity.this,getString(R.string.tamamlanincaduracak),Toast.LENGTH_LONG).show();
                b.setBackgroundResource(R.drawable.play);
                butonlariAyarla();
                btnTekPLay.setVisibility(View.VISIBLE);
              }
            } catch (Exception e) {
              Log.v("iostate","");
              e.printStackTrace();
            }
            mp.setOnCompletionListener(myPlayerListener);
          }
        });
        // Plays only the selected ayet's mp3 from disk. It is ignored while continuous play is on.
        btnTekPLay.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            kapatici.removeMessages(KAPAT);
            kapatici.sendEmptyMessageDelayed(KAPAT, 3000);
            if (isPLaying == false) {
              try {
                if (mp==null) {
                  mp = new MediaPlayer();
                }
                FileInputStream fis = new FileInputStream(showList.get(sira).getSesUri());
                // reset returns a player that may have completed or errored to the idle state, so
                // that setDataSource is accepted.
                mp.reset();
                mp.setDataSource(fis.getFD());
                fis.close();
                mp.prepare();
                mp.setLooping(false);
                secileniAyarla();
                mp.start();
                isTekPlaying = true;
                if (btnOnceki!=null) {
                  btnOnceki.setVisibility(View.GONE);
                }
                if (btnSonraki!=null) {
                  btnSonraki.setVisibility(View.GONE);
                }
                mp.setOnCompletionListener(myPlayerListener);
                // Disables this button and hides the play button until the completion listener
                // restores them.
                butonlariKapat(1);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        });
      }
      catch(Exception ex) {
  
      }
      loadThread();
    }
  
  /**
   * Tapping a row first slides the hidden player up from one view-height below. When not playing,
   * the tapped row becomes sira. While playing, the selection stays and another hide is scheduled.
   */
  private AdapterView.OnItemClickListener itemClickListener =new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos,long id) {
      if (isHidden==true) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f ,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF, 0.0f );
        animation.setDuration(600);  
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillAfter(true);
        animation.setFillEnabled(false);
        player.setAnimation(animation);
        animation.start();
        isHidden = false;
        player.setVisibility(View.VISIBLE);
      }
      if (isPLaying == false) {
        sira = pos;
        secileniAyarla();
      } else {
        // Unlike the button handlers, this posts without removing earlier KAPAT messages.
        kapatici.sendEmptyMessageDelayed(KAPAT, 3000);        
      }
    }
  };
  
  /**
   * Runs on the main thread after the scan. If anything is missing, a non-cancelable dialog either
   * starts the download or finishes the activity. Otherwise the screen is filled at once.
   */
  private void yuklemeTamamla() {
    try {
      if ((downAyetList.size() > 0) || (downSesList.size() > 0)) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(android.R.string.dialog_alert_title));
        adb.setMessage(getString(R.string.indirilsinmi))
          .setCancelable(false)
          .setPositiveButton(getString(android.R.string.yes),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  downloadThread();
                }
              })
          .setNegativeButton(getString(android.R.string.no),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                  finish();
                }
          });
        adb.show();
      } else {
        herSeyTamam = true;
        ekraniDoldur();
      }
    } catch(Exception ex) {}
  }
    
  /**
   * Builds the pages, shows the player, and then either selects the current sira directly or first
   * asks whether to resume at the saved ayet.
   */
  private void ekraniDoldur() {
    try {
      if (herSeyTamam==true) {
        sayfalariBul();
        playButton.setVisibility(View.VISIBLE);
        if (isKaldigiYer==false) {
          sayfaDoldur();
          secileniAyarla();
        } else { 
          kalanYerSor();
        }
      }
    } catch (Exception e) {}
  }
  
  /**
   * Yes keeps isKaldigiYer set, so sayfaDoldur searches for sonayet. No clears it and starts at
   * the first item of the first page.
   */
  private void kalanYerSor() {
    final Dialog dialog = new Dialog(KuranOkuyanActivity.this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LinearLayout ll = new LinearLayout(getApplicationContext());
    ll.setOrientation(LinearLayout.VERTICAL);
    TextView tv = new TextView(this);
    tv.setGravity(Gravity.CENTER_HORIZONTAL);
    tv.setText(getString(R.string.kaldigidevam));
    tv.setTextColor(Color.rgb(255, 255, 255));
    // The text width is in pixels, not scaled by screen density.
    tv.setWidth(240);
    ll.addView(tv);
    LinearLayout ll2 = new LinearLayout(getApplicationContext());
    ll2.setOrientation(LinearLayout.HORIZONTAL);
    ll2.setGravity(Gravity.CENTER_HORIZONTAL);
    Button b1 = new Button(this);
    b1.setText(getString(R.string.evet));
    b1.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        sayfaDoldur();
        secileniAyarla();
        dialog.dismiss();
      }
    });
    ll2.addView(b1);
    Button b2 = new Button(this);
    b2.setText(getString(R.string.hayir));
    b2.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        okunanSayfa=0;
        sira=0;
        isKaldigiYer=false;
        sayfaDoldur();
        secileniAyarla();
        dialog.dismiss();
      }
    });
    ll2.addView(b2);
      

    ll.addView(ll2);
    dialog.setContentView(ll);
    dialog.show();        
  }
  
  /**
   * Rebuilds showList and the adapter for okunanSayfa. It does not reset sira, so callers set it.
   */
  private void sayfaDoldur() {
    try {
      // Finds the page and position of sonayet. After the first hit the buldum check ends each
      // later inner loop at once, so the first match is kept; with no match the result is page 0,
      // item 0.
      if (isKaldigiYer==true) {
        boolean buldum = false;
        int bulunansayfa =0;
        int bulunansira=0;
        okunanSayfa=0;
        while (okunanSayfa<sayfalar.size()) {
          sira=0;
          while (sira<sayfalar.get(okunanSayfa).size()) {
            if (sayfalar.get(okunanSayfa).get(sira).equals(sonayet)) {
              buldum=true;
              bulunansayfa=okunanSayfa;
              bulunansira=sira;
              break;
            }
            if (buldum==true) {
              break;
            }
            sira++;
          }
          okunanSayfa++;
        }
        okunanSayfa=bulunansayfa;
        sira=bulunansira;
        isKaldigiYer=false;
      }
      // Clamps the page into the range 0 to size-1. For example, with 5 pages a value of 5 becomes
      // 4.
      if (okunanSayfa>sayfalar.size()-1) {
        okunanSayfa = sayfalar.size()-1;
      }
      if (okunanSayfa<0) {
        okunanSayfa=0;
      }
      showList = new ArrayList<Ayet>();
      String iuri = dh.getImagePath();
      String suri = dh.getSoundPath();
      for (int x=0;x<sayfalar.get(okunanSayfa).size();x++) {
        Ayet ayet = new Ayet();
        ayet.setIsim(sayfalar.get(okunanSayfa).get(x));
        ayet.setIuri(iuri);
        ayet.setSuri(suri);
        String s = ayet.getIsim();
        // Uses the last three characters as a number. A name ending in 001 parses to 1 and is
        // flagged as a first ayet, which gets the border image and the bismillah clip.
        String a  = s.substring(s.length()-3, s.length());
        if (Integer.parseInt(a)==1) {
          ayet.setIlkAyet(true);
        }
        showList.add(ayet);
      }
      // Each call installs a fresh adapter, and the adapter field is refreshed so that
      // secileniAyarla notifies the one on screen.
      lv.setAdapter(new AyetAdapter(KuranOkuyanActivity.this, R.layout.kuran_ayet_meal_cell,showList));
      adapter = (AyetAdapter)lv.getAdapter();
      lv.setOnItemClickListener(itemClickListener);
      butonlariAyarla();
    } catch (Exception e) {}
  }
  
  /**
   * Shows next only when a later page exists and previous only when okunanSayfa is above 0,
   * reinstalling both listeners on every call. During continuous play the whole player and both
   * buttons are hidden.
   */
  private void butonlariAyarla() {
    if (okunanSayfa<sayfalar.size()-1) {
      btnSonraki.setVisibility(View.VISIBLE);
      btnSonraki.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          kapatici.removeMessages(KAPAT);
          kapatici.sendEmptyMessageDelayed(KAPAT, 3000);          
          if (okunanSayfa!=sayfalar.size()) {
            okunanSayfa++;
          }
          sayfaDoldur();
          // oncekiId must be -1 before secileniAyarla, because the old index refers to the
          // previous page's list.
          oncekiId =-1;
          sira = 0;
          secileniAyarla();
        }
      });
    } else {
      btnSonraki.setVisibility(View.GONE);
    }
    if (okunanSayfa>0) {
      btnOnceki.setVisibility(View.VISIBLE);
       btnOnceki.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          kapatici.removeMessages(KAPAT);
          kapatici.sendEmptyMessageDelayed(KAPAT, 3000);                   
          okunanSayfa--;
          sayfaDoldur();
          oncekiId=-1;
          sira=0;
          secileniAyarla();
        }
      });
    } else {
      btnOnceki.setVisibility(View.GONE);
    }
    if (isPLaying==true) {
      player.setVisibility(View.GONE);
      btnOnceki.setVisibility(View.GONE);
      btnSonraki.setVisibility(View.GONE);
    } else {
      player.setVisibility(View.VISIBLE);      
    }
  }
  
  /**
   * Reads element 1 of each name's array as a page key and groups consecutive equal keys. For
   * example, keys 3,3,4 give [[n0,n1],[n2]]. An exception leaves whatever pages were already
   * added.
   */
  private void sayfalariBul() {
    try {
      int ilkSayfa =0;
      int resId = 0;
      resId = this.getResources().getIdentifier("a"+names[0],"array",this.getPackageName());
      ilkSayfa = this.getResources().getIntArray(resId)[1];
      int sayfasi = 0;
      int oncekiSayfa = ilkSayfa;
      ArrayList<String> tekSayfa = new ArrayList<String>();
      for (int s=0;s<names.length;s++) {
        resId = this.getResources().getIdentifier("a"+names[s],"array",this.getPackageName());
        sayfasi = this.getResources().getIntArray(resId)[1];
        if (sayfasi==oncekiSayfa) {
          tekSayfa.add(names[s]);
        } else {
          // Adds a copy, because the working list is then cleared for the next page.
          sayfalar.add((ArrayList<String>)tekSayfa.clone());
          tekSayfa.clear();
          tekSayfa = new ArrayList<String>();
          tekSayfa.add(names[s]);
          oncekiSayfa = sayfasi;
        }
      }
      // Flushes the last group, which the loop never adds itself.
      sayfalar.add((ArrayList<String>)tekSayfa.clone());
    } catch (Exception e) {
      
    }
  }
  
  /**
   * Moves the highlight from oncekiId to sira and rebuilds the label from the name's array. It
   * shows element 0, element 1 plus one, the sureler entry at element 2 minus one, element 3, and
   * the page as 1-based over the total, for example 1/12.
   */
  private void secileniAyarla() {
    try {
      if (oncekiId != -1) {
        showList.get(oncekiId).setSecildi(false);
       }
      oncekiId=sira;
      showList.get(oncekiId).setSecildi(true);
      String s = showList.get(oncekiId).getIsim();
      int resId = this.getResources().getIdentifier("a"+s,"array",this.getPackageName());
      belirtec.setText(getString(R.string.lblcuz)+":"+this.getResources().getIntArray(resId)[0]+" " + 
          getString(R.string.lblsheet) + ":" + (this.getResources().getIntArray(resId)[1]+1) +" " +
          getString(R.string.lblsure) + ":" + this.getResources().getStringArray(R.array.sureler)[this.getResources().getIntArray(resId)[2]-1] + " " +
          getString(R.string.lblayet)+":" +this.getResources().getIntArray(resId)[3]+"        " + 
          getString(R.string.lblsayfa) + ":"+ (okunanSayfa+1)+"/"+sayfalar.size());
    } catch (Exception e) {}
    // Runs outside the try, so the list redraws even when building the label fails.
    adapter.notifyDataSetChanged();
    lv.invalidate();
  }
  
    /**
     * Keeps the screen fully awake while the reader is in front. Any earlier lock, such as the
     * partial one from onPause, is released first so that only one is held.
     */
    public void onResume() {
      super.onResume();
      pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
      if (wl != null && wl.isHeld()) {
        wl.release();
      }
      wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "okuyor");
      wl.acquire();
    }
    /**
     * Clearing isPLaying makes continuous play stop after the current ayet. The partial lock
     * acquired here stays held until the next onResume or onDestroy releases it.
     */
    public void onPause() {
      super.onPause();
      isPLaying=false;
      if (wl != null && wl.isHeld()) {
        wl.release();
      }
      wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "okumuyor");
      wl.acquire();      
      /*
       * Son okunanyeri sakla
       */
      String ay="";
      // Saves only when sira is above 0, so a first item is never stored as the last read place.
      if(sira>0)
      {
      ay = sayfalar.get(okunanSayfa).get(sira);
      SharedPreferences dosya = getSharedPreferences("sonkalan",Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = dosya.edit();
      edit.putString("sonayet", ay);
      edit.commit();
      }
      
      // Appends a new numbered entry on every pause, under keys y<n>t, y<n>tid and y<n>a, and then
      // increments kalinanyersayisi. The stored ayet is the current name parsed as an integer.
      if ((mod<3) && (sayfalar.size()>0)){
        /*
         * Son okunanyeri saklamak gerekiyor
         */
        
        SharedPreferences dosya = getSharedPreferences("kalinnayerler",Context.MODE_PRIVATE);
        int sayi = dosya.getInt("kalinanyersayisi",0);
        SharedPreferences.Editor edit = dosya.edit();
        edit.putInt("y"+sayi+"t", mod);
        edit.putInt("y"+sayi+"tid", sureNo);
        edit.putInt("y"+sayi+"a", Integer.parseInt(sayfalar.get(okunanSayfa).get(sira)));
        sayi++;
        edit.putInt("kalinanyersayisi", sayi);
        edit.commit();
        
      }
    }
    /**
     * Leaving the reader lets go of the lock onPause took and of the player.
     */
    public void onDestroy() {
      super.onDestroy();
      if (wl != null && wl.isHeld()) {
        wl.release();
      }
      if (mp != null) {
        mp.release();
      }
    }
    /**
     * Row model for one ayet. Its image and sound paths are the directory, the name and the
     * extension concatenated.
     */
    public class Ayet {
      String isim;
      String iuri;
      String suri;
      boolean isSecildi = false;
      boolean isSecde = false;
      boolean isIlkAyet = false;
      public String getSesUri() {
        return suri + isim + ".mp3";
      }
      public String getAyetUri() {
        return iuri + isim + ".gif";
      }
      public void setIuri(String s) {
        iuri = s;
      }
      public void setSuri(String s) {
        suri = s;
      }
      public String getIsim() {
        return isim;
      }
      public void setIsim(String isim) {
        this.isim = isim;
      }
      public boolean isSecildi() {
        return isSecildi;
      }
      public void setSecildi(boolean isSecildi) {
        this.isSecildi = isSecildi;
      }
      public boolean isSecde() {
        return isSecde;
      }
      public void setSecde(boolean isSecde) {
        this.isSecde = isSecde;
      }
      public boolean isIlkAyet() {
        return isIlkAyet;
      }
      public void setIlkAyet(boolean isIlkAyet) {
        this.isIlkAyet = isIlkAyet;
      }
    }
    /**
     * Drives all sequential playback. It runs after a single ayet, after bismillah and after each
     * ayet in continuous mode, and reinstalls itself on the player each time.
     */
    private OnCompletionListener myPlayerListener = new OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        mp.reset();
        // The end of a single play restores the buttons that butonlariKapat changed.
        if (isTekPlaying == true) {
          isTekPlaying = false;
          btnTekPLay.setEnabled(true);
          playButton.setVisibility(View.VISIBLE);
        }
        
        // After bismillah plays the ayet at sira. When that item is named 1001, sira first moves
        // one past it.
        if (isBesmele==true) {
          isBesmele=false;
          String f="1001";
          if (showList.get(sira).getIsim().equals(f)) {
            sira++;
          }
          try {
            Log.v("sesuri",showList.get(sira).getSesUri());
            FileInputStream fis = new FileInputStream(showList.get(sira).getSesUri());
            mp.reset();
            mp.setDataSource(fis.getFD());
            fis.close();
            mp.prepare();
            mp.setLooping(false);
            secileniAyarla();
            mp.start();            
          } catch (Exception ex) {}
          mp.setOnCompletionListener(myPlayerListener);
        } else {
        
          // On a page's last item during continuous play with pages left, this loads the next
          // page, highlights item 0, and sets sira to -1 so that the increment below lands on 0.
          if ((sira+1==showList.size()) && (isPLaying==true) &&
              (okunanSayfa+1<sayfalar.size())) {
            okunanSayfa++;
            oncekiId=-1;
            sayfaDoldur();
            oncekiId=-1;
            sira=0;
            secileniAyarla();
            sira=-1;
          }
          // Advances one item. A first ayet is preceded by the bundled bismillah clip with
          // isBesmele set, so the same sira plays when that clip ends.
          if ((sira+1<showList.size()) && (isPLaying==true)) {
              sira++;
              if (showList.get(sira).isIlkAyet()==true) {
                  AssetFileDescriptor afd;
                  try {
                    afd = getResources().openRawResourceFd(R.raw.bismillah);
                    mp.reset();
                    mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getDeclaredLength());
                    mp.prepare();
                    isBesmele = true;
                    secileniAyarla();
                    mp.start();
                    afd.close();
                  } catch (Exception e) {
                    e.printStackTrace();              
                  }
                mp.setOnCompletionListener(myPlayerListener);                
              } else {
                try {
                  FileInputStream fis = new FileInputStream(showList.get(sira).getSesUri());
                  mp.reset();
                  mp.setDataSource(fis.getFD());
                  fis.close();
                  mp.prepare();
                  mp.setLooping(false);
                  secileniAyarla();
                  mp.start();
                } catch (Exception ex) {}
                mp.setOnCompletionListener(myPlayerListener);
              }
          } else {
            // Continuous play still on here means the last ayet of the list has just played.
            boolean bitti = isPLaying;
            playButton.setEnabled(true);
            playButton.setBackgroundResource(R.drawable.play);
            btnTekPLay.setVisibility(View.VISIBLE);
            btnTekPLay.setEnabled(true);
            isPLaying=false;
            butonlariAyarla();
            // Dropping the pending KAPAT keeps the player from being hidden after play has
            // stopped.
            kapatici.removeMessages(KAPAT);
            // This branch runs when play was stopped or the list is exhausted. Only an exhausted
            // list returns the view to the first page.
            if (bitti && (sira+1==showList.size())) {
              okunanSayfa=0;
              oncekiId=-1;
              sayfaDoldur();
              sira=0;
              secileniAyarla();
            }
            player.setVisibility(View.VISIBLE);
          }
        }
      }
    };
    /**
     * Created on the thread that builds the activity, so messages posted by the worker threads run
     * on the main thread. KAPAT hides the player only during continuous play, starting a
     * one-second fade after a one-second offset.
     */
    private Handler kapatici = new Handler() {
      public void handleMessage(Message msg) {
        switch(msg.what) {
        case KAPAT :
          if (isPLaying==true) {
            AlphaAnimation animation1 = new AlphaAnimation(1.0f,0.0f);
            animation1.setInterpolator(new AccelerateInterpolator());
            animation1.setStartOffset(1000);                
            animation1.setDuration(1000);
            player.setAnimation(animation1);
            player.setVisibility(View.GONE);
            isHidden = true;
          }
          break;
        case DOWNLOAD_YUKLEME:
          yuklemeTamamla();
          break;
        case DOWNLOAD_TAMAM:
          // herSeyTamam is set by the download worker just before it sends this message.
          if (herSeyTamam==true) {
            ekraniDoldur();
          } else {
            hata(HATA_DOWNLOAD);
          }
          break;
        case DOWNLOAD_HATA:
          hata(HATA_DOWNLOAD);
          break;
        case KAPATICI_HATA:
          hata(HATA_START);
          break;
      }      
	    }
 	};
 	/**
 	 * Only code 1 is handled. It disables single play and hides the play button while one ayet
 	 * plays.
 	 */
 	private void butonlariKapat(int kimden) {
 	  switch (kimden) {
 	    case 1:
        btnTekPLay.setEnabled(false);
        playButton.setVisibility(View.GONE);
        break;
 	  }
 	}
  
  /**
   * The progress maximum is the total number of missing files. The worker downloads images with
   * type 0 and then sounds with type 1. A failed file sets problem, but the loops go on with the
   * rest.
   */
  private void downloadThread()
  {
    final ProgressDialog pDialog;
    pDialog = new ProgressDialog(this);
    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    pDialog.setTitle("Downloading");
    pDialog.setMessage("Downloading required files..");
    pDialog.setCancelable(false);
    int sayimiz = downAyetList.size();
    sayimiz += downSesList.size();
    pDialog.setMax(sayimiz);

    pDialog.show();

    try {
      Thread t = new Thread(){
        public void run() {
          boolean problem = false;
          try { 
            int progress=0;
            if (downAyetList.size()>0) {
              for (int i=0;i<downAyetList.size();i++) {
                if (dh.downloadFile(0, downAyetList.get(i),null)) {
                  progress++;
                  pDialog.setProgress(progress);
                } else
                  problem = true;
              }
            }
            if (downSesList.size()>0) {
              for (int i=0;i<downSesList.size();i++) {
                if (dh.downloadFile(1, downSesList.get(i),null)) {
                  progress++;
                  pDialog.setProgress(progress);
                } else {
                  problem = true;
                }
              }
            }
         } 
          catch (Exception e){
            problem = true;
            Log.e("tag", e.getMessage() );
          }
          // The outcome reaches the main thread only through kapatici, which fills the screen or
          // reports an error.
          if (problem == false) {
            herSeyTamam=true;
            kapatici.sendEmptyMessage(DOWNLOAD_TAMAM);
          } else {
            kapatici.sendEmptyMessage(DOWNLOAD_HATA);   
          }
          pDialog.dismiss();
        }
      };
      t.start();  
    }
    catch(Exception ex2) {
      kapatici.sendEmptyMessage(DOWNLOAD_HATA); 
    }
    
  }
  
  /**
   * Scans for missing files on a worker thread and then posts DOWNLOAD_YUKLEME. The catch only
   * covers creating and starting the thread.
   */
  private void loadThread()
  {
    /*
     * Start Showing progressbar
     */
    final ProgressDialog pDialog;
    pDialog = new ProgressDialog(this);
    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    pDialog.setTitle("Scanning");
    pDialog.setMessage("Scanning required files..");
    pDialog.setCancelable(false);

    pDialog.show();

    try {
      Thread t = new Thread(){
        public void run() {
          downAyetList = dh.sureAyetKontrol(names);
          downSesList = dh.sureSesKontrol(names);
          kapatici.sendEmptyMessage(DOWNLOAD_YUKLEME);
          pDialog.dismiss();
        }
      };
      t.start();  
    }
    catch(Exception ex2) {
      kapatici.sendEmptyMessage(KAPATICI_HATA); 
    }
    
  }
  
  private void hata(int hata) {
    switch (hata) {
      case HATA_START:
          Toast.makeText(this,"An error occured while starting application. Please try again..",Toast.LENGTH_LONG).show();
          finish();
          break;
      case HATA_DOWNLOAD:
        Toast.makeText(this,"An error occured while downloading files. Please try again..",Toast.LENGTH_LONG).show();
        finish();
        break;
    }
  }
  
  /**
   * Draws each row as a width-fitted ayet image with optional text. Selected rows get padding and
   * an orange text colour.
   */
  private class AyetAdapter extends ArrayAdapter<Ayet> {

    private ArrayList<Ayet> items;

    public AyetAdapter(Context context, int textViewResourceId, ArrayList<Ayet> items) {
      super(context, textViewResourceId, items);
      this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      // Reuses the recycled row view when one is given and inflates a new one otherwise.
      if (v == null) {
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.kuran_ayet_meal_cell, null);
      }
      Ayet o = items.get(position);
      if (o != null) {
        ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
        TextView meal = (TextView)v.findViewById(R.id.textView1);
        LinearLayout la = (LinearLayout)v.findViewById(R.id.linearLayout1);

        if ((iv != null) && (meal!=null)) {
         try {
           Bitmap bMap;
           // For a first ayet, composes a 720-pixel-wide bitmap with the border scaled to 720 by
           // 80 on top and the ayet image drawn from y 80.
           if (o.isIlkAyet()==true) {
             Bitmap ilkAyet = BitmapFactory.decodeFile(o.getAyetUri());
             Bitmap bordor = BitmapFactory.decodeResource(getResources(),R.drawable.kborder);
             bMap = Bitmap.createBitmap(720, ilkAyet.getHeight()+80,Config.ARGB_8888);
             Canvas canvas = new Canvas(bMap);
             Bitmap scaledTex = Bitmap.createScaledBitmap(bordor, 720, 80, true);
             canvas.drawBitmap(scaledTex,0,0, null);
             canvas.drawBitmap(ilkAyet, 0,80,null);
           } else {
             bMap = BitmapFactory.decodeFile(o.getAyetUri());
           }
           // Scales from a 720-pixel base to the screen width, keeping the aspect ratio. For
           // example, on a 1080-pixel screen a 300-high bitmap becomes 450 high.
           iv.setImageBitmap(Bitmap.createScaledBitmap(bMap, dm.widthPixels,(bMap.getHeight() * dm.widthPixels / 720), true));
           iv.setTag(position);

           
           iv.setScaleType(ScaleType.CENTER_CROP);
           iv.setAdjustViewBounds(true);            
         } catch(Exception ex) {}
         try {
           if (isMeal==true) {
             // The text comes from the string resource named m plus the ayet name. A missing
             // resource is swallowed and the row keeps its earlier text.
             int resId = getResources().getIdentifier("m"+o.getIsim(),"string",getPackageName());
             meal.setText(getString(resId));
           }
         } catch(Exception ex2) {}
           if (o.isSecildi()==true) {
             la.setPadding(2, 2, 2, 2);
             if (isMeal==true) {
               meal.setTextColor(Color.rgb(229, 103, 23));
             }
           } else {
             if (isMeal==true) {
               meal.setTextColor(Color.BLACK);
             }
             la.setPadding(0, 0, 0, 0);
           }          
          }
       }
      return v;
    }
  }
}
