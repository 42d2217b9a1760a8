/*
 * Shows and saves the settings for three reminders. Each reminder has an on/off toggle, a minute
 * count shown as separate digit boxes, and a chosen alert sound. ayarlariYukle fills the screen
 * from the "HATIRLATICILAR" preferences when the screen is created, and onPause writes the toggles
 * and minute counts back and asks ReminderHelper to schedule alarms. The minute counts live in the
 * tag of each digit-display layout, and the stepper dialog edits them. The sound dialog builds its
 * list on a background thread, while the Handler listeGeldi swaps the list into the ListView on
 * the UI thread. The dialog, the item listener and the preview player share the fields sesler,
 * seciliSes, seciliSesPath, adapter, lv and mp.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the state of at most one open sound dialog at a time, because lv, adapter, sesler and the
 * pending selection are fields rather than dialog locals.
 */
public class HatirlaticilarActivity extends Activity {
	
	ToggleButton teheccutTb;
	ToggleButton cumaTb;
	ToggleButton ppTb;
	
	int teheccutSure;
	int ppSure;
	int cumaSure;
	
	CheckBox uyarCb;
	/**
	 * Next number given to a user sound file. It starts at 12 so that file entries never collide
	 * with the built-in range 0–11. It is never reset, so a later reload numbers files after the
	 * last value used, which is why file entries are matched by path instead of by number.
	 */
	int deger=12;
	/**
	 * Pending selection in the sound dialog, written to preferences only by its OK button.
	 */
	int seciliSes;
	/**
	 * File path of the pending selection; it stays null when a built-in sound is picked, because
	 * Ses entries for built-ins have no path.
	 */
	String seciliSesPath;
	
	PublisherAdView pAdview;
	
	private MediaPlayer mp;
	private SesAdapter adapter;
	private ListView lv;
	/**
	 * Twelve raw resources indexed by sound value 0–11. The order must match the twelve names in
	 * dahiliSesleriYukle, so that the entry named at index i plays dahiliSesler[i].
	 */
	private int[] dahiliSesler={R.raw.uyaritonu,R.raw.uyari2,R.raw.uyari3,R.raw.wakeup,R.raw.alarm,R.raw.yuksekfrekans,R.raw.ezan1,R.raw.ezan2,R.raw.ezan3,
			R.raw.sabah,R.raw.ezanfull,R.raw.segahezan};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hatirlaticilar);
        
        teheccutTb=(ToggleButton) findViewById(R.id.tOnOFF);
        cumaTb=(ToggleButton) findViewById(R.id.ToggleButton01);
        ppTb=(ToggleButton) findViewById(R.id.ToggleButton02);
        
        uyarCb=(CheckBox) findViewById(R.id.checkBox1);
    	
        // Must run after the findViewById calls above, since it writes straight into those views.
        ayarlariYukle();
        
        String admobid=getString(R.string.publisherid);
		// The banner is built only when the publisher id resource holds text. Otherwise pAdview
		// stays null, which is why the lifecycle methods below check it before use.
		if(!admobid.equals(""))
		{
			pAdview=new PublisherAdView(this);
			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);
			
			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
	    
			LinearLayout ana=(LinearLayout) findViewById(R.id.anaReklamLayout);
		// Clears the container first, so the banner is its only child.
		ana.removeAllViews();
		ana.addView(pAdview);
		
		pAdview.loadAd(adRequestBuilder.build());
		}




		}
	private void ayarlariYukle()
	{
		SharedPreferences settings=getSharedPreferences("HATIRLATICILAR", MODE_PRIVATE);
		teheccutTb.setChecked(settings.getBoolean("isteheccut", false));
		ppTb.setChecked(settings.getBoolean("ispp", false));
		cumaTb.setChecked(settings.getBoolean("iscuma", false));
		uyarCb.setChecked(settings.getBoolean("isuyar", false));
		
		LinearLayout tabela=(LinearLayout) findViewById(R.id.ppTabela);
		// The tag here is an Integer, but the stepper dialog later stores a String. Every reader
		// therefore goes through getTag().toString() and Integer.parseInt, which handles both
		// forms.
		tabela.setTag(settings.getInt("ppsure", 60));
		tabelaAyarla(tabela);
		
		LinearLayout tabela1=(LinearLayout) findViewById(R.id.cTabela);
		tabela1.setTag(settings.getInt("csure", 30));
		tabelaAyarla(tabela1);
		
		LinearLayout tabela2=(LinearLayout) findViewById(R.id.tTabela);
		tabela2.setTag(settings.getInt("tsure", 120));
		// The teheccut count uses the three-digit display, because its default of 120 needs a
		// hundreds box.
		tabelaAyarlaBuyuk(tabela2);
	}
	
	
	/**
	 * Splits the integer in the layout's tag into a tens box and a units box. For example, 45
	 * gives "4" and "5", and 7 gives "0" and "7".
	 */
	private void tabelaAyarla(LinearLayout tabela)
	{	
		int sayi=Integer.parseInt(tabela.getTag().toString());
	
		// A negative value shows "-" in the tens box and its magnitude in the units box, so -5
		// becomes "-" and "5".
		if(sayi<0)
	{
		TextView tvb=(TextView) tabela.findViewById(R.id.birlikHane);
		tvb.setText(sayi*-1+"");
		TextView tvo=(TextView) tabela.findViewById(R.id.onlukHane);
		tvo.setText("-");
		return;
	}
		
		
	if(sayi<10)
	{
		TextView tvb=(TextView) tabela.findViewById(R.id.birlikHane);
		tvb.setText(sayi+"");
		TextView tvo=(TextView) tabela.findViewById(R.id.onlukHane);
		tvo.setText("0");
		return;
	}
	
	 // Integer division gives the tens digit and the remainder gives the units; with 37, onlar is
	 // 3 and birler is 37 - 30 = 7.
	 int onlar=sayi/10;
	 int birler=sayi-(onlar*10);

	 TextView tvb=(TextView) tabela.findViewById(R.id.birlikHane);
	 tvb.setText(birler+"");
	 TextView tvo=(TextView) tabela.findViewById(R.id.onlukHane);
	 tvo.setText(onlar+"");
	}
	
	/**
	 * Three-box form of tabelaAyarla, padding short values with zeros, so 8 shows "0","0","8" and
	 * 45 shows "0","4","5".
	 */
	private void tabelaAyarlaBuyuk(LinearLayout tabela)
	{	
		int sayi=Integer.parseInt(tabela.getTag().toString());
	if(sayi<10)
	{
		TextView tvb=(TextView) tabela.findViewById(R.id.birlikHane);
		tvb.setText(sayi+"");
		TextView tvo=(TextView) tabela.findViewById(R.id.onlukHane);
		tvo.setText("0");
		TextView tvy=(TextView) tabela.findViewById(R.id.yuzlukHane);
		tvy.setText("0");
		return;
	}
	
	 if(sayi<100)
	 {
		 int onlar=sayi/10;
		 int birler=sayi-(onlar*10);

		 TextView tvb=(TextView) tabela.findViewById(R.id.birlikHane);
		 tvb.setText(birler+"");
		 TextView tvo=(TextView) tabela.findViewById(R.id.onlukHane);
		 tvo.setText(onlar+"");
		 TextView tvy=(TextView) tabela.findViewById(R.id.yuzlukHane);
		 tvy.setText("0");
		 return;
	 }
	 
	 // Traced with 125: yuzler = 1, onlar = (125 - 100) / 10 = 2, birler = 125 - (100 + 20) = 5.
	 int yuzler=sayi/100;
	 int onlar=(sayi-yuzler*100)/10;
	 int birler=sayi-(yuzler*100+onlar*10);
	 
	 TextView tvb=(TextView) tabela.findViewById(R.id.birlikHane);
	 tvb.setText(birler+"");
	 TextView tvo=(TextView) tabela.findViewById(R.id.onlukHane);
	 tvo.setText(onlar+"");
	 TextView tvy=(TextView) tabela.findViewById(R.id.yuzlukHane);
	 tvy.setText(yuzler+"");
	 return;
	}
	
	
	/**
	 * Maps each of the three edit buttons to its digit display and opens the stepper with a floor
	 * of 0.
	 */
	public void stepperClick(View v)
	{
		if(v!=null)
		{
		// Fallback layout, used only when the clicked id matches none of the three edit buttons.
		LinearLayout t=new LinearLayout(getApplicationContext());
		if(v.getId()==R.id.tEdit)
		{
			t=(LinearLayout) findViewById(R.id.tTabela);

		}
		else if(v.getId()==R.id.ppEdit)
		{
			t=(LinearLayout) findViewById(R.id.ppTabela);

		}
		else if(v.getId()==R.id.cEdit)
		{
			t=(LinearLayout) findViewById(R.id.cTabela);

		}
		
		stepperDialogAc(t,0);
		
		}
		
	
	}
	/**
	 * Opens a translucent dialog whose number starts at the tag of tabela. Plus and minus change
	 * only the dialog text, and minus never goes below minD. OK copies the text back into the tag
	 * and redraws the display. Nothing is saved here; onPause persists the tag later.
	 */
	private void stepperDialogAc(final LinearLayout tabela,final int minD)
	{
		final Dialog dialog=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    	
    	dialog.setContentView(R.layout.stepper_dialog);
    	
    	final TextView tv=(TextView) dialog.findViewById(R.id.stbT);
    	Button arti=(Button) dialog.findViewById(R.id.button1);
    	arti.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				// Reads the current count back from the TextView, so the text itself is the only
				// counter state. The plus button has no upper limit.
				int d=Integer.parseInt(tv.getText().toString());
				d++;
				
				tv.setText(d+"");
				tv.invalidate();
				
			}
			
		});
    	Button eksi=(Button) dialog.findViewById(R.id.button2);
    	eksi.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				int d=Integer.parseInt(tv.getText().toString());
				d--;
				if(d<minD)
				{
					d=minD;
				}
				
				tv.setText(d+"");
				tv.invalidate();
			}
			
		});
    	Button tmm=(Button) dialog.findViewById(R.id.button3);
    	tmm.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				// Stores the value as a String; see the parse rule noted in ayarlariYukle.
				tabela.setTag(tv.getText().toString());
				// Only the teheccut display has a hundreds box, so it alone gets the three-digit
				// redraw.
				if(tabela.getId()==R.id.tTabela)
				{
					tabelaAyarlaBuyuk(tabela);
				}
				else
				{
					tabelaAyarla(tabela);
					
				}
				dialog.dismiss();
			}
			
		});
    	
    	

        // Seeds the dialog with the value currently shown, whether it came from preferences or
        // from an earlier edit.
        tv.setText(tabela.getTag().toString());
        tv.invalidate();
		
    	dialog.show();
		
		
			
	}
	
	/**
	 * Maps each sound button to its preference key and a ReminderHelper constant. With no saved
	 * choice, all three default to sound 2.
	 */
	public void sesSecClick(View v)
	{
		if(v!=null)
		{
			String key="";
			int vakitsira=0;
			int defaultSes=0;
			
			switch(v.getId())
			{
			
			case R.id.tS:
				key="tses";
				defaultSes=2;
				vakitsira=ReminderHelper.TEHECCUT;
				break;
			case R.id.ppS:
				key="ppses";
				defaultSes=2;
				vakitsira=ReminderHelper.PP_ORUC;
				break;
			case R.id.cS:
				key="cses";
				defaultSes=2;
				vakitsira=ReminderHelper.CUMA;
				break;
				
			}
			dialogAc(vakitsira, key, defaultSes);
			
		}
	}
	
    /**
     * Bottom-menu handler. Every target except the home entry starts its activity and then
     * finishes this one, so this screen is not left in the back stack; the home entry only
     * finishes.
     */
    public void onClick(View v) {
		

        switch (v.getId()) {
     
        case R.id.mnAnaSayfaL:

        	finish();
        	
        	break;
        	
        case R.id.mnKibleL:
            
        	Intent ik=new Intent(this,Compass.class);
        	startActivity(ik);	
            finish();
            break;
            
        case R.id.mnKutuphane:
        	Intent ik4=new Intent(this,KutuphaneActivity.class);
        	 
            startActivity(ik4);
            finish();
            
            break;
            
            
            
        case R.id.mnOnlineH:	
        	Intent ik2=new Intent(this,HatimActivity.class);

            startActivity(ik2);	
            finish();
            break;
            
            
            
        case R.id.mnKazalar:	
        	Intent ik3=new Intent(this,KazalarActivity.class);

            startActivity(ik3);	
            finish();
            break;


            
            
            
        case R.id.mnFazlasi:	
           	Intent ik5=new Intent(this,FazlasiActivity.class);

            	startActivity(ik5);	
                finish();
                break;
        
        }
	}
	/**
	 * Opens the sound picker for one preference key. It first shows a single wait row, then loads
	 * the sound list on a worker thread, and listeGeldi swaps in the real adapter once that list
	 * is ready.
	 */
	private void dialogAc(final int vakit,final String keyadi,final int defaultSes)
	{
		
		final Dialog dialog=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    	dialog.setContentView(R.layout.sesseck);
    	SharedPreferences settings=getSharedPreferences("HATIRLATICILAR", MODE_PRIVATE);
    	TextView bildiri=(TextView) dialog.findViewById(R.id.textView1);
    	
    	
    	lv = (ListView) dialog.findViewById(R.id.listView1);
    	
    	bildiri.setText("");
    	
    	String state = Environment.getExternalStorageState();
           	
       if (Environment.MEDIA_MOUNTED.equals(state)) {
           			// Shows the folder that kullaniciSesleriniYukle scans, so the user knows where
           			// to copy mp3 files.
           			String path =Environment.getExternalStorageDirectory().getPath()+"/EzanVakti/sesler/";
           			
           			TextView pt=(TextView) dialog.findViewById(R.id.textView2);
           			pt.setText(getString(R.string.pathuyari)+"\n"+path);
       }
           		
       // Values above 11 are treated as file-backed, so only then is the stored path read.
       // Built-in sounds use 0–11, and user files are numbered upward from 12.
       final int v=settings.getInt(keyadi, defaultSes);
       String pathc="";
       if(v>11)
       {
    	   pathc=settings.getString(keyadi+"path", "");
       }
       
       final String path=pathc;
       
       // Seeds the pending selection with the stored one, so pressing OK without tapping a row
       // rewrites the same values.
       seciliSesPath=path;
       seciliSes=v;
       
       ArrayList<String> wait=new ArrayList<String>();
       wait.add(new String("wait"));
       // Shown before the load starts, so the wait row is visible while the worker thread scans
       // storage.
       dialog.show();
       
      
    	lv.setAdapter(new WaitAdapter(this,
                R.layout.listview_wait_cell, wait));
      
    	
        
    	new Thread()
    	{
    		@Override
    		public void run()
    		{
    			sesleriYukle();
    			   
    			   for(int i=0;i<sesler.size();i++)
    		       {	
    		    	   // Restores the highlight for the saved choice: built-ins are matched by
    		    	   // number, and file entries by path. The check is ordered this way because
    		    	   // built-ins carry a null path.
    		    	   if(sesler.get(i).getDegeri()<12)
    		    	   {
    		    		   if(sesler.get(i).getDegeri()==v)
        		    	   {
        		    		   sesler.get(i).setSecili(true);
        		    	   }
    		    	   }
    		    	   else
    		    	   {
    		    		   if(sesler.get(i).getPath().equals(path))
    		    		   {
    		    			   sesler.get(i).setSecili(true);
    		    		   }
    		    	   }
    		    	  
    		       
    		       }
    			   
    			   // Hands the finished list to the Handler, because only the UI thread may set
    			   // the ListView adapter.
    			   listeGeldi.sendEmptyMessage(0);
    		}
    	}.start();
    	
	
        	 
    	         		            
    // Attached while the wait adapter is still in place; the listener's own type check ignores
    // taps until the sound list arrives.
    lv.setOnItemClickListener(mlistener);
    	    
    	 
         Button vazgec=(Button) dialog.findViewById(R.id.btndialogCancel);
         vazgec.setOnClickListener(new android.view.View.OnClickListener()
         {

 			@Override
 			public void onClick(View v) {
 				
 				try
 				{
 					// Stops any running preview before closing. The pending selection is simply
 					// not written, so the stored choice stays as it was.
 					if(mp!=null)
 					{
 	 				mp.stop();
 					}
 				}catch(Exception e){}
 					
 				
 				dialog.dismiss();
 			}
         	
         });
         
         Button tmm=(Button) dialog.findViewById(R.id.btnDialogTamam);
         tmm.setOnClickListener(new android.view.View.OnClickListener()
         {

 			@Override
 			public void onClick(View v) {
 				
 				try
 				{
 					if(mp!=null)
 					{
 						// Errors from the player and from saving are both swallowed, and the
 						// dialog closes in either case.
 						mp.stop();   
 					}
 					
 				
 				SharedPreferences settings=getSharedPreferences("HATIRLATICILAR", MODE_PRIVATE);
 				SharedPreferences.Editor editor= settings.edit();
 				
 				// Writes the value and, only above 11, the path. This mirrors the read rule in
 				// dialogAc.
 				editor.putInt(keyadi, seciliSes);
 				if(seciliSes>11)
 				{
 					editor.putString(keyadi+"path", seciliSesPath);
 				}
 				
 				// commit writes synchronously, so the choice is on disk before the dialog closes.
 				editor.commit();
 				
 				   
 				}catch(Exception e){}
 				
 				dialog.dismiss();
 			}
 			
         });
	}
	/**
	 * Clears the selected flag on every entry and refreshes the rows. If the adapter is not set
	 * yet, the exception is swallowed and nothing is redrawn.
	 */
	private void alayiniKapat()
	 {
	    
	    	try
	    	{
	    	for(int z=0;z<sesler.size();z++)
	    	{	
	    		sesler.get(z).setSecili(false);
	    		
	    	}
	    	adapter.notifyDataSetChanged();
	    	return;
	    	}catch(Exception e){}
	    
	    }
	/**
	 * Plays a preview of sound sesId. Any failure, such as a missing or unreadable file, is
	 * swallowed, so a bad entry just stays silent.
	 */
	private void sesCal(int sesId,String path)
	{
		try
		{
			// Stops and frees the previous preview so two sounds never overlap.
			if(mp!=null)
			{
				if(mp.isPlaying())
				{
					mp.stop();					
				}
				mp.release();
			}
				  // Below 12 the id is used as an index into dahiliSesler. At 12 and above the stored
				  // file path is played, prepared synchronously on the calling thread.
				  if(sesId<12)
				  {
					  mp = MediaPlayer.create(this, dahiliSesler[sesId]);
			   
			          mp.setVolume(1.0f, 1.0f);
			          mp.start();
				  }
				  else
				  {
					  mp=new MediaPlayer(); 
					  mp.reset();
					  mp.setDataSource(path);
					  mp.prepare();
					  mp.setLooping(false);
					  mp.setVolume(1.0f, 1.0f);
					  mp.start(); 
					 
				  }
			 
			
		}catch(Exception e){}
		
	}
	
	private void sesleriYukle()
	{
		// Replaces the list instead of appending to it, so reopening the dialog does not duplicate
		// entries. Built-ins go first, so list positions 0–11 equal values 0–11.
		this.sesler=new ArrayList<Ses>();
		dahiliSesleriYukle();
		kullaniciSesleriniYukle();
	}
	private void dahiliSesleriYukle()
	{
		
		// Display names in the same order as dahiliSesler.
		String[] sesisimleri={getString(R.string.uyaritonu1),
				getString(R.string.uyaritonu2),
				getString(R.string.uyaritonu3),
				getString(R.string.uyandirma1),
				getString(R.string.uyandirma2),
				getString(R.string.uyandirma3),
				getString(R.string.ezan1),
				getString(R.string.ezan2),
				getString(R.string.ezan3),
				getString(R.string.ezan4),
				getString(R.string.ezan5),
				getString(R.string.ezan6)};
		
		for(int i=0;i<12;i++)
		{
			Ses ses=new Ses();
			ses.setIsmi(sesisimleri[i]);
			// isSistem is false for built-ins and true for files, and SesAdapter colors the true
			// case red.
			ses.setSistem(false);
			ses.setDegeri(i);
			
			sesler.add(ses);
			
		}
		
	}
	private void kullaniciSesleriniYukle()
	{
		try
		{	
			
			  String state = Environment.getExternalStorageState();
	           	
			  if (Environment.MEDIA_MOUNTED.equals(state)) 
		           {
					   			
		           			String path =Environment.getExternalStorageDirectory().getPath()+"/EzanVakti/sesler/";
		           			
		           			
		           			File fl=new File(path);
		                  	// Creates the sound folder on first use so that the user has a place
		                  	// to add files.
		                  	if(!fl.exists())
		                  	{
		                  		fl.mkdirs();
		                  	}
		           			File f = new File(path);
		                  	// If the listing fails, the loop throws; the catch below then leaves
		                  	// only the built-in entries in sesler.
		                  	File[] files = f.listFiles();
		                  	
		                  	for(File file : files)
		                  	{
		                  		// The extension is the last dot-separated part of the name, and
		                  		// only exact "mp3" or "MP3" match. A name without a dot yields the
		                  		// whole name, which does not match.
		                  		String[] filenameArray = file.getName().split("\\.");
		                  		String extension = filenameArray[filenameArray.length - 1];
		                  	
		                  		if (extension.equals("mp3")||extension.equals("MP3")) 
		                  		{
		                  			Ses ses=new Ses();
		                  			ses.setIsmi(file.getName());
		                  			ses.setPath(file.getPath());
		                  			ses.setSistem(true);
		                  			// Each accepted file takes the next free number, so the first
		                  			// scan numbers three files 12, 13 and 14.
		                  			ses.setDegeri(deger);
		                  			deger++;
		                  			
		                  			sesler.add(ses);
		                  		}
		                   
		                  	}
		                  	return;
		           	
		           }
				  
			   
		  }catch(Exception e){}
		
	}
	
	 /**
	  * Draws one sound per row, reusing convertView when the list supplies one.
	  */
	 private class SesAdapter extends ArrayAdapter<Ses> {

         private ArrayList<Ses> items;

         public SesAdapter(Context context, int textViewResourceId,
                         ArrayList<Ses> items) {
                 super(context, textViewResourceId, items);
                 this.items = items;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
                 View v = convertView;
                 if (v == null) {
                         LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                         
                         v = vi.inflate(R.layout.ses_sec_cell, null);
                 }
                 Ses o = items.get(position);
                 if (o != null) {
                         TextView isim = (TextView) v.findViewById(R.id.textView1);
                        
                         ImageView iv=(ImageView) v.findViewById(R.id.htmimageview);
                         // User files are drawn in red and built-ins in the siyah color resource.
                         if(o.isSistem())
                         {
                        	 isim.setTextColor( Color.RED);
                         }
                         else
                         {
                        	 isim.setTextColor(getContext().getResources().getColor(R.color.siyah));
                         }
                         // The speaker icon marks the selected row; every other row hides it with
                         // GONE, so a recycled row does not keep a stale icon.
                         if(o.isSecili())
                         {
                        	 iv.setImageResource(R.drawable.hoparlor); 
                        	 iv.setVisibility(View.VISIBLE);
                         }
                         else
                         {
                        	 iv.setVisibility(View.GONE);
                         }
                         
                       
                         isim.setText(o.getIsmi()); 
                        
                 }
                 return v;
         }
		
	}
	 /**
	  * Placeholder adapter: every row inflates the wait cell, and the item strings are never
	  * shown.
	  */
	 private class WaitAdapter extends ArrayAdapter<String> {

         

         public WaitAdapter(Context context, int textViewResourceId,
                         ArrayList<String> items) {
                 super(context, textViewResourceId, items);
            
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
                 View v = convertView;
                 if (v == null) {
                         LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                         
                         v = vi.inflate(R.layout.listview_wait_cell, null);
                 }
                 
                 return v;
         }
		
	}
	
	/**
	 * Tap handler for the sound list. The position indexes sesler directly, which holds because
	 * SesAdapter is built over that same list.
	 */
	private AdapterView.OnItemClickListener mlistener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The placeholder row stands for a list still being built on the loading thread.
			if(!(parent.getAdapter() instanceof SesAdapter))
				return;
			try
			{
				
				// Clearing all flags before setting one keeps at most one row marked.
				alayiniKapat();
				
			
		    		sesler.get(position).setSecili(true);
		    		// Updates only the pending selection; the preference changes only when OK is
		    		// pressed.
		    		seciliSes=sesler.get(position).getDegeri();
		    		seciliSesPath=sesler.get(position).getPath();
					adapter.notifyDataSetChanged();
					sesCal(sesler.get(position).getDegeri(), sesler.get(position).getPath());
		    
		    
			}catch(Exception e){}
			
		
	
		}
		
	};
	/**
	 * One entry in the sound list. degeri is 0–11 for a built-in index, or 12 and above for a
	 * file. path is set only for files, ismi is the shown label, and isSecili drives the speaker
	 * icon.
	 */
	public class Ses
	{
		boolean isSistem=false;
		int degeri;
		String path;
		String ismi;
		boolean isSecili;
		
		public boolean isSistem() {
			return isSistem;
		}
		public void setSistem(boolean isSistem) {
			this.isSistem = isSistem;
		}
		public int getDegeri() {
			return degeri;
		}
		public void setDegeri(int degeri) {
			this.degeri = degeri;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getIsmi() {
			return ismi;
		}
		public void setIsmi(String ismi) {
			this.ismi = ismi;
		}
		public boolean isSecili() {
			return isSecili;
		}
		public void setSecili(boolean isSecili) {
			this.isSecili = isSecili;
		}
	}
	/**
	 * Created with the activity on the main thread, so its messages run there. This lets the
	 * worker thread in dialogAc reach the ListView safely.
	 */
	private Handler listeGeldi=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			

				case 0:
					lv.setAdapter(new SesAdapter(HatirlaticilarActivity.this,
			                 R.layout.ses_sec_cell, sesler)); 
					  // Cached so that alayiniKapat and the item listener can call
					  // notifyDataSetChanged later.
					  adapter=(SesAdapter) lv.getAdapter();
					 
					 break;
			}
			
		}};
	
	/**
	 * Current sound list; sesleriYukle replaces it on each dialog open.
	 */
	private ArrayList<Ses> sesler=new ArrayList<Ses>();

	@Override
    public void onPause() {
		// Persists every visible setting each time the screen is paused, then reschedules alarms
		// from the saved values.
		super.onPause();
		
		if(pAdview!=null)
		{
		pAdview.pause();
		}
		 SharedPreferences settings=getSharedPreferences("HATIRLATICILAR", MODE_PRIVATE);
		 SharedPreferences.Editor edit= settings.edit();
		 edit.putBoolean("isteheccut", teheccutTb.isChecked());
		 edit.putBoolean("ispp", ppTb.isChecked());
		 edit.putBoolean("iscuma", cumaTb.isChecked());
		 edit.putBoolean("isuyar", uyarCb.isChecked());
		 
		 // Reads each minute count from its layout tag, which holds either the Integer from
		 // loading or the String from the stepper.
		 edit.putInt("ppsure", Integer.parseInt(((LinearLayout)findViewById(R.id.ppTabela)).getTag().toString()));
		 edit.putInt("csure", Integer.parseInt(((LinearLayout)findViewById(R.id.cTabela)).getTag().toString()));
		 edit.putInt("tsure", Integer.parseInt(((LinearLayout)findViewById(R.id.tTabela)).getTag().toString()));
		 // Committed before ReminderHelper runs, so the helper sees the new values if it reads the
		 // same preferences.
		 edit.commit();
		 
		 
		 ReminderHelper rh=new ReminderHelper(this);
	     // Rebuilds the daily reminders.
	     rh.GunlukUyarilariKur();
	     
	     Date d=new Date();
	     // The pp reminder is armed only after 18:59 local time, since getHours must exceed 18. A
	     // pause at 18:30 skips it, and one at 19:05 arms it if the toggle is on.
	     if(d.getHours()>18)
	     {
	    	 if(ppTb.isChecked())
	    	 {
	    		 rh.orucKur();
	    	 }
	     }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the secondary menu activity and finishes this one. Returning true consumes
        // the key, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

        	Intent ik=new Intent(this,FazlasiActivity.class);
        	 
        	startActivity(ik);
        	finish();
           return true;
            }
         
        return super.onKeyDown(keyCode, event);
    }
	 @Override
	 public void onDestroy() {
         // The banner exists only if onCreate built it, so the null check covers the case with no
         // publisher id.
         if (pAdview != null) {
           pAdview.destroy();
         }
         super.onDestroy();
    }
	 @Override
     protected void onResume() {
       super.onResume();
       // Resumes the banner paused in onPause.
       if (pAdview != null) {
         pAdview.resume();
       }
     }
	
}
