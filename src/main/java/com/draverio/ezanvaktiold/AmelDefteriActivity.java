/*
 * Shows one of two screens, chosen by the "olay" extra: a dialog of stored entries that can be
 * ticked when the extra equals "soru" (ignoring case), otherwise the main screen with a reminder
 * checkbox, time picker and links. Both paths read the "AMELDEFTERI" SharedPreferences, where
 * lists are stored as a count key plus indexed keys such as "soru0", "soru1". The mode field
 * records which path ran. onPause uses it to save the reminder settings and, when the reminder is
 * enabled, schedules an AlarmManager wake-up that opens AmelUyariActivity at the chosen time.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AmelDefteriActivity extends Activity  {
	
	/**
	 * Shared by the adapter and the click listeners; sorulariYukle replaces this object with a new
	 * list, so the adapter must be built after loading, as soruGiris does.
	 */
	private ArrayList<AmelSoru>sorular=new ArrayList<AmelSoru>();
	/**
	 * Read in getView: isEditMode decides whether the remove icon is shown, isOnayMode whether
	 * checked entries show a check mark.
	 */
	private boolean isEditMode=false;
	private boolean isOnayMode=true;
	private ParseUtil pu=new ParseUtil();
	private ListView lv;
	private SorularAdapter adapter;
	/**
	 * 0 until onCreate picks a path, 1 for the entry dialog, 2 for the main screen; onPause skips
	 * all saving at 0 and reads the TimePicker only at 2.
	 */
	private int mode=0;
	private SharedPreferences settings;
	private boolean isUyari;
	private int uyariSaati;
	private int uyariDk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Intent sender=getIntent();
		String olay="";
		// Without the extra, olay stays empty and the main screen is shown.
		if(sender.hasExtra("olay"))
			olay=sender.getExtras().getString("olay");
		
		if(olay.equalsIgnoreCase("soru")){
			mode=1;
			soruGiris();
		}
		else{
			mode=2;
			normalGiris();
		}
	}
	
	private void soruGiris(){
		
		settings = getSharedPreferences("AMELDEFTERI", MODE_PRIVATE);
		
		isUyari=settings.getBoolean("uyari", false);
		// Defaults to 21:30 when no reminder time has been saved yet.
		uyariSaati=settings.getInt("uyarisaati", 21);
		uyariDk=settings.getInt("uyaridk", 30);
		
		// Must run before the adapter is created, because it swaps in a new list object.
		sorulariYukle();
		
		final Dialog dialog = new Dialog(this);	
		dialog.setContentView(R.layout.amel_defteri_sorular__edit_dialog);
		lv= (ListView) dialog.findViewById(R.id.listView1);
		Button addButton=(Button)dialog.findViewById(R.id.button1);
		addButton.setVisibility(View.GONE);
		
		adapter=new SorularAdapter(this, R.layout.amel_defteri_sorular_cell, sorular);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(secListener);
		Button tmm=(Button)dialog.findViewById(R.id.button2);
		tmm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<AmelVaziyet>vaziyetler=new ArrayList<AmelVaziyet>();
				// Rebuilds records from "vaziyet<i>tarih" and "vaziyet<i>yuzde" keys for each i
				// below "vaziyetsayisi"; a missing count gives 0 and an empty list.
				int sayi=settings.getInt("vaziyetsayisi", 0) ;
				AmelVaziyet vaziyet;
				for(int i=0;i<sayi;i++){
					vaziyet=new AmelVaziyet();
					String s=settings.getString("vaziyet"+i+"tarih", "");
					vaziyet.setTarih(pu.parseBaseStringtoDate(s));
					vaziyet.setYuzde(settings.getString("vaziyet"+i+"yuzde", ""));
					vaziyetler.add(vaziyet);
				}
			}
		});
		dialog.show();
	}
	
	private void normalGiris(){
		setContentView(R.layout.ameldefterimain);
		
		settings = getSharedPreferences("AMELDEFTERI", MODE_PRIVATE);
		
		//Eger ilk kez aciliyorsa varsayilan sorulari kaydet
		int sayi=settings.getInt("sorusayisi", -1);
		// -1 means no count was ever written, so the default entries are stored once and later
		// launches skip this.
		if(sayi==-1)
			ilkSorulariYaz();
		
		//Varsayilanlari yukle
		isUyari=settings.getBoolean("uyari", false);
		uyariSaati=settings.getInt("uyarisaati", 21);
		uyariDk=settings.getInt("uyaridk", 30);
		
		//Saat kurullarini yap
		TimePicker tp=(TimePicker)findViewById(R.id.timePicker1);		
		// The picker starts at the stored time; onPause reads it back in mode 2.
		tp.setCurrentHour(uyariSaati);
		tp.setCurrentMinute(uyariDk);
		
		LinearLayout saatlayout=(LinearLayout)findViewById(R.id.saatLayout);
		if(isUyari)
			saatlayout.setVisibility(View.VISIBLE);
		else
			saatlayout.setVisibility(View.GONE);
		
		//Uyari icin checkbox
		CheckBox cb=(CheckBox)findViewById(R.id.checkBox1);
		cb.setChecked(isUyari);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the field changes here; it is saved, and the alarm scheduled, in onPause.
				isUyari=isChecked;
				LinearLayout saatlayout=(LinearLayout)findViewById(R.id.saatLayout);
				if(isUyari)
					saatlayout.setVisibility(View.VISIBLE);
				else
					saatlayout.setVisibility(View.GONE);
				
			}
		});
		
		
		//Sorular activitesine git
		LinearLayout sorularL=(LinearLayout)findViewById(R.id.sorularLayout);
		sorularL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(AmelDefteriActivity.this, AmelSoruEditActivity.class);
				startActivity(intent);
				
			}
		});
		
		//Vaziyetleri dialogda goster
		LinearLayout vaziyetL=(LinearLayout)findViewById(R.id.vaziyetLayout);
		vaziyetL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records are read fresh on every click, so ones saved since the screen opened
				// also appear.
				int sayi=settings.getInt("vaziyetsayisi", 0);
				final ArrayList<AmelVaziyet>vaziyetler=new ArrayList<AmelVaziyet>();
				AmelVaziyet vaziyet;
				for(int i=0;i<sayi;i++){
					vaziyet=new AmelVaziyet();
					String s=settings.getString("vaziyet"+i+"tarih", "");
					vaziyet.setTarih(pu.parseBaseStringtoDate(s));
					vaziyet.setYuzde(settings.getString("vaziyet"+i+"yuzde", ""));
					vaziyetler.add(vaziyet);
				}
				
				// With no records a toast is shown and no dialog opens.
				if(vaziyetler.isEmpty()){
					Toast.makeText(AmelDefteriActivity.this, "Şu an için hiç bir bilgi yok", Toast.LENGTH_LONG).show();
					return;
				}
				
				final Dialog dialog = new Dialog(AmelDefteriActivity.this);	
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.amel_vaziyetler_dialog);
				
				LinearLayout ll=(LinearLayout)dialog.findViewById(R.id.scroolLayout);
				for(int i=0;i<vaziyetler.size();i++){
					TextView tv=new TextView(AmelDefteriActivity.this);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					// Each row is the date formatted by pu, then " : %" and the stored percentage
					// string, so yuzde "75" ends the row with ": %75".
					tv.setText(pu.parseHatimDateToString(vaziyetler.get(i).getTarih()) +" : %" + vaziyetler.get(i).getYuzde());
					tv.setPadding(4, 0, 4, 2);
					ll.addView(tv);		
				}
				
				Button tmm=(Button)dialog.findViewById(R.id.button1);
				tmm.setText(getString(R.string.tamam));
				tmm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				dialog.show();
			}
		});
		
		//Nedir butonuna basinca
		Button nedir=(Button)findViewById(R.id.button1);
		nedir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(AmelDefteriActivity.this);	
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.amel_defteri_nedir_dialog);
				dialog.show();
				
			}
		});
		
	}
	
	/**
	 * Appends seventeen default entries to the still empty list, then persists them through
	 * sorulariKaydet.
	 */
	private void ilkSorulariYaz(){
		AmelSoru soru;
		soru=new AmelSoru();
		soru.setSoru("Namazlar\u0131m\u0131 5 vakit tam k\u0131ld\u0131m");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Kuran okudum");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Oru\u00e7 tuttum");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Gece namaz\u0131 k\u0131ld\u0131m");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Nafile namaz k\u0131ld\u0131m");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Kurban kestim");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Zekat verdim");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Sadaka verdim");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Annemi babam\u0131 ziyaret ettim");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Annemi babam\u0131 arad\u0131m");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Yalan s\u00f6ylemedim");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("G\u0131ybet etmedim");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Hasta ziyareti yapt\u0131m");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Bir yetimi doyurdum");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Bir fakire yard\u0131m ettim");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Akraba ziyareti yapt\u0131m");
		sorular.add(soru);
		
		soru=new AmelSoru();
		soru.setSoru("Evrad okudum");
		sorular.add(soru);
		
		sorulariKaydet();
	}
	
	/**
	 * Writes "sorusayisi" and one "soru<i>" key per entry; higher keys left from a longer earlier
	 * list stay but are ignored, since reads stop at the count. commit writes synchronously.
	 */
	private void sorulariKaydet(){
		SharedPreferences.Editor edit =settings.edit();
		edit.putInt("sorusayisi", sorular.size());
		for(int i=0;i<sorular.size();i++)
			edit.putString("soru"+i, sorular.get(i).getSoru());
		
		edit.commit();
	}
	
	private void sorulariYukle(){
		// When the count is absent, -1 skips the loop and leaves an empty list.
		int sayi=settings.getInt("sorusayisi", -1) ;
		AmelSoru soru;
		sorular= new ArrayList<AmelSoru>();
		for(int i=0;i<sayi;i++){
			soru=new AmelSoru();
			soru.setSoru(settings.getString("soru"+i, ""));
			sorular.add(soru);
		}	
	}
	
	@Override
	public void onPause(){
		super.onPause();

		// At mode 0, settings was never assigned, so nothing can be saved.
		if(mode==0)
			return;
		
		// Only the main screen has the TimePicker; in mode 1 the values loaded in soruGiris are
		// written back unchanged.
		if(mode==2){
			TimePicker tp=(TimePicker)findViewById(R.id.timePicker1);
			uyariSaati=tp.getCurrentHour();
			uyariDk=tp.getCurrentMinute();
		}
		
		SharedPreferences.Editor edit =settings.edit();
		edit.putBoolean("uyari", isUyari);
		edit.putInt("uyarisaati", uyariSaati);
		edit.putInt("uyaridk", uyariDk);
		edit.commit();
		
		if(isUyari){
			// Starts from now with the chosen hour and minute, keeping the current seconds; a time
			// already passed moves one day ahead (86,400,000 ms). Example: at 22:00 with reminder
			// 21:30, today's 21:30 is earlier, so the alarm is set for 21:30 tomorrow.
			Date d=new Date();
			d.setHours(uyariSaati);
			d.setMinutes(uyariDk);
			if(d.getTime()<new Date().getTime())
				d.setTime(d.getTime()+ 86400*1000);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			
			Intent intent = new Intent(getBaseContext(), AmelUyariActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("olay", "alarm");
			// FLAG_CANCEL_CURRENT with this fixed request code cancels any earlier pending intent
			// with the same code, so only the latest scheduled alarm can launch the activity.
			final PendingIntent pendingIntent = PendingIntent.getActivity(
					this, 445315, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			// RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					pendingIntent);
			
			Log.v("alarm:", d.toGMTString() + " ve ");
		}
		
		
	}
	
	private AdapterView.OnItemClickListener secListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the clicked position; the checked flag is flipped and the list redrawn so
			// getView shows or hides the check mark.
			if(sorular.get(arg2).isChecked())
				sorular.get(arg2).setChecked(false);
			else 
				sorular.get(arg2).setChecked(true);
		
			adapter.notifyDataSetChanged();
			
		}
		
	};
	
	private View.OnClickListener silListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(v!=null){
				// The position comes from the tag set in getView; notifyDataSetChanged redraws and
				// retags rows, so tags keep matching indexes after a removal.
				int position=Integer.parseInt(v.getTag().toString());
				sorular.remove(position);
				adapter.notifyDataSetChanged();
			}
			
		}
	};
	
	
private class SorularAdapter extends ArrayAdapter<AmelSoru> {

		
		private ArrayList<AmelSoru> items;
		
		public SorularAdapter(Context context, int textViewResourceId,ArrayList<AmelSoru> items) {
			super(context, textViewResourceId, items);
			this.items=items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused; a new cell is inflated only when none is given.
			if (v == null) {
				
				
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.amel_defteri_sorular_cell, null);
	            
			}
			final AmelSoru o = items.get(position);
			if (o != null) {
				
				TextView soru= (TextView) v.findViewById(R.id.textView1);
				ImageView sil=(ImageView) v.findViewById(R.id.imageView1);
				ImageView onay=(ImageView) v.findViewById(R.id.imageView2);
				
                // Rows are filled only when all three child views exist in the cell layout.
                if (soru != null && sil!=null && onay!=null) {
                	soru.setText(o.getSoru());
                	if(isEditMode){
                		sil.setImageResource(R.drawable.minus);
                		// Tag and listener are set on every bind, so a recycled row always points
                		// at its current position.
                		sil.setVisibility(View.VISIBLE);
                		sil.setTag(Integer.valueOf(position));
                		sil.setOnClickListener(silListener);
                	}
                	else
                		sil.setVisibility(View.GONE);
                	
                	// Hidden in every other case, so a recycled row never keeps a stale check
                	// mark.
                	if(isOnayMode && o.isChecked()){
                		onay.setImageResource(android.R.drawable.checkbox_on_background);
                		onay.setVisibility(View.VISIBLE);
                	}
                	else
                		onay.setVisibility(View.GONE);
                }        
			}
			return v;
		}

	}
	
	/**
	 * The checked flag lives only in memory; sorulariKaydet stores just the text.
	 */
	public class AmelSoru {
		
		boolean isChecked=false;
		String soru;
		public boolean isChecked() {
			return isChecked;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		public String getSoru() {
			return soru;
		}
		public void setSoru(String soru) {
			this.soru = soru;
		}
		
	}
	
	/**
	 * Holds one record's date and its percentage, kept as the stored string rather than a number.
	 */
	public class AmelVaziyet {
		Date tarih;
		String yuzde;
		public Date getTarih() {
			return tarih;
		}
		public void setTarih(Date tarih) {
			this.tarih = tarih;
		}
		public String getYuzde() {
			return yuzde;
		}
		public void setYuzde(String yuzde) {
			this.yuzde = yuzde;
		}
		
		
	}

}
