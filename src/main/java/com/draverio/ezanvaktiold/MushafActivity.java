/*
 * Shows a Quran index in one list that switches between suras, pages, cuz sections and saved
 * reading places, and opens the reader activity for a chosen entry. The four top buttons set the
 * shared type field and rebuild the list through lvDoldur. A row click reads the same field to
 * choose sureAc, sayfaAc or cuzAc. Page and cuz openings first write their verse strings into the
 * tempayet preferences and commit them, then start KuranOkuyanActivity with MOD and SURENO extras.
 * Saved places are loaded from the kalinnayerler preferences into kalinanyerler and shown by
 * KalinanYerAdapter. Each cell then opens or deletes its place through its own listeners, and a
 * delete rewrites that file.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

import java.util.ArrayList;

public class MushafActivity extends Activity {
	
	private ListView lv1;
	public static final int TIP_SURE=0;
	public static final int TIP_SAYFA=1;
	public static final int TIP_CUZ=2;
	private Button btnSureler;
	private Button btnCuzler;
	private Button btnSayfalar;
	private Button btnKalinan;
	/**
	 * Current list mode. lvDoldur builds the list from it, and satirListener reads it to pick the
	 * open method for a row click. It starts at TIP_SURE, which matches the list onCreate fills
	 * first.
	 */
	private int type=TIP_SURE;
	/**
	 * Saved places in display order. This same list object backs KalinanYerAdapter, so removing
	 * from it and calling notifyDataSetChanged updates the screen.
	 */
	ArrayList<KalinanYer> kalinanyerler=new ArrayList<KalinanYer>();
	/**
	 * Set only when the saved-places tab is filled. acListener and silListener do nothing while it
	 * is still null.
	 */
	KalinanYerAdapter adapter;

	
	
	PublisherAdView pAdview;
	/**
	 * Replaced with a fresh lock on each onResume and released in onPause.
	 */
	PowerManager.WakeLock wl;
	
	
	/**
	 * Mode for the saved-places tab. It has no case in satirListener, because those rows are
	 * handled by listeners attached inside each cell.
	 */
	public static final int TIP_AYET=3;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kuranana);
        
        
        
        lv1= (ListView) findViewById(R.id.sureListesi);
        lv1.setTextFilterEnabled(false);
        lv1.setOnItemClickListener(satirListener);
        
        btnSureler =(Button) findViewById(R.id.btnSure);
        btnCuzler =(Button) findViewById(R.id.btnCuz);
        btnSayfalar =(Button) findViewById(R.id.btnSayfa);
        btnKalinan =(Button) findViewById(R.id.btnKalinan);

        btnSureler.setOnClickListener(butonListener);
        btnCuzler.setOnClickListener(butonListener);
        btnSayfalar.setOnClickListener(butonListener);
        btnKalinan.setOnClickListener(butonListener);
        
        
        // Fills the list once for the initial TIP_SURE mode, before any button is pressed.
        lvDoldur();
        

		String admobid = getString(R.string.publisherid);
		// The banner is only built when the publisherid string is not empty, and it replaces any
		// views already in anaReklamLayout.
		if (!admobid.equals("")) {
			pAdview = new PublisherAdView(this);
			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);
			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
			LinearLayout reklam = (LinearLayout) this
					.findViewById(R.id.anaReklamLayout);
			reklam.removeAllViews();
			reklam.addView(pAdview);
			
			pAdview.loadAd(adRequestBuilder.build());
			

			
		}
        
		
		

    }
    
    
	/**
	 * Handles the menu ids. mnAnaSayfaL only closes this screen, while every other listed case
	 * starts its target activity and then finishes this one, so Back does not return here. Other
	 * ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mnAnaSayfaL:
			this.finish();
			break;

		case R.id.mnKibleL:
			Intent kibleIntent = new Intent(this, Compass.class);
			startActivity(kibleIntent);
			this.finish();
			break;
			
		case R.id.mnKutuphane:
			Intent kutuphaneIntent = new Intent(this, KutuphaneActivity.class);
			startActivity(kutuphaneIntent);
			this.finish();
			break;
			
			case R.id.mnOnlineH:
			Intent hatimIntent = new Intent(this, HatimActivity.class);
			startActivity(hatimIntent);
			this.finish();
			break;
			
		case R.id.mnKazalar:
			Intent kazaIntent = new Intent(this, KazalarActivity.class);
			startActivity(kazaIntent);
			this.finish();
			break;
			
		case R.id.mnFazlasi:
			Intent fazlasiIntent = new Intent(this, FazlasiActivity.class);
			startActivity(fazlasiIntent);
			this.finish();
			break;
			
		}
	}
	


	
	
	
	
	
	
	
	/**
	 * Rebuilds the list adapter for the current type; it is called from onCreate and after every
	 * top button press.
	 */
	private void lvDoldur()
	{
		switch(type)
		{
		case TIP_SURE:
		
		
		
		lv1.setAdapter(new ArrayAdapter<String>(this, R.layout.list_view_layout,getResources().getStringArray(R.array.sureler))); 
        
		break;
		case TIP_SAYFA:
			// Labels are one-based, so list position p stands for page p+1: position 0 reads "1. "
			// plus lblsayfa, and position 603 reads "604. " plus lblsayfa.
			String[] sayfalar=new String[604];
			for(int i=1;i<605;i++)
			{
				sayfalar[i-1]=i+ ". " + this.getString(R.string.lblsayfa);
			}
			lv1.setAdapter(new ArrayAdapter<String>(this, R.layout.list_view_layout,sayfalar)); 
			break;
		case TIP_CUZ:
			// Same scheme with 30 entries: position 0 is labelled 1 and position 29 is labelled
			// 30.
			String[] cuzler=new String[30];
			for(int i=1;i<31;i++)
			{
				cuzler[i-1]=i+ ". " + this.getString(R.string.lblcuz);
			}
			lv1.setAdapter(new ArrayAdapter<String>(this, R.layout.list_view_layout,cuzler)); 
			break;
		
		case TIP_AYET:
			SharedPreferences dosya = getSharedPreferences("kalinnayerler", Context.MODE_PRIVATE);
			// Entry i is kept as three ints under the keys y{i}t, y{i}tid and y{i}a, for example
			// y2t, y2tid and y2a when i is 2. A missing count or key reads as 0, so an empty file
			// gives an empty list.
			int sayi=dosya.getInt("kalinanyersayisi", 0);
			// A fresh list is made each time so nothing from an earlier load remains, and the
			// adapter below wraps this new list.
			kalinanyerler=new ArrayList<KalinanYer>();
			for(int i=0;i<sayi;i++)
			{
				KalinanYer yer=new KalinanYer();
				yer.setTip(dosya.getInt("y"+i+"t",0));
				yer.setTipid(dosya.getInt("y"+i+"tid",0));
				yer.setAyet(dosya.getInt("y"+i+"a",0));
				kalinanyerler.add(yer);
			}
			lv1.setAdapter(new KalinanYerAdapter(this, R.layout.kuran_kalinan_yer_cell, kalinanyerler));
			// Keeps the adapter reference that the delete listener needs for notifyDataSetChanged.
			adapter=(KalinanYerAdapter) lv1.getAdapter();
			
		
		}
		
		
	}

	
	
	/**
	 * The zero-based list position goes into the intent unchanged as SURENO.
	 */
	private void sureAc(int id)
	{
		Intent i = new Intent(this, KuranOkuyanActivity.class);
		i.putExtra("MOD", TIP_SURE);
		i.putExtra("SURENO", id);
		startActivity(i);
	}
	
	
	private void sayfaAc(int id)
	{
		// Looks up the string array named sayfa plus the position, so position 0 gives sayfa0, and
		// copies its entries into tempayet.
		int resId = getResources().getIdentifier("sayfa"+(id), "array",getPackageName());
		String[] liste = getResources().getStringArray(resId);
		
		SharedPreferences dosya = getSharedPreferences("tempayet", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = dosya.edit();
		// clear removes verses left from an earlier page or cuz, so only the keys ayet0 through
		// ayet{sayi-1} remain.
		edit.clear();
		int sayi;
		sayi = liste.length;
		edit.putInt("sayi", sayi);
			    
		for (int s = 0; s < sayi; s++) {
            // ayetler Ekleniyor
            edit.putString("ayet"+s, liste[s]);

           

        }
		// commit writes synchronously, so the stored verses are in place before the reader
		// activity is started.
		edit.commit();

		
		Intent i = new Intent(this, KuranOkuyanActivity.class);
		i.putExtra("MOD", TIP_SAYFA);
		i.putExtra("SURENO", id);
		startActivity(i);
		
	}
	
	
	private void cuzAc(int id)
	{
		// The cuz array name is one-based, so position 0 reads cuz1; each entry of that array is a
		// page number.
		int resId = getResources().getIdentifier("cuz"+(id+1), "array",getPackageName());
		String[] sayfaListesi = getResources().getStringArray(resId);
		
		SharedPreferences dosya = getSharedPreferences("tempayet", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = dosya.edit();
		edit.clear();
		
		int ayetsayisi=0;
		
		for(int i=0;i<sayfaListesi.length;i++)
		{
			
			
			// Page numbers from the cuz array are one-based while the page arrays are named from
			// zero, so the entry "5" reads sayfa4, the same array sayfaAc opens for the row
			// labelled 5.
			resId = getResources().getIdentifier("sayfa"+(Integer.parseInt(sayfaListesi[i])-1), "array",getPackageName());
			String[] ayetListesi = getResources().getStringArray(resId);
			
			for (int s = 0; s < ayetListesi.length; s++) {
	            // ayetler Ekleniyor
	            edit.putString("ayet"+ayetsayisi, ayetListesi[s]);
	            // The counter runs across all pages, so verses of consecutive pages are numbered
	            // on without restarting. For pages of 7 and 8 verses, the keys go from ayet0 to
	            // ayet14.
	            ayetsayisi++;
	        }
			
			
		}
		
		// The count is written after the loop because it is only known once every page has been
		// added.
		edit.putInt("sayi", ayetsayisi);
		edit.commit();
		
		
		Intent i = new Intent(this, KuranOkuyanActivity.class);
		i.putExtra("MOD", TIP_CUZ);
		i.putExtra("SURENO", id);
		startActivity(i);
		
	}
	
	
	
	
	
	
	
	 //Üstteki butonların basılmama efekti
    private void butonlariSifirla()
    {
    	// Callers reset all four buttons and then mark the pressed one active.
    	btnCuzler.setBackgroundResource(R.drawable.passivebutton);
        btnSayfalar.setBackgroundResource(R.drawable.passivebutton);
        btnSureler.setBackgroundResource(R.drawable.passivebutton);
        btnKalinan.setBackgroundResource(R.drawable.passivebutton);
    }
	
	
	//Sadece bir kez event handler oluşturacak ve butona göre davranacak
	private View.OnClickListener butonListener=new View.OnClickListener() {
		
		public void onClick(View v)
		{
			
			
			// Each case stores the new mode and highlights its button. An unknown id leaves type
			// as it was, and the list is simply rebuilt.
			switch(v.getId())
			{
			case R.id.btnSure:
				
				type=TIP_SURE;
				butonlariSifirla();
				btnSureler.setBackgroundResource(R.drawable.activebutton);
				break;
			case R.id.btnCuz:
				type=TIP_CUZ;
				butonlariSifirla();
				btnCuzler.setBackgroundResource(R.drawable.activebutton);
				break;
			case R.id.btnSayfa:
				type=TIP_SAYFA;
				butonlariSifirla();
				btnSayfalar.setBackgroundResource(R.drawable.activebutton);
				break;
			case R.id.btnKalinan:
				type=TIP_AYET;
				butonlariSifirla();
				btnKalinan.setBackgroundResource(R.drawable.activebutton);
				break;
			
			}
			
			lvDoldur();
		}
	}
	;
	
	
	
	
	//Listview'de tıklama olduğunda çalışacak listener
	private AdapterView.OnItemClickListener satirListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			   // The clicked position is passed on as the zero-based index that each open method
			   // expects.
			   switch(type)
				{
				case TIP_SURE:
					sureAc(position);
					
					break;
				case TIP_SAYFA:
					sayfaAc(position);
					break;	
				case TIP_CUZ:
					cuzAc(position);
					break;

				}
		}
	};

	/**
	 * One saved reading place. tip holds the list mode it was saved from (TIP_SURE, TIP_SAYFA or
	 * TIP_CUZ), tipid holds the zero-based index in that list, and ayet is the number appended to
	 * "a" to name an int array resource.
	 */
	public class KalinanYer
	{
		int tip;
		int ayet;
		
		public int getTip() {
			return tip;
		}
		public void setTip(int tip) {
			this.tip = tip;
		}
		public int getAyet() {
			return ayet;
		}
		public void setAyet(int ayet) {
			this.ayet = ayet;
		}
		public int getTipid() {
			return tipid;
		}
		public void setTipid(int tipid) {
			this.tipid = tipid;
		}
		int tipid;
		
	}
	
	
	private class KalinanYerAdapter extends ArrayAdapter<KalinanYer> {

        private ArrayList<KalinanYer> items;

        public KalinanYerAdapter(Context context, int textViewResourceId, ArrayList<KalinanYer> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one, and inflates the cell layout
                // only otherwise.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.kuran_kalinan_yer_cell, null);
                }
                KalinanYer o = items.get(position);
                if (o != null) {
	                        TextView text = (TextView) v.findViewById(R.id.text1);
	                        Button buton = (Button) v.findViewById(R.id.button1);
	                        if (text != null && buton!=null) {
	                        	String s="";
	                        	// Every label reads the int array named a plus the saved ayet
	                        	// value. Element 3 is shown after lblayet, and in the page and cuz
	                        	// cases element 2 minus one indexes the sureler names.
	                        	int resId = getResources().getIdentifier(
	            						"a" + o.getAyet(), "array", getPackageName());
	                        	
	                        	switch(o.getTip())
	                        	{
	                        	// For a sura place, tipid indexes sureler directly.
	                        	case TIP_SURE:
	                        		
	                        		// Any lookup failure leaves s empty, so the row still appears,
	                        		// with a blank label.
	                        		try
	                        		{
	                        		
	                        		s=getResources().getStringArray(R.array.sureler)[o.getTipid()] +" "+getString(R.string.lblayet)+":"+
											getResources().getIntArray(resId)[3];
	                        		}
	                        		catch(Exception e)
	                        		{
	                        			
	                        		}
	                        		break;
	                        	case TIP_SAYFA:
	                        		try
	                        		{
	                        		// tipid + 1 turns the stored zero-based index back into the
	                        		// displayed number, so tipid 4 shows as page 5.
	                        		s=getString(R.string.lblsayfa)+(o.getTipid()+1) +" "+getString(R.string.lblsure)+":"+
											getResources().getStringArray(R.array.sureler)[getResources().getIntArray(resId)[2]-1]+" "+getString(R.string.lblayet)+":"+
											getResources().getIntArray(resId)[3];
	                        		}
	                        		catch(Exception e)
	                        		{
	                        		}
	                        		
	                        		break;
	                        	case TIP_CUZ:
	                        		try
	                        		{
	                        			s=getString(R.string.lblcuz)+(o.getTipid()+1) +" "+getString(R.string.lblsure)+":"+
												getResources().getStringArray(R.array.sureler)[getResources().getIntArray(resId)[2]-1]+" "+getString(R.string.lblayet)+":"+
												getResources().getIntArray(resId)[3];	
	                        		}
	                        		catch(Exception e)
	                        		{
	                        			
	                        		}
		                        	
	                        		break;
	                        	}
	                        	text.setText(s);
	                        	// Both views carry the row position as their tag, and the click
	                        	// listeners parse it back to find the entry in kalinanyerler.
	                        	text.setTag(position);
	                        	text.setOnClickListener(acListener);
	                        	buton.setTag(position);
	                        	buton.setOnClickListener(silListener);
	                        	
	                        }
	                	
                }
                return v;
        }
	}
	
	
	
	private View.OnClickListener acListener =new View.OnClickListener() {
		
		public void onClick(View v) {
			try
			{
			// Does nothing until the saved-places list has been loaded.
			if(v==null|| adapter==null)
				return;
			
			KalinanYer o = kalinanyerler.get(Integer.parseInt(v.getTag().toString()));
			if(o!=null)
			{
				// Stores the saved verse number as a string under sonayet in sonkalan, before
				// opening the matching list entry.
				SharedPreferences dosya = getSharedPreferences("sonkalan", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = dosya.edit();
				
				edit.putString("sonayet", o.getAyet()+"");
				edit.commit();
				
				// Uses the same open methods as a row click, passing the stored zero-based index.
				switch(o.getTip())
            	{
            	case TIP_SURE:
            		sureAc(o.getTipid());
            		break;
            	case TIP_SAYFA:
            		sayfaAc(o.getTipid());
            		break;
            	case TIP_CUZ:
            		cuzAc(o.getTipid());
            		break;
            	}
			}
			}
			catch(Exception e)
			{
				
			}
		}
	};
	
	
	
	private View.OnClickListener silListener =new View.OnClickListener() {
		
		public void onClick(View v) {
			
			try
			{
			if(v==null|| adapter==null)
				return;
			
			int position=Integer.parseInt(v.getTag().toString());
			
			// Removing from the shared list also removes the row, because the adapter holds this
			// same list; notifyDataSetChanged redraws and re-tags the rows.
			kalinanyerler.remove(position);
			adapter.notifyDataSetChanged();
			int sayi=kalinanyerler.size();
			
			SharedPreferences dosya = getSharedPreferences("kalinnayerler", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = dosya.edit();
			// The file is cleared and written again from the list, so the keys stay numbered 0 to
			// sayi-1 without gaps. Deleting entry 1 of 3 moves the old y2 values into y1.
			edit.clear();
			
			edit.putInt("kalinanyersayisi", sayi);
			
			
			for(int i=0;i<sayi;i++)
			{
				edit.putInt("y"+i+"t", kalinanyerler.get(i).getTip());
				edit.putInt("y"+i+"tid", kalinanyerler.get(i).getTipid());
				edit.putInt("y"+i+"a", kalinanyerler.get(i).getAyet());
			}
			
			
			
			edit.commit();
			}
			catch(Exception m)
			{
				
			}
		}
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(pAdview!=null)
			pAdview.resume();
		
		// A partial wake lock keeps the CPU running while this screen is in front; it does not
		// keep the screen on.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "okumuyor");
		wl.acquire(); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(pAdview!=null)
			pAdview.pause();
		// the lock taken at onResume is let go here and taken again at the next onResume
		if(wl!=null && wl.isHeld())
			wl.release();
	}
	
	@Override
	public void onDestroy() {
		// The ad view is destroyed before the activity's own teardown.
		if(pAdview!=null)
			pAdview.destroy();
		super.onDestroy();
	}
	
    
}
