/*
 * Lets a user browse shared Qur'an and Cevşen reading circles, claim portions of them and manage
 * the portions already claimed. Every HatimHelper call runs on a plain Thread or an AsyncTask,
 * which stores its result in a field and then posts a message. Handlers running on the main thread
 * turn those fields into list adapters, so all view work stays on the UI thread. The selection
 * flow goes from a list row, through an optional password check and a portion-type dialog, to a
 * portion list whose taps start a claim. It shares its state through fields such as isCevsen,
 * secilenId, secilenSifre and secilenTip. The "Görevlerim" tab reloads the user's claimed portions
 * now and then every 20 minutes until another tab, onStart or onDestroy cancels the loop.
 */
package com.draverio.ezanvaktiold.hatim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.Compass;
import com.draverio.ezanvaktiold.FazlasiActivity;
import com.draverio.ezanvaktiold.HtmlKitapOkuyanActivity;
import com.draverio.ezanvaktiold.KazalarActivity;
import com.draverio.ezanvaktiold.KuranOkuyanActivity;
import com.draverio.ezanvaktiold.KutuphaneActivity;
import com.draverio.ezanvaktiold.ParseUtil;
import com.draverio.ezanvaktiold.R;
import com.draverio.ezanvaktiold.hatim.HatimHelper.Hatim;
import com.draverio.ezanvaktiold.hatim.HatimHelper.HatimGorevi;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds three tab buttons over one ListView (lv) and a separate ListView (lv1) inside the
 * portion-selection dialog; which list lv shows depends on the last tab or refresh that finished.
 */
public class HatimActivity extends Activity {
	/**
	 * What codes for listeGeldi; each one names the list a worker thread has just finished
	 * filling.
	 */
	private static final int HANDLER_HATIM_LISTESI_GELDI=1;
	private static final int HANDLER_GOREVSEC_LISTESI_GELDI=2;
	private static final int HANDLER_GOREVLERIM_LISTESI_GELDI = 3;
	/**
	 * Filled by a worker thread and then read on the main thread after
	 * HANDLER_HATIM_LISTESI_GELDI; it is replaced rather than changed in place, and row buttons
	 * look entries up by list position.
	 */
	private ArrayList<Hatim> hatimler = new ArrayList<HatimHelper.Hatim>();
	/**
	 * The user's claimed portions, shown by GorevAdapter on the Görevlerim tab; replaced on every
	 * refresh.
	 */
	private ArrayList<HatimHelper.HatimGorevi> gorevler = new ArrayList<HatimHelper.HatimGorevi>();
	/**
	 * Rows of the portion-selection dialog; each item's alindi value moves 0 → 1 on tap, then to 2
	 * or 3 when the claim returns, and rows are found by position.
	 */
	private ArrayList<HatimGorevItem> gorevs = new ArrayList<HatimGorevItem>();
	
	private ListView lv,lv1;
	private Button btnHatim,btnGorev,btnYeni,btnCevsen;
	
	private HatimHelper hh = new HatimHelper();
	private ParseUtil pu = new ParseUtil();
	/**
	 * kisiId is loaded from the "hatimidentifier" preference; the secilen* fields describe the
	 * circle, password and portion type picked in the current selection flow and are read later by
	 * GorevAlAsyn.
	 */
	private String kisiId,sifre,secilenId,secilenSifre,secilenTip;
	private EditText et;
	
	/**
	 * Raw portion ids returned by hatimDurumu for the circle and type being chosen.
	 */
	private int[] gorevlst ;
	/**
	 * Result of the last start call, written in BaslatAsyn.doInBackground and read in yeniHandler
	 * case 3 after onPostExecute.
	 */
	private int donen;
	/**
	 * True while the Cevşen tab is active; it picks the start call, the list loader, and whether
	 * the type dialog is skipped in favour of the fixed type "Bab".
	 */
	private boolean isCevsen=false;
	
	/**
	 * The start dialog; yeniHandler finds the start button in it again, so it must still be the
	 * dialog that launched BaslatAsyn.
	 */
	private Dialog dialog;
	private HatimGorevSecAdapter myAdapter;
	private Dialog tipdialog,gorevdialog;
	PublisherAdView pAdview;

	/**
	 * Runs on the main thread, so the worker threads only assign fields and send a code here; a
	 * new adapter is built from the field as it stands when the message arrives.
	 */
	private Handler listeGeldi = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_HATIM_LISTESI_GELDI:
				if(hatimler !=null){
					lv.setAdapter(new HatimAdapter(HatimActivity.this, R.layout.hatim_listesi_item, hatimler));
				}
				break;
			case HANDLER_GOREVSEC_LISTESI_GELDI:
				// Item clicks are attached only once the real portion list is bound, so the wait
				// placeholder row cannot be tapped into a claim.
				myAdapter = new HatimGorevSecAdapter(HatimActivity.this, R.layout.hatim_gorev_sec_cell, gorevs);
				lv1.setAdapter(myAdapter);
				lv1.setOnItemClickListener(myItemClickListener);
				break;
			case HANDLER_GOREVLERIM_LISTESI_GELDI:
				if(gorevler !=null){
					lv.setAdapter(new GorevAdapter(HatimActivity.this, R.layout.hatim_gorev_cell, gorevler));
					// Task rows act through their own buttons, so whole-row clicks are removed.
					lv.setOnItemClickListener(null);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// kontrol calls setContentView, so it has to run before the ad container lookup below.
		kontrol();

		String admobid =getString(R.string.publisherid);
		// An ad view is built only when the publisher id resource holds text; it replaces whatever
		// the ad container already holds and gets its lifecycle calls from onPause, onResume and
		// onDestroy.
		if(!admobid.equals("")){
			pAdview =new PublisherAdView(this);
			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);
		    PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		    
			LinearLayout reklam = (LinearLayout) findViewById(R.id.anaReklamLayout);
			reklam.removeAllViews();
			reklam.addView(pAdview);
			pAdview.loadAd(adRequestBuilder.build());
		}
	}

	private void kontrol(){
		// The identifier saved by dialogAc; while it is unset the default fails checkemail, so
		// myButtonListener asks for it before any claim.
		SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);
		String mail = settings.getString("hatimidentifier", "");
		this.kisiId=mail;
		setContentView(R.layout.hatim);
		TextView tv = (TextView) findViewById(R.id.txtNedir);
		tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					dialogAc();
				}
		});
		lv = (ListView) findViewById(R.id.hatimListView);
		
		btnHatim = (Button) findViewById(R.id.btnHatimler);
		btnGorev = (Button) findViewById(R.id.btnGorevlerim);
		btnCevsen = (Button) findViewById(R.id.btnCevsen);
	
		btnGorev.setOnClickListener(myTabListener);
		btnHatim.setOnClickListener(myTabListener);
		btnCevsen.setOnClickListener(myTabListener);
		
		btnYeni = (Button) findViewById(R.id.btnYeniHatim);
		btnYeni.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yeniHatimBaslat();
				
			}
		});
		
		
	}
	/**
	 * Builds the start dialog for a new circle. The password section stays hidden until the toggle
	 * is on. The start button disables itself and runs BaslatAsyn, and the result comes back
	 * through yeniHandler case 3, which either dismisses this dialog or enables the button again.
	 */
	private void yeniHatimBaslat(){
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		dialog.setContentView(R.layout.hatim_baslat_dialog);
		dialog.setCancelable(true);
		
		TextView baslik = (TextView) dialog.findViewById(R.id.textBaslik);
		// The same isCevsen flag later makes BaslatAsyn call cevsenBaslat instead of hatimBaslat.
		if(isCevsen){
			baslik.setText("Cevşen Hatimi Başlat");
		}
		else{
			baslik.setText("Kur'an Hatimi Başlat");
		}
		final LinearLayout sifreLayout = (LinearLayout) dialog.findViewById(R.id.sifreLayout);
		sifreLayout.setVisibility(View.GONE);
		final Button btnBaslat = (Button) dialog.findViewById(R.id.btnBaslat);
		final ToggleButton tb = (ToggleButton) dialog.findViewById(R.id.toggleButton1);
		tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
					sifreLayout.setVisibility(View.VISIBLE);
				else
					sifreLayout.setVisibility(View.GONE);
				
			}
		});
		btnBaslat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // The button is disabled and shows the wait text to block a second submit; it is
				 // enabled again here on a short password, or in yeniHandler when the start fails.
				 if(v !=null){
		        	Button b = (Button) v;
		        	b.setEnabled(false);
		        	b.setText(R.string.bekle);
		        	b.invalidate();
		        	EditText et = (EditText) dialog.findViewById(R.id.editText1);
		        	
		        	if(tb.isChecked()){
		        		// length() > 3 needs at least four characters: "abc" is rejected and
		        		// "abcd" is accepted. This matches the length < 4 test that treats a
		        		// circle's getOturum value as having no password.
		        		if(et.getText().length()>3){
		        			sifre =et.getText().toString();
		        			BaslatAsyn bas = new  BaslatAsyn();
		        			bas.execute("");
		        		}
	        			else{
	        				Toast.makeText(HatimActivity.this, "Şifre en az 4 hane olmalıdır!", Toast.LENGTH_LONG).show();
	        				b.setEnabled(true);
	        	        	b.setText("Başlat");
	        	        	b.invalidate();
	        	        	}
		        	}
		        	else
		        	{
		        		// With the toggle off, the start call gets an empty password.
		        		sifre="";
		        		BaslatAsyn bas = new  BaslatAsyn();
	        			bas.execute("");
		        	}
		        }
			}
		});
		dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Asks for the user identifier, prefilled with the current kisiId. Only input that passes
	 * checkemail is stored under "hatimidentifier" and copied into kisiId. Invalid input shows a
	 * toast and leaves the dialog open.
	 */
	private void dialogAc(){
		Dialog dialog = new Dialog(HatimActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.hatimonaydialog);
		final Dialog dl = dialog;
		
		dialog.setCancelable(true);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		TextView t = (TextView) dialog.findViewById(R.id.textView1);
		t.setText(getString(R.string.hatimpaylasiminedir));
		
		et = (EditText) dialog.findViewById(R.id.editText1);
		et.setText(kisiId);
		btn.setText(getString(R.string.tamam));
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mail =et.getEditableText().toString();
				if(checkemail(mail)){
					SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("hatimidentifier", mail);
					kisiId=mail;
					editor.commit();
					dl.dismiss();
				}
				else{
					Toast.makeText(HatimActivity.this, getString(R.string.gecerlimailgir), Toast.LENGTH_LONG).show();
				}
				
			}
		});
		dialog.show();
}
	
	public boolean checkemail(String email)
	{
		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * Every time the activity becomes visible it returns to the Hatimler tab, stops any pending
	 * Görevlerim refresh, clears isCevsen and reloads the circle list.
	 */
	@Override
	public void onStart(){
		super.onStart();
		gorevRefreshHandler.removeMessages(1);
		btnGorev.setBackgroundResource(R.drawable.passivebutton);
		btnHatim.setBackgroundResource(R.drawable.activebutton);
		btnCevsen.setBackgroundResource(R.drawable.passivebutton);
		btnYeni.setVisibility(View.VISIBLE);
		isCevsen=false;
		HatimleriYukle();
	}
	/**
	 * Shows a single wait row, fetches the Qur'an circle list on a new thread, and lets listeGeldi
	 * bind it to lv through HatimAdapter.
	 */
	private void HatimleriYukle(){
		ArrayList<String> wait = new ArrayList<String>();
		wait.add(new String("wait"));
		lv.setAdapter(new WaitAdapter(this, R.layout.listview_wait_cell, wait));
		hatimler = new ArrayList<HatimHelper.Hatim>();
		new Thread() {
			  @Override
			  public void run() {
				  hatimler =hh.hatimlerListesi();
				  listeGeldi.sendEmptyMessage(HANDLER_HATIM_LISTESI_GELDI);
			  }
			}.start(); 

	}
	/**
	 * Same as HatimleriYukle but fetches the Cevşen list; it uses the same message code, so both
	 * lists are drawn by HatimAdapter.
	 */
	private void CevsenleriYukle(){
			ArrayList<String> wait = new ArrayList<String>();
			wait.add(new String("wait"));
			lv.setAdapter(new WaitAdapter(this, R.layout.listview_wait_cell, wait));
			hatimler = new ArrayList<HatimHelper.Hatim>();
			new Thread() {
				  @Override
				  public void run() {
					  hatimler =hh.cevsenlerListesi();
					  listeGeldi.sendEmptyMessage(HANDLER_HATIM_LISTESI_GELDI);
				  }
				}.start(); 

		}

	
	/**
	 * Row-button handler set by HatimAdapter, whose tag is the row position. Without a valid
	 * identifier it opens dialogAc instead. A getOturum value shorter than four characters means
	 * no password is needed: Cevşen goes straight to portion type "Bab", and Qur'an circles go to
	 * the type dialog. Longer values go through sifreSor first.
	 */
	private OnClickListener myButtonListener = new OnClickListener() {
		
		public void onClick(View v) {
			if(!checkemail(kisiId)){
				dialogAc();
				Toast.makeText(HatimActivity.this, getString(R.string.mailyok), Toast.LENGTH_LONG).show();
			}
			else{
				try {
					int p = Integer.parseInt(v.getTag().toString());
					Hatim o = hatimler.get(p);
					secilenId=o.getId();
					// Cleared so that a password from an earlier circle is not passed on; sifreSor
					// fills it from the user's input.
					secilenSifre=null;
					if(o.getOturum().length()<4){
						if(isCevsen)
							gorevSecDialog("Bab");
						else
							tipDialogAc();
					}
					else{
						sifreSor(p);
					}
				} catch (Exception e) {
				}
			}
		}
	};
	/**
	 * Builds a password dialog in code and compares the typed text with the row's getOturum value
	 * on the device. On a match it continues exactly like the no-password path, and secilenSifre
	 * is then passed to hatimGorevAl.
	 */
	private void sifreSor(int p){
		Dialog dialog = new Dialog(this);
		dialog.setTitle("Şifre");
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	LinearLayout ll = new LinearLayout(getApplicationContext());
    	ll.setOrientation(LinearLayout.VERTICAL);
    	
    	// The layout width is capped at 320 px: a 240 px wide screen uses 240, and a 480 px screen
    	// uses 320.
    	if(dm.widthPixels<321)
    		ll.setLayoutParams(new LayoutParams(dm.widthPixels,LayoutParams.WRAP_CONTENT));
    	else
    		ll.setLayoutParams(new LayoutParams(320,LayoutParams.WRAP_CONTENT));
    	TextView tv = new TextView(this);
    	tv.setGravity(Gravity.CENTER_HORIZONTAL);
    	tv.setText(" Bu hatim özel bir grup hatimidir. Bu hatime katılabilmek için şifre girmeniz gerekmektedir.");
    	
    	if(dm.widthPixels<321)
    		tv.setWidth(dm.widthPixels);
    	else
    		tv.setWidth(320);
    	
    	tv.setPadding(4, 0, 4, 10);
    	ll.addView(tv);
    	
    	final EditText et= new EditText(this);
    	et.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	ll.addView(et);
    	LinearLayout ll2 = new LinearLayout(this);
    	ll2.setOrientation(LinearLayout.HORIZONTAL);
    	ll2.setGravity(Gravity.CENTER_HORIZONTAL);
    	ll2.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	Button b1 = new Button(this);
    	b1.setText(getString(R.string.vazgec));
    	  b1.setOnClickListener(new View.OnClickListener() {
    		  public void onClick(View v) {
    			  dialog.dismiss();
  			}
		});
    	ll2.addView(b1);
    	Button b2 = new Button(this);
    	final int pp = p;
    	b2.setText(getString(R.string.tamam));
    	b2.setOnClickListener(new View.OnClickListener() {
  			
  			public void onClick(View v) {
  				secilenSifre = et.getText().toString();
  				if(hatimler.get(pp).getOturum().equals(secilenSifre)){
  					dialog.dismiss();
  					if(isCevsen)
  						gorevSecDialog("Bab");
  					else
  						tipDialogAc();
  				}
  					else{
  						Toast.makeText(HatimActivity.this, "Sifre Hatalı", Toast.LENGTH_LONG).show();
  					}
  			}
  		});
    	ll2.addView(b2);
    	
    	ll.addView(ll2);
    	dialog.setContentView(ll);
		
    	
    	dialog.show();
		
	}
	
	/**
	 * Maps the tapped entry of the type dialog to the portion type string that gorevSecDialog
	 * stores in secilenTip and that hatimGorevAl later receives; an unknown id keeps "Cuz".
	 */
	private OnClickListener myTextListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			String tip="Cuz";
			switch (v.getId()) {
			case R.id.textCuz:
				tip = "Cuz";
				break;
			case R.id.textsure:
				tip = "Sure";
				break;
			case R.id.textsayfa:
				tip = "Sayfa";
				break;
			case R.id.textayet:
				tip = "Ayet";
				break;
			default:
				break;
			}
			tipdialog.dismiss();
			gorevSecDialog(tip);
		}
	};
	/**
	 * Bottom-menu handler: the main-page id just finishes, and every other known id opens its
	 * activity and finishes this one, so only one of these screens stays on the back stack.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mnAnaSayfaL:
			finish();
			break;
		case R.id.mnKibleL:
			Intent intent = new Intent(this, Compass.class);
			startActivity(intent);
			finish();
			break;
		case R.id.mnKutuphane:
			intent = new Intent(this, KutuphaneActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.mnKazalar:
			intent = new Intent(this, KazalarActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.mnFazlasi:
			intent = new Intent(this,FazlasiActivity.class);
			startActivity(intent);
			finish();
					break;
		default:
			break;
		}
		
	}
	/**
	 * The listeners are attached after show(); the content view was already set, so the
	 * findViewById lookups work.
	 */
	private void tipDialogAc(){
		tipdialog = new Dialog(this);
		tipdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipdialog.setContentView(R.layout.hatimtipdialog);
		tipdialog.setCanceledOnTouchOutside(true);
		tipdialog.setCancelable(true);
		tipdialog.show();
		
		tipdialog.findViewById(R.id.textCuz).setOnClickListener(myTextListener);
		tipdialog.findViewById(R.id.textsure).setOnClickListener(myTextListener);
		tipdialog.findViewById(R.id.textsayfa).setOnClickListener(myTextListener);
		tipdialog.findViewById(R.id.textayet).setOnClickListener(myTextListener);
		
	}
	public void gorevAl(int o, int id){
		new GorevAlThread(o,id).start();
	}
	int gorevIndex;
	private class GorevAlThread extends Thread{
		private int o;
		private int idx;
		public GorevAlThread(int o, int id) {
			this.o=o;
			gorevIndex=0;
			this.idx=id;
			
			
		}
		public void run() {
			if(hh.hatimGorevAl(secilenId, kisiId, secilenTip,idx, secilenSifre)){
				kontrolcu.sendEmptyMessage(0);
			}
			else{
				kontrolcu.sendEmptyMessage(1);
			}
			
		}

	}
	
	private Handler kontrolcu = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gorevs.get(gorevIndex).setAlindi(2);
				myAdapter.notifyDataSetChanged();	
				break;
			case 1:
				gorevs.get(gorevIndex).setAlindi(3);
				myAdapter.notifyDataSetChanged();	
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The row position comes from the tag HatimGorevSecAdapter put on the text view. Only rows
	 * with alindi <= 0 start a claim, so repeat taps while a claim is pending or done are ignored.
	 * The row is set to 1 (spinner) before the claim is posted.
	 */
	private OnItemClickListener myItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			TextView tv = (TextView) arg1.findViewById(R.id.htmcelltxtview);
			secilenSatir = Integer.parseInt(tv.getTag().toString());
			if(gorevs.get(secilenSatir).getAlindi()<=0){
				
				 gorevs.get(secilenSatir).setAlindi(1);
				secilenGorevId=gorevs.get(secilenSatir).getId();
				 myAdapter.notifyDataSetChanged();	
				 // arg1 carries the row position and arg2 the portion id; GorevAlAsyn receives
				 // them in that order.
				 gorevAlHandler.sendMessage(gorevAlHandler.obtainMessage(0, secilenSatir, secilenGorevId));
			}
		}
	};
	private int secilenGorevId;
	/**
	 * Starts the claim AsyncTask from the main thread with the row and portion id taken from the
	 * message.
	 */
	private Handler gorevAlHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			GorevAlAsyn a= new GorevAlAsyn();
			a.execute(msg.arg1, msg.arg2);
		}
	};
	private int secilenSatir;
	/**
	 * Saves the type in secilenTip, shows a wait row, and on a worker thread turns hatimDurumu ids
	 * into labelled gorevs items. "Tamam" switches to the Görevlerim tab and starts its refresh
	 * loop. "Vazgeç" goes back to the Cevşen list or to the type dialog.
	 */
	private void gorevSecDialog(final String tip){
		this.secilenTip=tip;
		final String tips = tip;
	    gorevdialog = new Dialog(this);
		gorevdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gorevdialog.setContentView(R.layout.hatim_gorev_secici_dialog);
		
		gorevdialog.show();
		Button tamam = (Button) gorevdialog.findViewById(R.id.button1);
		tamam.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				gorevdialog.dismiss();
				// Removing any pending refresh before sending a new one keeps only one refresh
				// loop scheduled.
				gorevRefreshHandler.removeMessages(1);
				btnGorev.setBackgroundResource(R.drawable.activebutton);
				btnCevsen.setBackgroundResource(R.drawable.passivebutton);
				btnHatim.setBackgroundResource(R.drawable.passivebutton);
				gorevRefreshHandler.sendEmptyMessage(1);
				
			}
		});
		Button vazgec =(Button) gorevdialog.findViewById(R.id.button2);
		vazgec.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				gorevdialog.dismiss();
				if(isCevsen){
					 btnGorev.setBackgroundResource(R.drawable.passivebutton);
					 btnCevsen.setBackgroundResource(R.drawable.activebutton);
					 btnHatim.setBackgroundResource(R.drawable.passivebutton);
					 CevsenleriYukle();
					 gorevRefreshHandler.removeMessages(1);
					 
				}
				else
				tipDialogAc();
				
				
			}
		});
		lv1 = (ListView) gorevdialog.findViewById(R.id.listView1);
		
		ArrayList<String> wait = new ArrayList<String>();
		wait.add(new String("wait"));
		lv1.setAdapter(new WaitAdapter(HatimActivity.this, R.layout.listview_wait_cell, wait));
		
		new Thread() {
			  @Override
			  public void run() {
				  gorevlst =hh.hatimDurumu(secilenId, null, tips);
				  gorevs = new ArrayList<HatimGorevItem>();
				  // A null result leaves gorevs empty, so the dialog shows an empty list.
				  for(int i=0;gorevlst!=null && i<gorevlst.length;i++){
					  HatimGorevItem item = new HatimGorevItem();
					  
					  // Surah ids count from 1 into the sureler array, so id 2 picks element 1.
					  if(tips.equals(new String("Sure")))
						  item.setName(getResources().getStringArray(R.array.sureler)[gorevlst[i]-1]+" "+getString(R.string.suresi));
					  else if(tips.equals(new String("Ayet")))
					 {
						  // The last three digits are the verse and the rest is the surah: 2255
						  // gives si=2 and ai=255, and 1007 gives si=1 and ai=7. The value needs
						  // at least four digits.
						  String s  = ""+gorevlst[i];
						  int si = Integer.parseInt(s.substring(0, s.length()-3));
						  int ai = Integer.parseInt(s.substring(s.length()-3, s.length()));
						  
						  item.setName(getResources().getStringArray(R.array.sureler)[si-1] + " " +ai+"."+getString(R.string.lblayet));
					 }
						  else
					  item.setName(tips+gorevlst[i]);
					  
					  item.setId(gorevlst[i]);
					  // Every row starts in the not-attempted state, which HatimGorevSecAdapter
					  // draws with no icon and no spinner.
					  item.setAlindi(0);
					  gorevs.add(item);
				  }
				  
				  // gorevs was replaced on this worker thread, so the adapter is only built once
				  // listeGeldi handles this message.
				  listeGeldi.sendEmptyMessage(HANDLER_GOREVSEC_LISTESI_GELDI);  
				 
			  }
			}.start(); 
	}
	
	/**
	 * Always opens the same bundled Cevşen HTML asset in the book reader, whichever section was
	 * claimed.
	 */
	private void cevsenAc(int id){
		Intent intent = new Intent(HatimActivity.this, HtmlKitapOkuyanActivity.class);
		intent.putExtra("path", "/android_asset/kitaplar/cevsen/" +
				 "cevsen.html");
		startActivity(intent);
		 
	}
	/**
	 * MOD 0 opens a whole surah; okuListener passes getDegeri()-1, so SURENO counts from 0.
	 */
	private void sureAc(int id){
		
		Intent intent = new Intent(this, KuranOkuyanActivity.class);
		intent.putExtra("MOD", 0); //sure
		intent.putExtra("SURENO", id);
		startActivity(intent);
	}
	
	/**
	 * Loads array resource "sayfa"+(id-1), so page 5 reads "sayfa4". Its entries go into the
	 * "tempayet" preferences as ayet0, ayet1, … with the count in "sayi", and the reader opens in
	 * MOD 1.
	 */
	private void sayfaAc(int id){
		
		String[] liste = getResources().getStringArray(getResources().getIdentifier("sayfa"+(id-1), "array", this.getPackageName()));
		
		SharedPreferences dosya = getSharedPreferences("tempayet",MODE_PRIVATE);
		SharedPreferences.Editor edit = dosya.edit();
		// Clearing first stops leftover entries from a longer earlier list from staying beyond the
		// new "sayi".
		edit.clear();
		int sayi =liste.length;
		edit.putInt("sayi", sayi);
		for(int s=0;s<sayi;s++){
			edit.putString("ayet"+s, liste[s]);
		}
		edit.commit();
		
		Intent intent = new Intent(this, KuranOkuyanActivity.class);
		intent.putExtra("MOD", 1); //sayfa
		intent.putExtra("SURENO", id-1);
		
		startActivity(intent);
		
	}
	
	/**
	 * Resource "cuz"+id lists page numbers, and each page p is expanded through "sayfa"+(p-1). All
	 * verse entries are joined under one running index, so pages with 7 and 5 entries give
	 * ayet0..ayet11 and sayi=12. The reader then opens in MOD 2.
	 */
	private void cuzAc(int id){
		
		int resId = getResources().getIdentifier("cuz"+id, "array", this.getPackageName());
		String[] sayfaListesi = getResources().getStringArray(resId);
		
	    SharedPreferences dosya = getSharedPreferences("tempayet",MODE_PRIVATE);
		SharedPreferences.Editor edit = dosya.edit();
		edit.clear();
		int ayetsayisi=0; 
		for(int i=0;i<sayfaListesi.length; i++){
			int sayfaid=getResources().getIdentifier("sayfa"+(Integer.parseInt(sayfaListesi[i])-1), "array", this.getPackageName());
			String[] ayetListesi = getResources().getStringArray(sayfaid);
			for(int s=0;s<ayetListesi.length;s++){
				edit.putString("ayet"+ayetsayisi, ayetListesi[s]);
				ayetsayisi++;
			}
		}
		edit.putInt("sayi", ayetsayisi);
		edit.commit();
		
		Intent intent = new Intent(this, KuranOkuyanActivity.class);
		intent.putExtra("MOD", 2); //cuz
		intent.putExtra("SURENO", id-1);
		
		startActivity(intent);
		
	}
	/**
	 * Writes one entry holding the combined surah and verse value with sayi=1 and opens the reader
	 * in MOD 3, with no SURENO extra.
	 */
	private void ayetAc(int id){
		//id= sureno+ayetno
		
		SharedPreferences dosya = getSharedPreferences("tempayet",MODE_PRIVATE);
		SharedPreferences.Editor edit = dosya.edit();
		edit.putString("ayet0", id+"");
		edit.putInt("sayi", 1);
		edit.commit();
		Intent intent = new Intent(this, KuranOkuyanActivity.class);
		intent.putExtra("MOD", 3); //ayet

		startActivity(intent);
		
	}
	
	
	/**
	 * Any message reloads the claimed-portion list: it shows a wait row and fetches getGorevlerim
	 * on a worker thread. It then reschedules itself as what=1 after 1000*60*20 = 1,200,000 ms (20
	 * minutes), so the loop runs until removeMessages(1) is called.
	 */
	private Handler gorevRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ArrayList<String> wait = new ArrayList<String>();
			wait.add(new String("wait"));
			lv.setAdapter(new WaitAdapter(HatimActivity.this, R.layout.listview_wait_cell, wait));
			
			gorevler = new ArrayList<HatimHelper.HatimGorevi>();
			new Thread() {
			  @Override
			  public void run() {
				  gorevler =hh.getGorevlerim(kisiId);
				  listeGeldi.sendEmptyMessage(HANDLER_GOREVLERIM_LISTESI_GELDI);
			  }
			}.start(); 
			gorevRefreshHandler.sendEmptyMessageDelayed(1, 1000*60*20);
		}
	};
	/**
	 * Every tab first stops the refresh loop, moves the highlight and clears secilenSifre.
	 * Hatimler and Cevşen set isCevsen, show the new-start button and load their list. Görevlerim
	 * hides that button, keeps isCevsen and starts the refresh loop at once.
	 */
	private OnClickListener myTabListener = new OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnHatimler:
				gorevRefreshHandler.removeMessages(1);
				btnGorev.setBackgroundResource(R.drawable.passivebutton);
				btnHatim.setBackgroundResource(R.drawable.activebutton);
				btnCevsen.setBackgroundResource(R.drawable.passivebutton);
				btnYeni.setVisibility(View.VISIBLE);
				isCevsen=false;
				secilenSifre=null;
				HatimleriYukle();
				break;
			case R.id.btnCevsen:
				gorevRefreshHandler.removeMessages(1);
				btnHatim.setBackgroundResource(R.drawable.passivebutton);
				btnCevsen.setBackgroundResource(R.drawable.activebutton);
				btnGorev.setBackgroundResource(R.drawable.passivebutton);
				btnYeni.setVisibility(View.VISIBLE);
				isCevsen=true;
				secilenSifre=null;
				CevsenleriYukle();
				break;
				
			case R.id.btnGorevlerim:
				gorevRefreshHandler.removeMessages(1);
				btnGorev.setBackgroundResource(R.drawable.activebutton);
				btnHatim.setBackgroundResource(R.drawable.passivebutton);
				btnCevsen.setBackgroundResource(R.drawable.passivebutton);
				btnYeni.setVisibility(View.GONE);
				secilenSifre=null;
				gorevRefreshHandler.sendEmptyMessage(1);
				break;


			default:
				break;
			}
			
		}
	};
	
	
	/**
	 * Binds one circle per row. Share and read ratios are fractions turned into whole percentages
	 * by truncation: 0.456 gives progress 45 and the text "%45". The row button's tag is its
	 * position for myButtonListener.
	 */
	private class HatimAdapter extends ArrayAdapter<Hatim> {

        private ArrayList<Hatim> items;

        public HatimAdapter(Context context, int textViewResourceId, ArrayList<Hatim> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row view is reused as it is, so each field below is set again for
                // every position.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.hatim_listesi_item, null);
                }
                Hatim o = items.get(position);
                if (o != null) {
                        TextView no = (TextView) v.findViewById(R.id.textView3);
                        TextView baslama = (TextView) v.findViewById(R.id.textView5);
                        TextView aciklama = (TextView) v.findViewById(R.id.textView1);
                        TextView paylasmayuzde = (TextView) v.findViewById(R.id.textView7);
                        TextView okunmayuzde = (TextView) v.findViewById(R.id.textView8);
                        ProgressBar paylasma = (ProgressBar) v.findViewById(R.id.progressBar1);
                        ProgressBar okunma = (ProgressBar) v.findViewById(R.id.progressBar2);
                        Button btn =(Button) v.findViewById(R.id.button1);
                        ImageView iv =(ImageView) v.findViewById(R.id.kilit);
                        if(no != null){
                        	no.setText(o.getNo()+".");
                        }
                        if(aciklama != null){
                              aciklama.setText(o.getAciklama());
                        }
                        if(baslama != null){
                            baslama.setText(pu.parseHatimDateToString(o.getBaslamaTarihi()));
                        }
                        if(paylasma != null){
                        	paylasma.setMax(100);
                        	paylasma.setProgress((int)(o.getPaylasilmaOrani()*100));
                        	paylasmayuzde.setText("%"+(int)(o.getPaylasilmaOrani()*100));
                        }
                        if(okunma != null){
                        	okunma.setMax(100);
                        	okunma.setProgress((int)(o.getOkunmaOrani()*100));
                        	okunmayuzde.setText("%"+(int)(o.getOkunmaOrani()*100));
                        }
                        if(btn != null){
                        	btn.setTag(position);
                        	btn.setOnClickListener(myButtonListener);
                        }
                        try {
                        	String s = hatimler.get(position).getOturum();
                        	// A lock icon is shown for getOturum values of four or more
                        	// characters, the same test myButtonListener uses to ask for a
                        	// password.
                        	if(s.length()<4){ iv.setVisibility(View.GONE);}
                        	else { iv.setVisibility(View.VISIBLE); }
						} catch (Exception e) {
						}
                      
                        
                }
                return v;
        }
	}
	/**
	 * params[0] is the row and params[1] the portion id. The claim uses secilenId, kisiId,
	 * secilenTip and secilenSifre as they stand when doInBackground runs. onPostExecute runs on
	 * the main thread and sends yeniHandler what 0 on success or 1 on failure, with the row in
	 * arg1.
	 */
	private class GorevAlAsyn extends AsyncTask<Integer, Void, String> {
		boolean isOkey=false;
		int satir;
		@Override
		protected String doInBackground(Integer... params) {
			satir=params[0];
			isOkey = hh.hatimGorevAl(secilenId, kisiId, secilenTip,params[1], secilenSifre);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		
			if(isOkey)
				yeniHandler.sendMessage(yeniHandler.obtainMessage(0, satir, 0));
			else
				yeniHandler.sendMessage(yeniHandler.obtainMessage(1, satir, 0));
		}
	
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	
	}

	/**
	 * Starts a Cevşen or Qur'an circle depending on isCevsen and stores the returned number in
	 * donen; onPostExecute then sends yeniHandler code 3 to report it.
	 */
	private class BaslatAsyn extends AsyncTask<String, Void, String> {
		

		@Override
		protected String doInBackground(String... params) {
			if(isCevsen)
				donen = hh.cevsenBaslat(kisiId, sifre);
			else
			 donen = hh.hatimBaslat(kisiId,sifre);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		
			yeniHandler.sendEmptyMessage(3);
		}
	
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	
	}

	/**
	 * Cases 0 and 1 set the claimed row to 2 (tick) or 3 (error icon) and redraw the portion list.
	 * Case 3 reads donen: a negative value means the maximum was reached, zero is a start error,
	 * and both enable the button again. A positive value such as 7 shows "7 Numaralı Hatim
	 * Başladı!" and closes the start dialog.
	 */
	private Handler yeniHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			Button btnBaslat;	
			
			switch (msg.what) {
			case 0:
				gorevs.get(msg.arg1).setAlindi(2);
				myAdapter.notifyDataSetChanged();	
				break;
			case 1:
				gorevs.get(msg.arg1).setAlindi(3);
				myAdapter.notifyDataSetChanged();
				break;	
			case 3:
				btnBaslat = (Button) dialog.findViewById(R.id.btnBaslat);
            	
        		if(donen<0){
            		Toast.makeText(HatimActivity.this, "Maksimum hatim sayısına ulaşıldığı için başlatılamadı", Toast.LENGTH_LONG).show();
                	btnBaslat.setText("Başlat");
            		btnBaslat.setEnabled(true);
            		break;
            	}
        		if(donen==0){
            		Toast.makeText(HatimActivity.this, "Hatim Baslatma Hatası", Toast.LENGTH_LONG).show();
                	btnBaslat.setText("Başlat");
            		btnBaslat.setEnabled(true);
            		break;
            	}
        		Toast.makeText(HatimActivity.this, donen+" Numaralı Hatim Başladı!", Toast.LENGTH_LONG).show();
        		dialog.dismiss();
        		break;
			default:
				break;
			}
			
		}
	};
	/**
	 * On success it refreshes the claimed-portion list, which also reschedules the 20-minute loop;
	 * on failure it only shows a toast, and the list keeps its current rows.
	 */
	private Handler okuduokumadiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0://başarılı
				gorevRefreshHandler.sendEmptyMessage(1);
				break;
			case 1:
				Toast.makeText(HatimActivity.this, "Web Service Error.. Try Later...", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Marks a claimed portion as read, using the task's circle id, type and value together with
	 * kisiId.
	 */
	private class OkudumAsyn extends AsyncTask<HatimGorevi, Void, String> {
		boolean isOkey=false;
		@Override
		protected String doInBackground(HatimGorevi... params) {
			HatimGorevi g=params[0];
			
			isOkey = hh.hatimOkundu(g.getHatimId(), kisiId, g.getTuru(),g.getDegeri());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
	    	if(isOkey)	
	    		okuduokumadiHandler.sendEmptyMessage(0);
	    	else
	    		okuduokumadiHandler.sendEmptyMessage(1);
			
		}
	
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	
	}
	/**
	 * Cancels a claimed portion with the same arguments that OkudumAsyn uses.
	 */
	private class OkumadimAsyn extends AsyncTask<HatimGorevi, Void, String> {
		boolean isOkey=false;
		@Override
		protected String doInBackground(HatimGorevi... params) {
			HatimGorevi g=params[0];
			isOkey = hh.hatimIptal(g.getHatimId(), kisiId, g.getTuru(),g.getDegeri());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(isOkey)
				okuduokumadiHandler.sendEmptyMessage(0);
			else
				okuduokumadiHandler.sendEmptyMessage(1);
		}
	
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	
	}


	
	/**
	 * The text view's tag holds the row position for myItemClickListener. The alindi value picks
	 * the look of the row: 1 shows a spinner, 2 a checked box, 3 an error icon, and anything else
	 * shows nothing.
	 */
	private class HatimGorevSecAdapter extends ArrayAdapter<HatimGorevItem> {

        private ArrayList<HatimGorevItem> items;

        public HatimGorevSecAdapter(Context context, int textViewResourceId, ArrayList<HatimGorevItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.hatim_gorev_sec_cell, null);
                }
                HatimGorevItem o = items.get(position);
                if (o != null) {
                        TextView no = (TextView) v.findViewById(R.id.htmcelltxtview);
                        
                        if(no != null){
                        	no.setText(o.getName());
                        	no.setTag(position);
                        }
                        
                        ImageView iv = (ImageView) v.findViewById(R.id.htmimageview);
                        
                        ProgressBar prg = (ProgressBar) v.findViewById(R.id.progressBar1);
                        
                        
                        if(o.getAlindi()==1){//prg
                        	iv.setVisibility(View.GONE);
                        	prg.setVisibility(View.VISIBLE);
                        }
                        else if(o.getAlindi()==2){//alındı
                        	prg.setVisibility(View.GONE);
                        	iv.setVisibility(View.VISIBLE);
                        	iv.setImageResource(android.R.drawable.checkbox_on_background);
                        }
                        else if(o.getAlindi()==3){//hata
                        	prg.setVisibility(View.GONE);
                        	iv.setVisibility(View.VISIBLE);
                        	iv.setImageResource(android.R.drawable.stat_notify_error);
                        }
                        else //almadı
                        {
                        	iv.setVisibility(View.GONE);
                        	prg.setVisibility(View.GONE);
                        }
                }
                return v;
        }
}
	/**
	 * Binds one claimed portion per row. Type "Bab" is labelled as a Cevşen circle, and Ayet
	 * values are split into surah and verse as in gorevSecDialog. All three buttons carry the
	 * HatimGorevi itself as their tag.
	 */
	private class GorevAdapter extends ArrayAdapter<HatimGorevi> {

        private ArrayList<HatimGorevi> items;

        public GorevAdapter(Context context, int textViewResourceId, ArrayList<HatimGorevi> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.hatim_gorev_cell, null);
                }
                HatimGorevi o = items.get(position);
                if (o != null) {
                        TextView hatim = (TextView) v.findViewById(R.id.textView2);
                        TextView gorev = (TextView) v.findViewById(R.id.textView1);
                        TextView bitis = (TextView) v.findViewById(R.id.textView3);
                        Button okudum =(Button) v.findViewById(R.id.button2);
                        Button okumadim =(Button) v.findViewById(R.id.button3);
                        Button oku =(Button) v.findViewById(R.id.button1);
                       
                        
                        if(hatim != null){
                        	if(o.getTuru().equals("Bab"))
                        		hatim.setText(o.getNo()+". Cevşen Hatimi");
                        	else
                        		hatim.setText(o.getNo()+". Hatim");
                        }
                        if(gorev != null){
                        	if(o.getTuru().equals(new String("Sure")))
                                gorev.setText(getResources().getStringArray(R.array.sureler)[o.getDegeri()-1]+" "+getString(R.string.suresi));
                    		
                        	else if(o.getTuru().equals(new String("Ayet"))){
	                        	 String s  = ""+o.getDegeri();
	    						  int si = Integer.parseInt(s.substring(0, s.length()-3));
	    						  int ai = Integer.parseInt(s.substring(s.length()-3, s.length()));
	                        		gorev.setText(getResources().getStringArray(R.array.sureler)[si-1] + " " +ai+"."+getString(R.string.lblayet));
                        	}
                        	else
                        	gorev.setText(o.getDegeri()+". "+o.getTuru());
                        }
                        if(bitis != null){
                        	bitis.setText("Geçerlilik Zamanı:"+pu.parseHatimDateToString(o.getAlimTarihi()));
                        }
                        if(oku != null){
                        	oku.setTag(o);
                        	oku.setOnClickListener(okuListener);
                        }
                        if(okumadim != null){
                        	okumadim.setTag(o);
                        	okumadim.setOnClickListener(okunmadiListener);
                        }
                        if(okudum != null){
                        	okudum.setTag(o);
                        	okudum.setOnClickListener(okunduListener);
                        }

                }
                return v;
        }
	}

	/**
	 * Opens the reader that fits the task type; only Sure converts its value to a 0-based surah
	 * number, while the other types pass getDegeri() unchanged.
	 */
	private OnClickListener okuListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v !=null){
				HatimGorevi g = (HatimGorevi) v.getTag();
				if(g!=null){
					if(g.getTuru().equals(new String("Sure")))
						sureAc(g.getDegeri()-1);
					else  if(g.getTuru().equals(new String("Cuz")))
						cuzAc(g.getDegeri());
					else  if(g.getTuru().equals(new String("Sayfa")))
						sayfaAc(g.getDegeri());
					else  if(g.getTuru().equals(new String("Ayet")))
						ayetAc(g.getDegeri());
					else  if(g.getTuru().equals(new String("Bab")))
						cevsenAc(g.getDegeri());
					
				}
			}
		}
	}; 
	/**
	 * The button first shows the wait text. "Evet" sends the read report through OkudumAsyn, and
	 * "Hayır" refreshes the list, which rebuilds the rows and so brings back the button's label.
	 */
	private OnClickListener okunduListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v !=null){
				final HatimGorevi g = (HatimGorevi) v.getTag();
				if(g!=null){
					Button btn = (Button) v;
					btn.setText(getString(R.string.bekle));
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(HatimActivity.this);
				    alt_bld.setMessage("İlgili Görevi okuduğunuzu onaylıyormusunuz?")
				           .setCancelable(false)
				           .setPositiveButton(getString(R.string.evet), new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				            	   OkudumAsyn a = new OkudumAsyn();
									a.execute(g);
									dialog.dismiss();
				               }
				           })
				           .setNegativeButton(getString(R.string.hayir), new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				            	   gorevRefreshHandler.sendEmptyMessage(1);
				                    dialog.cancel();
				               }
				           });
				    AlertDialog alert = alt_bld.create();
				    alert.setTitle("Onay");
				    alert.show();
				}
			}
		}
	}; 
	/**
	 * Same confirm flow as okunduListener but runs OkumadimAsyn to cancel the claim; declining
	 * refreshes the list and brings back the button text.
	 */
	private OnClickListener okunmadiListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v !=null){
				final HatimGorevi g = (HatimGorevi) v.getTag();
				if(g!=null){
					Button btn = (Button) v;
					btn.setText(getString(R.string.bekle));
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(HatimActivity.this);
				    alt_bld.setMessage("İlgili görevi iptal etmek istediğinize eminmisiniz ?")
				           .setCancelable(false)
				           .setPositiveButton(getString(R.string.evet), new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				            	   OkumadimAsyn a = new OkumadimAsyn();
									a.execute(g);
									dialog.dismiss();
				               }
				           })
				           .setNegativeButton(getString(R.string.hayir), new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				            	   gorevRefreshHandler.sendEmptyMessage(1);
				                    dialog.cancel();
				               }
				           });
				    AlertDialog alert = alt_bld.create();
				    alert.setTitle("Onay");
				    alert.show();
				}
			}
		}
	}; 
	/**
	 * Always draws the fixed wait layout, whatever the list holds; callers give it one dummy item,
	 * so exactly one placeholder row appears.
	 */
	private class WaitAdapter extends ArrayAdapter<String>{

	        private ArrayList<String> item;
	        public WaitAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
	                super(context, textViewResourceId, items);
	                this.item = items;
	        }
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	                View v = convertView;
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.listview_wait_cell, null);
	                }
	                return v;
	        }
	}

	 /**
	  * Pauses the ad view along with the activity; resumed in onResume.
	  */
	 @Override
	 public void onPause() {
	  super.onPause();
	  if (pAdview != null)
		  pAdview.pause();
	 }
	 @Override
	 public void onDestroy() {
	  // Stops the refresh loop so no delayed reload runs after the activity is destroyed.
	  gorevRefreshHandler.removeMessages(1);
	  if (pAdview != null)
		  pAdview.destroy();
	  super.onDestroy();
	 } 
	 
	 @Override
	 protected void onResume(){
		  super.onResume();
		  if(pAdview!=null)
			  pAdview.resume();
		 }
	 

}
