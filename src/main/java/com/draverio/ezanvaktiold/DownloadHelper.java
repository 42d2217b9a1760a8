/*
 * Downloads .gif images and .mp3 sound files from a fixed base address into local image and sound
 * directories. It also reports which expected files are missing and builds their local paths. The
 * constructor picks internal or external storage roots from the "kuranyer" preference, and every
 * other method depends on the paths chosen there. A typical sequence is: generateName builds the
 * names, sureAyetKontrol or sureSesKontrol lists the missing files, downloadFile fetches each one,
 * and getImageUri or getVoiceUri gives the paths.
 */
package com.draverio.ezanvaktiold;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadHelper {
	
	private SharedPreferences settings;
	private final String BASEURL = "http://www.prayerapp.example/kuran/";
	/**
	 * These stay null when "kuranyer" is neither 0 nor 1, and string concatenation then produces
	 * paths that begin with "null".
	 */
	private String IMAGEPATH;
	private String SOUNDPATH;
	private Boolean isExternal = false;
	public static String KITAPPATH = "/data/data/com.draverio.ezanvaktiold/kitap/";
	
	@SuppressLint("SdCardPath")
	public DownloadHelper(Context ctx){
		settings = ctx.getSharedPreferences("AYARLAR", Context.MODE_PRIVATE);
		int yer = settings.getInt("kuranyer", 0);
		switch (yer) {
		case 0:
			IMAGEPATH = "/data/data/com.draverio.ezanvaktiold/ayet/";
			SOUNDPATH = "/data/data/com.draverio.ezanvaktiold/ses/";
			break;
		case 1:
			IMAGEPATH = Environment.getExternalStorageDirectory().getPath() + "/data/data/com.draverio.ezanvaktiold/ayet/";
			SOUNDPATH = Environment.getExternalStorageDirectory().getPath() + "/data/data/com.draverio.ezanvaktiold/ses/";
			isExternal = true;
			break;
		default:
			break;
		}
	}
	

	/**
	 * Type 0 saves into the image directory and any other value saves into the sound directory.
	 * okuyan is appended with no separator, so any subfolder must end in a slash. The whole body
	 * is held in memory before anything is written, and the directory is created only after a
	 * successful read. Example: type 1, "1001.mp3", okuyan null fetches base plus "1001.mp3" and
	 * writes it to SOUNDPATH plus "1001.mp3". Only IOException is mapped to false.
	 */
	public Boolean downloadFile(int type, String fileName, String okuyan) {
		try {
			if (okuyan == null) {
				okuyan = "";
			}
			URL url = new URL(BASEURL + fileName);
			File file = new File(fileName);
			String PATH;
			if (type == 0) {
				PATH = IMAGEPATH + okuyan;
			} else {
				PATH = SOUNDPATH+ okuyan;
			}
			
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;
			// Reads one byte at a time into a buffer that starts at 50 bytes and grows as needed.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			
			if (!pathExists(PATH)) {
				File directory = new File(PATH);
				directory.mkdirs();
				Log.d("yoktu", "yaptim ");
			}
			Log.d("dosya", PATH + file);
			FileOutputStream fos = new FileOutputStream(PATH + file);			
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
			
		} catch (IOException e) {
			Log.d("downloadManager", "Error: " + e);
			return false;
		}

		return true;
	}
	
	/**
	 * Unlike downloadFile, this creates no directory, so path must already exist and end with a
	 * separator.
	 */
	public Boolean downloadRawFile(String path, String fileName, String Url) {
		try {
			URL url = new URL(Url);
			File file = new File(fileName);
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			
			FileOutputStream fos = new FileOutputStream(path + file);			
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.d("downloadManager", "Error: " + e);
			return false;
		}

		return true;
	}
	
	public Boolean fileExist(String path, String f){
		File file = new File(path, f);
		return file.exists() ? true:false;
	}
	
	public Boolean getIsexternal(){
		return isExternal;		
	}
	
	public Boolean pathExists(String path) {
		File file = new File(path);
		return file.exists() ? true : false;
	}
	
	public Boolean fileVar(String path) {
		File file = new File(path);
		return file.exists() ? true : false;
	}

	
	/**
	 * Returns the .gif names that are absent from IMAGEPATH. For example, {"1001","1002"} with
	 * only 1001.gif present returns ["1002.gif"].
	 */
	public ArrayList<String> sureAyetKontrol(String[] names) {		
		
		ArrayList<String> dosyalar = new ArrayList<String>();
		try {
			
			for (int i = 0; i < names.length; i++) {
				if(!fileExist(IMAGEPATH, names[i]+".gif")){
					dosyalar.add(names[i]+".gif");
				}				
			}
		} catch (Exception e) {
			return dosyalar;
		}

		return dosyalar;
	}	
	
	/**
	 * Returns "1001.mp3" when that file is missing from SOUNDPATH, and an empty string when it is
	 * present.
	 */
	public String besmeleSesKontrol() {		
		
		String dosyalar = "";
		
		if(!fileExist(SOUNDPATH, "1001.mp3")){
			dosyalar = "1001.mp3";
		}
		return dosyalar;
	}
	
	public ArrayList<String> sureSesKontrol(String[] names) {		
		
		ArrayList<String> dosyalar = new ArrayList<String>();
		try {
			
			
			
			for (int i = 0; i < names.length; i++) {
				
				// This runs once, the first time "36030" is checked while the "yasinduzeldi" flag
				// is false. Any existing copy is deleted so the check below lists it for download
				// again. The flag is then committed so later calls keep the file.
				if(names[i].equals("36030") && !settings.getBoolean("yasinduzeldi", false)){
					
					
					if(fileExist(SOUNDPATH, names[i]+".mp3")){
						File sil = new File(SOUNDPATH, names[i]+".mp3");
						sil.delete();
					}
					Editor edit = settings.edit();
					edit.putBoolean("yasinduzeldi",true);
					edit.commit();
					
				}
				
				if(!fileExist(SOUNDPATH, names[i]+".mp3")){
					dosyalar.add(names[i]+".mp3");
				}				
			}
		} catch (Exception e) {
			return dosyalar;
		}

		return dosyalar;
	}
	
	/**
	 * Only builds paths and never checks that the files exist.
	 */
	public ArrayList<String> getImageUri(ArrayList<String> names) {		
		
		ArrayList<String> dosyalar = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++) {			
				dosyalar.add(IMAGEPATH + names.get(i) + ".gif");			
		}
		return dosyalar;
	}
	
	public ArrayList<String> getVoiceUri(ArrayList<String> names) {		
		
		ArrayList<String> dosyalar = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++) {			
				dosyalar.add(SOUNDPATH + names.get(i) + ".mp3");			
		}
		return dosyalar;
	}
	
	public String getBesmeleUri() {	
		return SOUNDPATH + "1001.mp3";
	}
	
	/**
	 * sure is zero-based and is shifted by one. For example, sure 0 with ayet 3 gives "1001",
	 * "1002", "1003", and sure 1 at verse 100 gives "2100". A negative ayet throws when the array
	 * is created.
	 */
	public String[] generateName(int sure, int ayet){
		String[] donen = new String[ayet];
		
		// surah number followed by the verse number padded to three digits
		for (int i = 0; i < ayet; i++) {
			String ayah;
			
			if(i+1 < 10){
				ayah = "00";
			}else if(i+1 < 100){
				ayah = "0";
			}else{
				ayah = "";
			}
			ayah +=  i+1;
			ayah =  (sure+1) + ayah;
			donen[i] = ayah;
		}
		return donen;
	}
	
	public String getImagePath(){
		return IMAGEPATH;
	}
	
	public String getSoundPath(){
		return SOUNDPATH;
	}
	
}
