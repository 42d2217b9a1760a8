/*
 * Shows the app's library as shelves of book covers and lets the user download more books.
 * onCreate measures the screen to find how many books fit on a shelf and how many shelves fill it,
 * then kitaplariYukle builds the shelves from nine built-in books plus the downloaded books
 * recorded in the "KITAP" preferences. The download dialog fetches a remote XML manifest on a
 * background thread. Worker threads then fetch covers and zip archives and report through the
 * listeGeldi handler, which refreshes the list on the main thread. A finished download is unzipped
 * into the library folder and appended to the preferences, which the next shelf rebuild reads
 * back.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Shelf geometry is computed once in onCreate and reused by every rebuild. The remote book list is
 * shared between the dialog, the worker threads and the handler, and rows and threads refer to a
 * book by its index in that list.
 */
public class KutuphaneActivity extends Activity {
	//-------------- boyut -----------------
	private int en, boy;
	/**
	 * Cover size in pixels; onCreate overwrites both defaults with 80x120 density-independent
	 * pixels.
	 */
	private int kitapEni=100;
	private int kitapBoyu=150;
	/**
	 * Horizontal padding, a tenth of the screen width. It serves as the shelf's side margin and as
	 * the gap counted between books.
	 */
	private int padPixel;
	//-------rafdaki kitap sayisi----------
	private int rafKapasitesi;
	//--------toplam kitap sayisi----------
	private int toplamKitapSayisi=10;
	/**
	 * Shelves needed for the books, plus one; enAzRaf is the least number drawn, so a short
	 * library still fills the screen.
	 */
	private int rafSayisi;
	private int enAzRaf;
	/**
	 * Filled from the manifest by the dialog's thread. Positions in this list are the tags on the
	 * download buttons and the indices the loader threads write back to.
	 */
	private ArrayList<RKitapItem> remoteKitaplar = new ArrayList<RKitapItem>();
	private DownKitapAdapter downAdapter;
	private ListView lv1; 
	private String kitapPATH;
	
	/**
	 * Local shelf contents: the built-in books first, then the downloaded ones, in the order they
	 * are shown.
	 */
	private ArrayList<LocalKitap> kitaplar = new ArrayList<LocalKitap>();
	PublisherAdView pAdview;
	/**
	 * Library folder used when the "isinternal" preference is true; otherwise the same relative
	 * path is placed under external storage.
	 */
	private final String internalPATH = "/data/data/com.draverio.ezanvaktiold/kitap/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Portrait is fixed so the width and height measured below stay valid for the whole life
		// of the screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		en = dm.widthPixels ; 
	    boy = dm.heightPixels;
	    
	    // Density scaling keeps covers the same physical size: at density 3 a cover is 240x360
	    // pixels.
	    kitapEni = (int)(dm.density * 80); 
	    kitapBoyu = (int)(dm.density * 120);
		
	    padPixel =  (en/10);
	    // Usable shelf width after both side margins. Example: 1080 pixels wide gives padPixel 108
	    // and en 864.
	    en = en - (padPixel*2);
	    rafKapasitesi = 0;
	    // One shelf per 250 pixels of height, plus one; a 1920-pixel-high screen gives 8.
	    enAzRaf = (boy/250) + 1; 
	    int kalanpx = 0; 
	    
	    // Counts covers while each one and its gap still leave room. With en 864, cover 240 and
	    // pad 108 the limit is 732: kalanpx goes 0, 348, 696, 1044, so rafKapasitesi ends at 3.
	    while(kalanpx < en-kitapEni+padPixel){
    		rafKapasitesi++;
    		kalanpx = kalanpx + kitapEni + padPixel;
	    }
	    
	    // The "KITAP" preferences hold the storage choice, the count of downloaded books and each
	    // book's name, path, icon and id.
	    SharedPreferences settings = getSharedPreferences("KITAP", Context.MODE_PRIVATE);
	    boolean isInternal = settings.getBoolean("isinternal", false);
	    
	    try{
			if(isInternal==true){
		    	kitapPATH=internalPATH;
		    }
			else{
				kitapPATH =  Environment.getExternalStorageDirectory() + "/data/data/com.draverio.ezanvaktiold/kitap/" ;
			}
		}catch(Exception ex){}
		
		
		// Builds the layout with setContentView, so it must run before the banner's container is
		// looked up below.
		kitaplariYukle();
		
		
		String admobid=getString(R.string.publisherid);
		// A banner is created only when the publisher id resource is not empty; every later ad
		// call checks pAdview for null.
		if(admobid.equals("")==false){
			pAdview = new PublisherAdView(this);
			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);
			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
			LinearLayout reklam = (LinearLayout)findViewById(R.id.anaReklamLayout);
			reklam.removeAllViews();
			reklam.addView(pAdview);
			pAdview.loadAd(adRequestBuilder.build());
		}
	}
	
	/**
	 * Opens the download dialog. The list shows a single waiting row until the manifest thread
	 * posts message 1, and the handler then swaps in the real adapter.
	 */
	private void downDialogAc(){
		final Dialog downdialog = new Dialog(this);
		downdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downdialog.setContentView(R.layout.down_kitap_dialog);
		
		Button tamam = (Button)downdialog.findViewById(R.id.btnkitapdowntamam);
		tamam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downdialog.dismiss();
				
				// hafizadakileriEkle appends to kitaplar, so the list is replaced first; otherwise
				// every book would appear twice after the rebuild.
				kitaplar=new ArrayList<LocalKitap>();
				kitaplariYukle();
				// the shelves' layout is inflated anew: the banner moves into its ad row
				if(pAdview!=null){
					((ViewGroup)pAdview.getParent()).removeView(pAdview);
					((LinearLayout)findViewById(R.id.anaReklamLayout)).addView(pAdview);
				}
			}});
		
		lv1 = (ListView)downdialog.findViewById(R.id.listView1);
		
		
		ArrayList<String> wait = new ArrayList<String>();
		wait.add(new String("wait"));
		WaitAdapter w = new WaitAdapter(this,R.layout.listview_wait_cell,wait); 
		lv1.setAdapter(w);
		
		downdialog.show();
		
		// The manifest is fetched off the main thread because it is a network read; the result
		// comes back only through listeGeldi.
		Thread xmlThread = new Thread(){
			@Override
			public void run() {
				remoteKitaplar=getListFromXml();
				
				// Any manifest entry whose id matches a book already on the shelf starts in the
				// downloaded state, so its button shows YUKLU and stays disabled. Built-in books
				// have an empty id.
				for(int i=0;i<remoteKitaplar.size();i++){
					for(int j=0;j<kitaplar.size();j++){
						if(remoteKitaplar.get(i).getId().equals(kitaplar.get(j).getId())){
							remoteKitaplar.get(i).setDurum(RKitapItem.DURUM_INMIS);
						}
					}
				}
				
				listeGeldi.sendEmptyMessage(1);
			}
		};
		xmlThread.start();	
	}
	
	/**
	 * Binds each manifest entry to a row with name, description, size, cover and a download button
	 * whose label and enabled state follow the entry's status.
	 */
	private class DownKitapAdapter extends ArrayAdapter<RKitapItem> {
		private ArrayList<RKitapItem> items;
		public DownKitapAdapter(Context context, int textViewResourceId, ArrayList<RKitapItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are recycled: a reused view keeps its old widgets, so yukle resets the button,
			// texts and image for the new position each time.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.down_kitap_cell, null);
		        }
			return yukle(position,v);
		}
		
		private View yukle(int position,View v){
			RKitapItem o = items.get(position);
			if (o != null) {
	                TextView isim = (TextView) v.findViewById(R.id.textView1);
	                TextView aciklama = (TextView) v.findViewById(R.id.textView2);
	                TextView boyut = (TextView) v.findViewById(R.id.textView3);
	                ImageView iv = (ImageView)v.findViewById(R.id.imageView1);
	                
	                ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar1);
	                
	                Button btnDown = (Button)v.findViewById(R.id.button1);
	                // The position tag is how downButtonListener finds the entry in
	                // remoteKitaplar, so it must be set on every bind, recycled rows included.
	                btnDown.setTag(position);
	                btnDown.setOnClickListener(downButtonListener);
	                
	                switch(o.durum){
	                case RKitapItem.DURUM_INMEMIS:
	                	btnDown.setText("INDIR");btnDown.setEnabled(true);break;                	
	                case RKitapItem.DURUM_INIYOR:
	                	btnDown.setText("INIYOR");btnDown.setEnabled(false);break;                	
	                case RKitapItem.DURUM_INMIS:
	                	btnDown.setText("YUKLU");btnDown.setEnabled(false);break;                	
	                }
	                
	                if(isim!=null){
	                	isim.setText(o.getIsim());
	                	aciklama.setText(o.getAciklama());
	                	boyut.setText(o.getBoyut());
	                }
	                
	                if(iv!=null){
	                	// isCagrildi ensures each entry starts its cover download only once,
	                	// however often its row is rebound. The thread stores the drawable and
	                	// posts message 2 to redraw.
	                	if(o.isCagrildi() ==false){
		                	imageLoadThread ikonThread = new imageLoadThread(position,o.getIcon());
		                	ikonThread.start();
		                	o.setCagrildi(true);
	                	}
	                	
	                	// Until the cover has arrived the row keeps its progress spinner; once it
	                	// exists the spinner is hidden and the image shown.
	                	if(o.getRes()!=null){
	                		pb.setVisibility(View.GONE);
	                		iv.setVisibility(View.VISIBLE);
	                		
	                		iv.setImageDrawable(o.getRes());
	                	}
	                	
	                	
	                }
	        }
			return v;
		}
	}

	/**
	 * Marks the tapped entry as downloading, so its button disables and reads INIYOR at once, then
	 * starts the download thread for that position.
	 */
	private OnClickListener downButtonListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Log.v("tiklandi","ok");
			if(v!=null){
				remoteKitaplar.get(Integer.parseInt(v.getTag().toString())).setDurum(RKitapItem.DURUM_INIYOR);
				downAdapter.notifyDataSetChanged();
				Log.v("thread aciliyor","ok");
				kitapLoadThread down = new kitapLoadThread(Integer.parseInt(v.getTag().toString()));
				down.start();
			}
		}};
	
	
	/**
	 * Adapter for the single placeholder row shown while the manifest loads; it only inflates the
	 * waiting cell.
	 */
	private class WaitAdapter extends ArrayAdapter<String> {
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
	 * Downloads one manifest entry and installs it. On success the entry becomes downloaded; on
	 * any exception its partly written folder is removed and it returns to not downloaded. Either
	 * outcome posts message 2 to refresh the list.
	 */
	private class kitapLoadThread extends Thread{
		private int position;
		public kitapLoadThread(int position){
			this.position=position;
		}
		@Override
		public void run() {
			Boolean isProblem = false;
			String dizin = null;
			try{
				RKitapItem kitap = remoteKitaplar.get(position);
				DownloadHelper dh = new DownloadHelper(getApplicationContext());
				
				Log.v("bilgi geldi","ok");
				if(kitap==null){
					return;
				}
				
				// Creates the library folder on first use; mkdirs also creates any missing
				// parents.
				if(dh.pathExists(kitapPATH)==false){
					File f = new File(kitapPATH);

					f.mkdirs();
				}
				
				// the book's folder comes from the manifest: it must lie inside the library folder
				if(!new File(kitapPATH + kitap.getPath()).getCanonicalPath().startsWith(new File(kitapPATH).getCanonicalPath() + File.separator)){
					throw new IOException("Book folder is outside the library: " + kitap.getPath());
				}
				dizin = kitapPATH + kitap.getPath();
				File f = new File(dizin);
				f.mkdirs();
				
				Log.v("url cagrildi","ok");
				
				URL url = new URL(kitap.getDosya()); 
		        URLConnection ucon = url.openConnection();
		        
		        Log.v("connection acildi","ok");
		       
		        InputStream is = ucon.getInputStream(); 
		        Log.v("inputstream geldi","ok");
		        BufferedInputStream bis = new BufferedInputStream(is);
				Log.v("bufferef is geldi","ok");
				// The whole archive is read byte by byte into memory before anything is written.
				// The buffer starts at 1024 bytes and grows as needed.
				ByteArrayBuffer baf = new ByteArrayBuffer(1024); 
				int current = 0; 
				while((current = bis.read()) != -1){ 
					baf.append((byte)current); 
				}   
				bis.close();
				// one download at a time writes and unzips temp.zip and adds to the shelf's count
				synchronized (KutuphaneActivity.class) {
				// All downloads share this single temp.zip name, which is why writing and
				// unzipping happen inside the lock.
				FileOutputStream fos = new FileOutputStream(kitapPATH +"temp.zip"); 
				try {
					fos.write(baf.toByteArray());
				} finally {
					fos.close();
				}
			
				Log.v("zif","ok");
				
				String _location = dizin;
				
				String _zipFile = kitapPATH + "temp.zip";
				
				ZipFile zipfile = new ZipFile(_zipFile);
				
				 // Every entry is unpacked under the book's folder; entryFile throws for names
				 // that resolve outside it, which aborts this download.
				 for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
					 ZipEntry entry = e.nextElement();
					 unzipEntry(zipfile, entry, dizin);
				 }
				 zipfile.close();
			     
			    // The cover is saved next to the book's files, where the "ikon" preference below
			    // points.
			    dh.downloadRawFile(dizin, "kapak.png", kitap.getIcon());
				
			    SharedPreferences settings = getSharedPreferences("KITAP", Context.MODE_PRIVATE);
			    
			    // Books are stored as numbered keys "kitap<n>adi", "kitap<n>yolu", "kitap<n>ikon"
			    // and "kitap<n>id", with "kitapsayisi" as the next free n. Reading and
			    // incrementing it inside the lock keeps two downloads from taking the same number.
			    int sayi = settings.getInt("kitapsayisi", 0); 
			    
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("kitap"+sayi+"adi", kitap.isim);
				// The manifest path is added twice: with path "abc/" the reading path is the
				// library folder followed by "abc/abc/index.html".
				edit.putString("kitap"+sayi+"yolu", _location+kitap.getPath()+"index.html");
				edit.putString("kitap"+sayi+"ikon", _location+"/kapak.png");
				edit.putString("kitap"+sayi+"id", kitap.getId());
				sayi++;
				edit.putInt("kitapsayisi", sayi);
				Log.v("kayit ok","ok");
				edit.commit();
				}
				
				remoteKitaplar.get(position).setDurum(RKitapItem.DURUM_INMIS);
				listeGeldi.sendEmptyMessage(2);
			}catch(Exception ex){
				isProblem = true;
			}
			
			if(isProblem){
				// Cleanup runs only when the book's folder name was already set and the folder
				// exists; a failure before that leaves nothing to remove.
				if(dizin!=null && new File(dizin).exists()){
					Runtime runtime = Runtime.getRuntime();
					try {
						runtime.exec(new String[] {"rm", "-r", dizin});
					} catch (IOException e) {  }
				}
				
				remoteKitaplar.get(position).setDurum(RKitapItem.DURUM_INMEMIS);
				listeGeldi.sendEmptyMessage(2);
			}
			
		}
	}
	
	/**
	 * Fetches one cover with an HTTP GET. Only a 200 response is decoded; any other code or
	 * exception leaves the row showing its spinner.
	 */
	private class imageLoadThread extends Thread{
		private int position;
		private String path;
		public imageLoadThread(int position,String path){
			this.position=position;
			this.path=path;
		}
		@Override
		public void run() {
			InputStream inputStream = null;
			try{
				URL url = new URL(this.path) ;
				URLConnection conn = url.openConnection();
				HttpURLConnection httpConn = (HttpURLConnection)conn;
				httpConn.setRequestMethod("GET");
				
				httpConn.connect();
				
				Log.v("thread","calisiyor");
				
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
					inputStream = httpConn.getInputStream();
				}
				
				if(inputStream!=null){
					Drawable d = Drawable.createFromStream(inputStream, "src");
					
					inputStream.close();
				
					Log.v("thread","is geldi");
					
					if(d!=null){
						Log.v("thread","bitmap null degil");
					
					// The drawable is stored on the list entry, not the view, so it survives row
					// recycling; message 2 makes the adapter redraw the row.
					remoteKitaplar.get(position).setRes(d);
					listeGeldi.sendEmptyMessage(2);
				}
				
				}
			}catch(Exception ex){
				Log.v("thread","exception");
			}
			
			
		}
	}
	
	/**
	 * Created on the main thread, so every message is handled there: 1 installs the manifest
	 * adapter, 2 refreshes the rows, 3 handles the remote book count.
	 */
	private Handler listeGeldi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                    case 1:
                    	// Clearing the adapter first detaches the waiting adapter before the
                    	// manifest list is installed. downAdapter is only set here, so message 2
                    	// needs message 1 first.
                    	lv1.setAdapter(null);
                    	lv1.setAdapter(new DownKitapAdapter(KutuphaneActivity.this, R.layout.down_kitap_cell, remoteKitaplar));
                    	downAdapter=(DownKitapAdapter)lv1.getAdapter();
                    	break;
                    case 2:
                    	downAdapter.notifyDataSetChanged();
                    	break;
                    case 3:
                    	// yeniKitapSayisi is -1 when the manifest could not be read, and then
                    	// nothing happens. Otherwise a larger remote count is reported as new
                    	// books and stored as "kitapsayisi".
                    	if(yeniKitapSayisi>=0){
                    		SharedPreferences settings = getSharedPreferences("KITAP", Context.MODE_PRIVATE);
                    		int eskiSayi = settings.getInt("kitapsayisi", 0);
                    		
                    		if(yeniKitapSayisi>eskiSayi){
                    			TextView tv = (TextView)findViewById(R.id.textView1);
                    			
                    			tv.setText(getString(R.string.yeni) + " " + (yeniKitapSayisi-eskiSayi) + getString(R.string.keklendi));
                    			
                    			
                    			SharedPreferences.Editor edit = settings.edit();
                				edit.putInt("kitapsayisi", yeniKitapSayisi);
                				edit.commit();
                    		}
                    		
                    	}
                    	break;
                    	
            }
        }
	};
	
	/**
	 * Counts the manifest's books in the background, then hands the result to the main thread
	 * through message 3.
	 */
	private class KitapSayisiTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			yeniKitapSayisi = getKitapSayisi();
			
			listeGeldi.sendEmptyMessage(3);
			return null;
		}
	}
	
	/**
	 * Written by KitapSayisiTask before it posts message 3, and read by the handler.
	 */
	private int yeniKitapSayisi;
	
	/**
	 * Returns the number of "kitap" elements in the remote manifest, or -1 when the download or
	 * parse fails for any reason.
	 */
	private int getKitapSayisi(){
		int sayi = -1;
		
		try{
			URL url = new URL("http://books.example/kitap/manifest.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the manifest comes from the network; entity references are not expanded
			dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(url.openStream()));
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("kitap");
            sayi = nodeList.getLength();
		}catch(Exception ex){}
		
		return sayi;
	}
	
	/**
	 * Writes one archive entry under outputDir. Directory entries only create the folder, and a
	 * file's parent folder is created when the archive lists no entry for it.
	 */
	private void unzipEntry(ZipFile zipfile, ZipEntry entry,
            String outputDir) throws IOException {

        if (entry.isDirectory()) {
            createDir(entryFile(outputDir, entry));
            return;
        }

        File outputFile = entryFile(outputDir, entry);
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        // Both streams are closed even when the copy fails, so the exception reaches the download
        // thread with no file left open.
        try {
            IOUtils.copy(inputStream, outputStream);
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }
 
    /**
     * Resolves the entry against outputDir and compares canonical paths. An entry named "../x"
     * resolves beside the folder, fails both tests and throws. The folder itself is allowed, for
     * an entry that names it.
     */
    private File entryFile(String outputDir, ZipEntry entry) throws IOException {
        File file = new File(outputDir, entry.getName());
        String basePath = new File(outputDir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        }
        return file;
    }
 
    private void createDir(File dir) {
        // mkdirs returns false when the folder already exists as well, so only a missing folder
        // that cannot be created throws.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }
	
	/**
	 * Rebuilds the whole screen from scratch. It loads the book list, sets the layout again, and
	 * fills it with shelves of rafKapasitesi covers. Example: 9 books with 3 per shelf give
	 * rafSayisi 4, but 8 shelves are drawn when enAzRaf is 8.
	 */
	private void kitaplariYukle()
	{
		hafizadakileriEkle();
		
		toplamKitapSayisi = kitaplar.size();
		
		// The added one leaves room for a partial shelf; when the count divides evenly, the last
		// shelf stays empty.
		rafSayisi = (toplamKitapSayisi / rafKapasitesi)+1;
		
		setContentView(R.layout.kutuphane);
		
		Button indirB = (Button)this.findViewById(R.id.btnIndir);
		indirB.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				downDialogAc();
			}});
		
		
		String state = Environment.getExternalStorageState();
		// Downloads go to a folder that may sit on external storage, so the button is offered only
		// while it is mounted.
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			indirB.setVisibility(View.VISIBLE);
		}else {
			indirB.setVisibility(View.GONE);
		}
		
		
		LinearLayout kutuphaneLayout = (LinearLayout)findViewById(R.id.kutuphaneLayout);
		
		
		ScrollView sView = (ScrollView)findViewById(R.id.kutuphaneScroll);
		sView.setVerticalScrollBarEnabled(false);
		
		
		
		int gosterilecekRafSayisi ;
		if(rafSayisi>enAzRaf){
			gosterilecekRafSayisi = rafSayisi ;
		}else{
			gosterilecekRafSayisi = enAzRaf ;
		}
		
		
		int ki=0;
		for (int r=0;r<gosterilecekRafSayisi;r++)
		{
			
			LinearLayout raf = new LinearLayout(this);
			raf.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			raf.setBackgroundResource(R.drawable.ip_araraf);
			raf.setPadding(padPixel, 0, padPixel, 0);
			// Each shelf takes up to rafKapasitesi books; ki carries over between shelves, and
			// once the books run out the remaining shelves stay empty.
			for (int i=0;i<rafKapasitesi;i++) 
			{
				
				if(ki<kitaplar.size()){
					
					LinearLayout kitap = new LinearLayout(this);
					// The tag carries the book to kitapClickListener, which decides from its type
					// what to open.
					kitap.setTag(kitaplar.get(ki));
					kitap.setOnClickListener(kitapClickListener);
					kitap.setOrientation(LinearLayout.VERTICAL);
					// Weight 1 spreads the books evenly across the shelf's width.
					kitap.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1));
					
					kitap.setPadding(0,padPixel/2,0,padPixel/3);
					
					TextView baslik = new TextView(this);
					baslik.setLayoutParams(new LayoutParams(kitapEni,LayoutParams.WRAP_CONTENT));
					
					baslik.setPadding(2, 0, 2, 0);
					
					baslik.setLines(2);
					baslik.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
					baslik.setText(kitaplar.get(ki).getAdi());
					baslik.setTextColor(Color.WHITE);
					
					ImageView iv = new ImageView(this);
					iv.setLayoutParams(new LayoutParams(kitapEni, kitapBoyu));
					// Built-in books have no image path and use a drawable resource; downloaded
					// books show the cover file saved next to their pages.
					if(kitaplar.get(ki).getImagePath()==null){
						iv.setBackgroundResource(kitaplar.get(ki).getImageRsId());
					}
					else{
						iv.setImageURI(Uri.parse(kitaplar.get(ki).getImagePath()));
					}
					
					kitap.addView(baslik);
					kitap.addView(iv);
					raf.addView(kitap);
					
					ki++;
				}
			}
			kutuphaneLayout.addView(raf);
		}
			// A closing strip is added under the last shelf.
			TextView son = new TextView(this);
			son.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			son.setBackgroundResource(R.drawable.ip_galler_ara);
			kutuphaneLayout.addView(son);
			kutuphaneLayout.invalidate();
	}
	
	public boolean unzip(String _zipFile, String _location) {
		
		return true;
	}
	
	private void dirChecker(String _location, String dir) {
		File f = new File(_location + dir);
		
		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}
	/**
	 * Opens a book by type. Activity books start one of four screens chosen by name, and HTML
	 * books open the reader with the book's path as the "path" extra. Other types do nothing.
	 */
	private OnClickListener kitapClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v!=null)
			{
				LocalKitap kitap = (LocalKitap)v.getTag();
				
				if(kitap.getTip()==LocalKitap.KITAP_TIP_ACTIVITY){
					
					Intent intent=null;
					if(kitap.getActivity().equals(new String("MushafActivity"))){
						intent = new Intent(KutuphaneActivity.this, MushafActivity.class);
					}
					if(kitap.getActivity().equals(new String("TesbihatActivity"))) {
						intent = new Intent(KutuphaneActivity.this, TesbihatActivity.class);
			        }
					if(kitap.getActivity().equals(new String("AsirActivity"))){
						intent = new Intent(KutuphaneActivity.this, AsirActivity.class);
					}
					if(kitap.getActivity().equals(new String("AmelDefteriActivity"))){
						intent = new Intent(KutuphaneActivity.this, AmelDefteriActivity.class);
					}
					startActivity(intent);
				}
				else if(kitap.getTip()==LocalKitap.KITAP_TIP_HTML){
					Intent intent=null;
					
					intent = new Intent(KutuphaneActivity.this, HtmlKitapOkuyanActivity.class);
					intent.putExtra("path", kitap.getKitapPath());
					
					startActivity(intent);
				}
				
				
			}
		}
	};
	
	/**
	 * One book on the shelf. tip selects how it opens, activity names a screen, kitapPath is the
	 * page for HTML books, and imagePath or imageRsId supplies the cover.
	 */
	public class LocalKitap{
		public static final int KITAP_TIP_ACTIVITY = 0;
		public static final int KITAP_TIP_PDF = 1;
		public static final int KITAP_TIP_TXT = 2;
		public static final int KITAP_TIP_HTML = 3;
		public static final int KITAP_TIP_CHM = 4;
		
		int tip;
		String activity;
		String kitapPath;
		String imagePath;
		int imageRsId;
		String adi;
		
		/**
		 * Empty for built-in books; downloaded books keep their manifest id so the dialog can mark
		 * them as installed.
		 */
		String id = "";
		
		
		
		public int getTip() {
			return tip;
		}
		public void setTip(int tip) {
			this.tip = tip;
		}
		
		public String getActivity() {
			return activity;
		}
		public void setActivity(String activity) {
			this.activity = activity;
		}
		
		public String getKitapPath() {
			return kitapPath;
		}
		public void setKitapPath(String kitapPath) {
			this.kitapPath = kitapPath;
		}
		
		public String getImagePath() {
			return imagePath;
		}
		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
		public String getAdi() {
			return adi;
		}
		public void setAdi(String adi) {
			this.adi = adi;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public int getImageRsId() {
			return imageRsId;
		}
		public void setImageRsId(int imageRsId) {
			this.imageRsId = imageRsId;
		}
	}
	
	/**
	 * Bottom menu: the home item just closes this screen, and the others open their screen and
	 * then close this one.
	 */
	public void onClick(View v) {
	 	switch(v.getId()){
			case R.id.mnAnaSayfaL:finish();break;
			case R.id.mnKibleL:
				Intent intent = new Intent(KutuphaneActivity.this, Compass.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnOnlineH:
				intent = new Intent(KutuphaneActivity.this, HatimActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnKazalar:
				intent = new Intent(KutuphaneActivity.this, KazalarActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnFazlasi:
				intent = new Intent(KutuphaneActivity.this, FazlasiActivity.class);
				startActivity(intent);
				finish();
				break;
			
	    }
		
	 }
	 
	 /**
	  * Appends the nine built-in books, then every downloaded book recorded in preferences. id is
	  * the insertion index, so books appear in this order.
	  */
	 private void hafizadakileriEkle(){
		 int id=0;
		 
		 LocalKitap kuran = new LocalKitap();
		 kuran.setActivity("MushafActivity");
		 kuran.setTip(LocalKitap.KITAP_TIP_ACTIVITY);
		 kuran.setImageRsId(R.drawable.kutuphanekuran2);
		 kuran.setAdi("Kuran-ı Kerim");
		 kitaplar.add(id,kuran); id++;
		 
		 LocalKitap ksitte = new LocalKitap();
		 ksitte.setTip(LocalKitap.KITAP_TIP_HTML);
		 ksitte.setImageRsId(R.drawable.kutubisitte);
		 ksitte.setKitapPath("/android_asset/kitaplar/kutubusitte/index.html");
		 ksitte.setAdi("Kütübü Sitte");
		 kitaplar.add(id,ksitte); id++;
		 
		 LocalKitap cevsen = new LocalKitap();
		 cevsen.setTip(LocalKitap.KITAP_TIP_HTML);
		 cevsen.setImageRsId(R.drawable.kutuphanecevsen);
		 cevsen.setKitapPath("/android_asset/kitaplar/cevsen/cevsen.html");
		 cevsen.setAdi("Cevşeni Kebir");
		 kitaplar.add(id,cevsen); id++;
		 
		 LocalKitap cevsentr = new LocalKitap();
		 cevsentr.setTip(LocalKitap.KITAP_TIP_HTML);
		 cevsentr.setImageRsId(R.drawable.kutuphanecevsen);
		 cevsentr.setKitapPath("/android_asset/kitaplar/cevsenmealtr.htm");
		 cevsentr.setAdi("Cevşen (Türkçe)");
		 kitaplar.add(id,cevsentr); id++;
		 
		 
		 LocalKitap tesbihat = new LocalKitap();
		 tesbihat.setTip(LocalKitap.KITAP_TIP_ACTIVITY);
		 tesbihat.setActivity("TesbihatActivity");
		 tesbihat.setImageRsId(R.drawable.kutuphanetesbihat);
		 tesbihat.setAdi("Tesbihat");
		 kitaplar.add(id,tesbihat); id++;
		 
		 LocalKitap asir = new LocalKitap();
		 asir.setTip(LocalKitap.KITAP_TIP_ACTIVITY);
		 asir.setActivity("AsirActivity");
		 asir.setImageRsId(R.drawable.kutuphanekuran);
		 asir.setAdi("Aşr-ı Şerifler");
		 
		 kitaplar.add(id,asir); id++;
		 
		 LocalKitap namazsuredua = new LocalKitap();
		 namazsuredua.setTip(LocalKitap.KITAP_TIP_HTML);
		 namazsuredua.setImageRsId(R.drawable.kutuphanedua);
		 namazsuredua.setKitapPath("/android_asset/kitaplar/namazsuredua.html");
		 namazsuredua.setAdi("Namaz Duaları");
		 kitaplar.add(id,namazsuredua); id++;
		 
		 LocalKitap hatimdua = new LocalKitap();
		 hatimdua.setTip(LocalKitap.KITAP_TIP_HTML);
		 hatimdua.setImageRsId(R.drawable.kutuphanekuran);
		 hatimdua.setKitapPath("/android_asset/kitaplar/dua/hatim.html");
		 hatimdua.setAdi("Hatim Duasi");
		 kitaplar.add(id,hatimdua); id++;
		 
		 LocalKitap ameld = new LocalKitap();
		 ameld.setTip(LocalKitap.KITAP_TIP_ACTIVITY);
		 ameld.setImageRsId(R.drawable.ameld);
		 ameld.setActivity("AmelDefteriActivity");
		 ameld.setAdi("Amel Defteri");
		 kitaplar.add(id,ameld); id++;
		 
		 try{
			 SharedPreferences settings = getSharedPreferences("KITAP", Context.MODE_PRIVATE);
			    
			 int sayi = settings.getInt("kitapsayisi", 0); 
			 
			 Log.v("kitap sayisi",sayi+"");
			 
			 // An entry is shown only when its reading file exists on storage, so a book whose
			 // files were deleted, or a number that has no saved entry, is skipped.
			 for(int i=0;i<sayi;i++){
				 LocalKitap yeni = new LocalKitap();
				 yeni.setTip(LocalKitap.KITAP_TIP_HTML);
				 yeni.setAdi(settings.getString("kitap"+i+"adi", ""));
				 
				 Log.v("adi ", yeni.getAdi());
				 
				 yeni.setKitapPath(settings.getString("kitap"+i+"yolu", ""));
				 
				 Log.v("path ", yeni.getKitapPath());
				 
				 yeni.setImagePath(settings.getString("kitap"+i+"ikon", ""));
				 yeni.setId(settings.getString("kitap"+i+"id", ""));
				 
				 Log.v("image ", yeni.getImagePath());
				 File yenif = new File(yeni.getKitapPath());
				 
				 if((yeni.getAdi()!="" || yeni.getKitapPath()!="" || yeni.getImagePath()!="") && yenif.exists()){
					 kitaplar.add(id,yeni);
					 id++;
				 }
			 }

		 }catch(Exception ex){}
	 }
	 
	 /**
	  * Parses the remote manifest into entries. Each "kitap" element needs the children id, isim,
	  * aciklama, tip, icon, path, boyut, kategori and dosya, each holding text. If any one is
	  * missing or empty the exception discards the whole list, so the dialog shows no books.
	  */
	 private ArrayList<RKitapItem> getListFromXml(){
		 ArrayList<RKitapItem> list = new ArrayList<RKitapItem>();
		 
		 try{
			 URL url = new URL("http://books.example/kitap/manifest.xml");
             DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
             // the manifest comes from the network; entity references are not expanded
             dbf.setExpandEntityReferences(false);
             DocumentBuilder db = dbf.newDocumentBuilder();
             Document doc = db.parse(new InputSource(url.openStream()));
             doc.getDocumentElement().normalize();
             NodeList nodeList = doc.getElementsByTagName("kitap");
             RKitapItem kitap;
              for (int i = 0; i < nodeList.getLength(); i++) {
            	  Node node = nodeList.item(i);
            	  kitap = new RKitapItem();
                  Element fstElmnt = (Element) node;
                  
                  Element nameElement = (Element) fstElmnt.getElementsByTagName("id").item(0);
                  kitap.setId(nameElement.getChildNodes().item(0).getNodeValue());
                  
                  Element nameElement1 = (Element) fstElmnt.getElementsByTagName("isim").item(0);
                  kitap.setIsim(nameElement1.getChildNodes().item(0).getNodeValue());
                  
                  Element nameElement2 = (Element) fstElmnt.getElementsByTagName("aciklama").item(0);
                  kitap.setAciklama(nameElement2.getChildNodes().item(0).getNodeValue());
                  
                  Element nameElement3 = (Element) fstElmnt.getElementsByTagName("tip").item(0);
                  kitap.setTip(nameElement3.getChildNodes().item(0).getNodeValue());
                  
                  Element nameElement4 = (Element) fstElmnt.getElementsByTagName("icon").item(0);
                  kitap.setIcon(nameElement4.getChildNodes().item(0).getNodeValue());
                  
                  Element nameElement5 = (Element) fstElmnt.getElementsByTagName("path").item(0);
                  kitap.setPath(nameElement5.getChildNodes().item(0).getNodeValue());
                  
                  Element nameElement6 = (Element) fstElmnt.getElementsByTagName("boyut").item(0);
                  kitap.setBoyut(nameElement6.getChildNodes().item(0).getNodeValue());
                  
                  Element nameElement7 = (Element) fstElmnt.getElementsByTagName("kategori").item(0);
                  kitap.setKategori(nameElement7.getChildNodes().item(0).getNodeValue());
                  
                  Element nameElement8 = (Element) fstElmnt.getElementsByTagName("dosya").item(0);
                  kitap.setDosya(nameElement8.getChildNodes().item(0).getNodeValue());
                  
                  
                  list.add(kitap);
              }
		 }catch(Exception ex){
			 // Any network or parse failure gives an empty list, so the caller never receives
			 // null.
			 list = new ArrayList<RKitapItem>();
		 }
		return list;
	 }
	 
	/**
	 * The banner is paused and resumed with the screen and destroyed with it; every call is
	 * skipped when no banner was created.
	 */
	@Override
	public void onResume(){
		super.onResume();
	 	if(pAdview!=null)
	 		pAdview.resume();
	}

	@Override
	public void onPause(){
		super.onPause();
	 	if(pAdview!=null)
	 		pAdview.pause();
	}

	@Override
	public void onDestroy(){
	    if(pAdview!=null)
	    	pAdview.destroy();
	    super.onDestroy();
	}
	
	/**
	 * One downloadable book from the manifest, with its download status, its cover once loaded,
	 * and whether that cover's download has started.
	 */
	class RKitapItem{
		/**
		 * Status values: not downloaded (the default, since durum starts at 0), downloading, and
		 * downloaded.
		 */
		public static final int DURUM_INMEMIS = 0;
		public static final int DURUM_INIYOR = 1;
		public static final int DURUM_INMIS = 2;
		
		String isim;
		String aciklama;
		String tip;
		String boyut;
		String icon;
		String dosya;
		String id;
		String path;
		String kategori;
		
		/**
		 * Null until imageLoadThread stores the decoded cover.
		 */
		Drawable res = null;
		
		int durum;
		boolean isCagrildi = false;
		
		
		
		public boolean isCagrildi() {
			return isCagrildi;
		}
		public void setCagrildi(boolean isCagrildi) {
			this.isCagrildi = isCagrildi;
		}
		public Drawable getRes() {
			return res;
		}
		public void setRes(Drawable res) {
			this.res = res;
		}
		
		public String getId() {
			return id;
		}
		public int getDurum() {
			return durum;
		}
		public void setDurum(int durum) {
			this.durum = durum;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getAciklama() {
			return aciklama;
		}
		public void setAciklama(String aciklama) {
			this.aciklama = aciklama;
		}
		public String getIsim() {
			return isim;
		}
		public void setIsim(String isim) {
			this.isim = isim;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getTip() {
			return tip;
		}
		public void setTip(String tip) {
			this.tip = tip;
		}
		public String getDosya() {
			return dosya;
		}
		public void setDosya(String dosya) {
			this.dosya = dosya;
		}
		public String getBoyut() {
			return boyut;
		}
		public void setBoyut(String boyut) {
			this.boyut = boyut;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getKategori() {
			return kategori;
		}
		public void setKategori(String kategori) {
			this.kategori = kategori;
		}
		
	}
}
