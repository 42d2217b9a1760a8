/*
 * Shows a list of pending requests that are fetched for a locally stored identifier and paged
 * between two tab buttons. kontrol reads the identifier from the "AYARLAR" preferences and wires
 * the views. onStart selects the first tab, starts IstekleriYukle and adds a banner ad.
 * IstekleriYukle fills the shared istekler field on a worker thread and signals listeGeldi, which
 * swaps the placeholder row for an IstekAdapter on the UI thread. The isteklerimAcik flag keeps a
 * late result from replacing the second tab's contents.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DuaKardesligiActivity extends Activity 
{
	/**
	 * Message code that the loader thread sends to listeGeldi once istekler has been filled.
	 */
	private static final int  HANDLER_ISTEK_LISTESI_GELDI=1;
	private static final int  HANDLER_GOREVSEC_LISTESI_GELDI=2;
	private static final int  HANDLER_ISTEKLERIM_LISTESI_GELDI=3;
	/**
	 * Written by the worker thread in IstekleriYukle and read by listeGeldi on the UI thread.
	 */
	private ArrayList<DuaIstegi> istekler=new ArrayList<DuaIstegi>();
	private ArrayList<DuaIstegi> isteklerim=new ArrayList<DuaIstegi>();
	private ListView lv;
	/**
	 * Identifier sent to DKHelper when loading. It uses the empty default from kontrol until the
	 * dialog saves one.
	 */
	private String kisiId;
	private DKHelper dh;
	private Dialog gorevdialog;
	private Dialog tipdialog;
	private String secilenId,secilenTip,secilenSifre;
	private ParseUtil pu=new ParseUtil();
	private Button btnDBekleyenler,btnYeni,btnIsteklerim;
	private int[] gorevlst;
	private EditText et;
	private int ox,idt;
	/**
	 * True while the second tab is selected, so listeGeldi leaves that tab's list alone.
	 */
	private boolean isteklerimAcik;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		dh = new DKHelper();
		// Must run before onStart, which uses the buttons and list view that kontrol looks up.
		kontrol();
	}

	private void kontrol() {
			SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);
			String mail = settings.getString("hatimidentifier", "");
			kisiId = mail;
			setContentView(R.layout.duakardesligi);
			TextView tv=(TextView)findViewById(R.id.txtNedir);
			tv.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dialogAc();
					
				}
				
			});
			lv = (ListView) findViewById(R.id.duaListView);
			btnDBekleyenler = (Button) findViewById(R.id.btnDBekleyenler);
			btnIsteklerim = (Button) findViewById(R.id.btnIsteklerim);
			btnDBekleyenler.setOnClickListener(myTabListener);
			btnIsteklerim.setOnClickListener(myTabListener);
	}

	/**
	 * The identifier is saved and the dialog closed only when checkemail accepts the text.
	 * Otherwise a toast is shown and the dialog stays open for another try.
	 */
	private void dialogAc() {
		final Dialog dialog= new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.hatimonaydialog);
		dialog.setCancelable(true);
		Button btn=(Button)dialog.findViewById(R.id.button1);
		TextView t=(TextView)dialog.findViewById(R.id.textView1);
		 t.setText(getString(R.string.hatimpaylasiminedir));
		 et=(EditText)dialog.findViewById(R.id.editText1);
		 et.setText(kisiId); 
		btn.setText(getString(R.string.tamam));
		btn.setOnClickListener(new OnClickListener(){
		

			@Override
			public void onClick(View v) {
				
				String mail =et.getEditableText().toString();
				if(checkemail(mail))
				{
					SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("hatimidentifier", mail);
					kisiId=mail;
					// commit writes synchronously, so a later kontrol reads the new value.
					editor.commit();
					dialog.dismiss();
				}else{
					Toast.makeText(DuaKardesligiActivity.this, getString(R.string.gecerlimailgir), Toast.LENGTH_LONG).show();
				}
				
			}
			
		});
		dialog.show();	
	}

	  public boolean checkemail(String email){ 
		    
          Pattern pattern = java.util.regex.Pattern.compile(".+@.+\\.[a-z]+"); 
           Matcher matcher = pattern.matcher(email); 
           return matcher.matches(); 
  } 

	
	

	@Override
	public void onStart() {
		super.onStart();
		// Each time the activity becomes visible, the first tab is reselected and its list
		// reloaded.
		btnIsteklerim.setBackgroundResource(R.drawable.passivebutton);
		btnDBekleyenler.setBackgroundResource(R.drawable.activebutton);
		IstekleriYukle();
		String admobid=getString(R.string.admobid);
		// Ad setup is skipped when the ad unit id resource is empty.
		if (!admobid.equals(""))
		{
			final AdView mAdView=new AdView(this);
			mAdView.setAdSize(AdSize.SMART_BANNER);
		    mAdView.setAdUnitId(admobid);
		    AdRequest.Builder adRequestBuilder=new AdRequest.Builder();

		    mAdView.setAdListener(new AdListener() {
				@Override
			    public void onAdLoaded() {
			        // Code to be executed when an ad finishes loading.
			    	LinearLayout reklam=(LinearLayout) findViewById(R.id.anaReklamLayout);
			    	// The ad view is placed only after an ad loads, replacing whatever the ad
			    	// layout held before.
			    	reklam.removeAllViews();
			    	reklam.addView(mAdView);
					
			    }
                });
			mAdView.loadAd(adRequestBuilder.build());
			
		}
	}

	/**
	 * Shared by both tab buttons, which tell each other apart by view id.
	 */
	private OnClickListener myTabListener= new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnDBekleyenler:
				btnDBekleyenler.setBackgroundResource(R.drawable.activebutton);
				btnIsteklerim.setBackgroundResource(R.drawable.passivebutton);
				IstekleriYukle();
				break;
			case R.id.btnIsteklerim:
				btnIsteklerim.setBackgroundResource(R.drawable.activebutton);
				btnDBekleyenler.setBackgroundResource(R.drawable.passivebutton);
				// Set before the adapter swap so that a first-tab load still running is not shown
				// on this tab.
				isteklerimAcik=true;
				final ArrayList<String> wait=new ArrayList<String>();
				wait.add(new String("wait"));
				// Puts a one-item WaitAdapter in place, so the list shows a single placeholder
				// row.
				lv.setAdapter(new WaitAdapter(DuaKardesligiActivity.this,R.layout.duakardesligi_cell  , wait));
				break;
			}
		}
		
	};
	
	/**
	 * Shows the placeholder row, marks the first tab as active and starts a background fetch.
	 */
	private void IstekleriYukle() {
		final ArrayList<String> wait=new ArrayList<String>();
		wait.add(new String("wait"));
		lv.setAdapter(new WaitAdapter(DuaKardesligiActivity.this,R.layout.listview_wait_cell  , wait));
		isteklerimAcik=false;
		// A fresh list means the handler never sees the previous load's items while this load
		// runs.
		istekler=new ArrayList<DuaIstegi>();
		// Load the pending requests off the UI thread
		new Thread()
		{
			@Override
			public void run()
			{
				
				istekler=dh.bekleyenlerListesi(kisiId);
				// The worker thread only signals here; the adapter is set inside listeGeldi
				// because views may be touched only on the main thread.
				listeGeldi.sendEmptyMessage(HANDLER_ISTEK_LISTESI_GELDI);
			}
		}.start();

	}

	/**
	 * Binds each request to a duakardesligi_cell row, in one of two layouts chosen by the request
	 * id.
	 */
	private class IstekAdapter extends ArrayAdapter<DuaIstegi> {

		private ArrayList<DuaIstegi> items;
		

		public IstekAdapter(Context context, int textViewResourceId,
				ArrayList<DuaIstegi> items) {
			super(context, textViewResourceId, items);
			this.items = items;

		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled single-text row has lost the request's fields and is inflated anew.
			if (v == null || v.findViewById(R.id.aciklamaView2) == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.duakardesligi_cell, null);
			}
			DuaIstegi o = items.get(position);
			try {
				
					if (o != null) {
						TextView aciklama = (TextView) v.findViewById(R.id.aciklamaView2);
						TextView istemTarihi = (TextView) v.findViewById(R.id.textView5);
						TextView view = (TextView) v.findViewById(R.id.textView6);
						TextView oran = (TextView) v.findViewById(R.id.oranView1);
						
						// Ids 1 and 3 become a header row: the description in bold HTML in place
						// of the row's normal children, with only the achieved count shown. Other
						// items show description, date and achieved over target, for example 5 and
						// 40 giving "5/ 40".
						if(o.getId()==1||o.getId()==3){
							LinearLayout l1=(LinearLayout)v.findViewById(R.id.linearLayout1);
							// Clearing this layout changes the row's structure, which is why the
							// reuse check above inflates a new row when one is missing.
							l1.removeAllViews();
							TextView tv=new TextView(v.getContext());
							LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tv.setLayoutParams(lprms);
							tv.setTextColor(Color.BLACK);
							tv.setPadding(3, 5, 3, 5);
							CharSequence sStyled = Html.fromHtml("<font size=3><b>"+o.getAciklama()+"</b>");
							tv.setText(sStyled);
							oran.setText(""+o.getGerceklesendua());
							l1.addView(tv);
							
						}else{
						aciklama.setText("" + o.getAciklama());
						istemTarihi.setText("" + pu.parseHatimDateToString(o.getKayitTarihi()));
						oran.setText(o.getGerceklesendua()+"/ "+o.getHedefdua());
						}
						

					}
					convertView = v;
			
			} catch (Exception e) {

			}
			// convertView was set to v above, so the filled row is returned.
			return convertView;
		}
	}

	/**
	 * Bottom menu handler. The home item just finishes this activity, while each other item starts
	 * its activity and then finishes this one.
	 */
	public void onClick(View v)
	{
		Intent intent;
		if (v.getId()==R.id.mnAnaSayfaL)
			finish(); 
		else if (v.getId()==R.id.mnKibleL)
		{
			intent = new Intent(this, Compass.class);
			startActivity(intent);
			finish();
		}
		else if (v.getId()==R.id.mnKutuphane)
		{
			intent = new Intent(this, KutuphaneActivity.class);
			startActivity(intent);
			finish();
		}
		else if (v.getId()==R.id.mnKazalar)
		{
			intent = new Intent(this, KazalarActivity.class);
			startActivity(intent);
			finish();
		}
		else if (v.getId()==R.id.mnFazlasi)
		{
			intent = new Intent(this, FazlasiActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	public void adWhirlGeneric() {
		
	}

	
	/**
	 * Built on the UI thread as a field, so handleMessage runs on the main thread even when the
	 * message comes from the loader thread.
	 */
	private Handler listeGeldi = new Handler() {
		
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_ISTEK_LISTESI_GELDI:
				// A null list leaves the wait row on screen; a list that comes after the my-requests tab
				// was opened is not shown there.
				if(istekler!=null && !isteklerimAcik){			
					lv.setAdapter(new IstekAdapter(DuaKardesligiActivity.this, R.layout.duakardesligi_cell, istekler));
				}
					break;
			
			}
		}
	};
	
	
	/**
	 * Each row inflates listview_wait_cell, whatever layout id is passed in, and the item text is
	 * never bound.
	 */
	private class WaitAdapter extends ArrayAdapter<String> {

		private ArrayList<String> item;
		

		public WaitAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			item=items;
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
}
