/*
 * Loads the chosen city's stored prayer times and user settings from shared preferences and
 * answers scheduling questions from them. The constructor reads location data, then the settings
 * file, then the active city's times file. It keeps today's six times and tomorrow's imsak, each
 * shifted by a minute offset. getSonrakiVakit picks the next time and stores it in svakit and
 * vakitsirasi. getSonrakiUyari then reads svakit to find the next warning, and for some indices it
 * also sets alarms for a Friday silence window or a daily message. The other methods expose the
 * loaded settings, freshness flags and network state.
 */
package com.draverio.ezanvaktiold;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Today's times and most settings are read once in the constructor, so a changed preference is
 * seen only by a new instance or by getTarihtekiVakit.
 */
public class VakitHelper {
	
	private Context ctext;
	
	private String sehir;
	private String ulke;
	private float lat;
	private float lon;
	private String navsehir = "";
	private Date navDate;
	
	/**
	 * bugun holds today's six times. yarin is filled only with imsak, which is used once today's
	 * yatsi has passed.
	 */
	private Gun bugun = new Gun();
	private Gun yarin = new Gun();
	
	/**
	 * Time of the next prayer as last chosen by getSonrakiVakit. getSonrakiUyari measures its
	 * warning from here, and before any call it holds the construction time.
	 */
	private Date svakit = new Date();
	/**
	 * Time of the last stored update of the times file. It stays at construction time when no
	 * stamp is stored, so getVakitliGunSayisi then counts from that moment.
	 */
	private Date guncelTar = new Date();
	
	private ParseUtil pu = new ParseUtil();
	/**
	 * Prayer index 1 to 6 (imsak, gunes, ogle, ikindi, aksam, yatsi) of the last next-time answer.
	 * getSonrakiUyari overwrites it with its argument.
	 */
	public int vakitsirasi = 0;
	/**
	 * Minute offset added to every loaded time. The constructor adds 60 for dst 1 or subtracts 60
	 * for dst 2, and the second city zeroes the stored value first.
	 */
	public int ayarSapmaSuresi;
	/**
	 * Minutes before each prayer at which its warning is due. The default is 45, or 30 for gunes.
	 */
	public int ayarImsakUyariSuresi;
	public int ayarGunesUyariSuresi;
	public int ayarOgleUyariSuresi;
	public int ayarIkindiUyariSuresi;
	public int ayarAksamUyariSuresi;
	public int ayarYatsiUyariSuresi;
	public int vakitSessizSuresi = 15;
	public int dst = 0;
	public int sessizdeyken = 0;
	
	/**
	 * These flags are only ever set to true. isRemainingOut is raised once the times are more than
	 * 25 days old. isOutOfDate is raised past 29 days, when the stamp lies in the future, or when
	 * no stamp exists.
	 */
	private Boolean isRemainingOut = false;
	private Boolean isOutOfDate = false;
	private Boolean isOtomatikKazaTakip;
	private Boolean isCumaTakip = false;
	private Boolean isVakitSessiz = false;
	private Boolean isAutoClose = false;
	/**
	 * These are declared without a value, so they stay null if loading stops before the settings
	 * block, and the Boolean getters then return null.
	 */
	private Boolean isImsakUyari;
	private Boolean isGunesUyari;
	private Boolean isOgleUyari;
	private Boolean isIkindiUyari;
	private Boolean isAksamUyari;
	private Boolean isYatsiUyari;
	private Boolean isSabahEzan;
	private Boolean isOgleEzan;
	private Boolean isIkindiEzan;
	private Boolean isAksamEzan;
	private Boolean isYatsiEzan;
	
	/**
	 * Sound choices per prayer, with array index 0 to 5 for prayer indices 1 to 6; the getters
	 * subtract one. The gunes slot of ezanSesleri is never read from settings and keeps -1.
	 */
	private int[] ezanSesleri = new int[]{9, -1, 2, 2, 2, 2};
	private int[] uyariSesleri = new int[]{0, 4, 0, 0, 0, 0};
	
	/**
	 * Optional sound file paths, indexed in parallel with the sound arrays.
	 */
	private String[] ezanPathleri = new String[]{"", "", "", "", "", ""};
	private String[] uyariPathleri = new String[]{"", "", "", "", "", ""};
	
	/**
	 * 1 selects the first city's times file and values above 1 select the second city's; below 1
	 * no times are loaded.
	 */
	private int aktifSehir = 1;
	private boolean hasSecandCity = false;
	
	
	/**
	 * All loading runs in one try block. Any exception, such as a stored coordinate that is not a
	 * number, ends loading at that point and leaves the remaining fields at their declared values,
	 * with no error reported.
	 */
	public VakitHelper(Context ctx){
		try{
			ctext = ctx;
			
			SharedPreferences ayar = getSharedPreferences(ctx, "ULKE");
			this.ulke = ayar.getString("ulke","");
			this.sehir = ayar.getString("sehir","");
			// Coordinates are stored as text and parsed. The defaults apply only when the key is
			// absent.
			this.lat = Float.parseFloat(ayar.getString("lat","39.95"));
			this.lon = Float.parseFloat(ayar.getString("lon","32.85"));
			this.navsehir = ayar.getString("navsehir","");			
			this.navDate = pu.parseStringtoDateforFile(ayar.getString("navguncelleme", "2012-01-01 00:00:00"));
			// A second city counts as present when its stored name is non-empty, whichever city is
			// active.
			if (ayar.getString("sehir2", "").equals("")){
				this.hasSecandCity = false;
			}else{
				this.hasSecandCity = true;
			}
			
			if (sehir != ""){

				SharedPreferences ayar1 = getSharedPreferences(ctx, "AYARLAR");
				this.ayarSapmaSuresi= Integer.parseInt(ayar1.getString("sapmasuresi", "0"));
				this.ayarImsakUyariSuresi = Integer.parseInt(ayar1.getString("imsakuyarisuresi", "45"));
				this.ayarGunesUyariSuresi = Integer.parseInt(ayar1.getString("gunesuyarisuresi", "30"));
				this.ayarOgleUyariSuresi = Integer.parseInt(ayar1.getString("ogleuyarisuresi", "45"));
				this.ayarIkindiUyariSuresi = Integer.parseInt(ayar1.getString("ikindiuyarisuresi", "45"));
				this.ayarAksamUyariSuresi = Integer.parseInt(ayar1.getString("aksamuyarisuresi", "45"));
				this.ayarYatsiUyariSuresi = Integer.parseInt(ayar1.getString("yatsiuyarisuresi", "45"));
				
				this.sessizdeyken = ayar1.getInt("sessizdeneyap", 0);
				this.vakitSessizSuresi = ayar1.getInt("vakitsessizsure", 15);
				this.dst = ayar1.getInt("dst", 0);
				this.isOtomatikKazaTakip = ayar1.getBoolean("kazatakip", true);
				this.isCumaTakip = ayar1.getBoolean("cumatakip", true);
				this.isVakitSessiz = ayar1.getBoolean("vakitsessiz", false);
				
				this.isImsakUyari = ayar1.getBoolean("imsakuyarionoff", true);
				this.isGunesUyari = ayar1.getBoolean("gunesuyarionoff", true);
				this.isOgleUyari = ayar1.getBoolean("ogleuyarionoff", true);
				this.isIkindiUyari = ayar1.getBoolean("ikindiuyarionoff", true);
				this.isAksamUyari = ayar1.getBoolean("aksamuyarionoff", true);
				this.isYatsiUyari = ayar1.getBoolean("yatsiuyarionoff", true);
				
				this.isSabahEzan = ayar1.getBoolean("sabahezanonoff", true);
				this.isOgleEzan = ayar1.getBoolean("ogleezanonoff", true);
				this.isIkindiEzan = ayar1.getBoolean("ikindiezanonoff", true);
				this.isAksamEzan = ayar1.getBoolean("aksamezanonoff", true);
				this.isYatsiEzan = ayar1.getBoolean("yatsiezanonoff", true);
				
				ezanSesleri[0] = ayar1.getInt("sabahezansesi", 9);
				ezanPathleri[0] = ayar1.getString("sabahezansesipath", "");
				ezanSesleri[2] = ayar1.getInt("ogleezansesi", 2);
				ezanPathleri[2] = ayar1.getString("ogleezansesipath", "");
				ezanSesleri[3] = ayar1.getInt("ikindiezansesi", 2);
				ezanPathleri[3] = ayar1.getString("ikindiezansesipath", "");
				ezanSesleri[4] = ayar1.getInt("aksamezansesi", 2);
				ezanPathleri[4] = ayar1.getString("aksamezansesipath", "");
				ezanSesleri[5] = ayar1.getInt("yatsiezansesi", 2);
				ezanPathleri[5] = ayar1.getString("yatsiezansesipath", "");
				
				uyariSesleri[0] = ayar1.getInt("imsakuyarisesi", 0);
				uyariPathleri[0] = ayar1.getString("imsakuyarisesipath", "");
				uyariSesleri[1] = ayar1.getInt("gunesuyarisesi", 4);
				uyariPathleri[1] = ayar1.getString("gunesuyarisesipath", "");
				uyariSesleri[2] = ayar1.getInt("ogleuyarisesi", 0);
				uyariPathleri[2] = ayar1.getString("ogleuyarisesipath", "");
				uyariSesleri[3] = ayar1.getInt("ikindiuyarisesi", 0);
				uyariPathleri[3] = ayar1.getString("ikindiuyarisesipath", "");
				uyariSesleri[4] = ayar1.getInt("aksamuyarisesi", 0);
				uyariPathleri[4] = ayar1.getString("aksamuyarisesipath", "");
				uyariSesleri[5] = ayar1.getInt("yatsiuyarisesi", 0);
				uyariPathleri[5] = ayar1.getString("yatsiuyarisesipath", "");
				
				aktifSehir = ayar1.getInt("aktifsehir", 1);
				
				// Values below 1 skip loading times entirely, leaving bugun and yarin untouched.
				if (aktifSehir > 0){
										
					if (aktifSehir > 1){
						// Second city: its names replace the first city's and its times come from
						// VAKITLER2. The stored offset is dropped, but the dst hour below still
						// applies.
						ayar1 = getSharedPreferences(ctx, "ULKE");
						this.ulke = ayar1.getString("ulke2","");
						this.sehir = ayar1.getString("sehir2","");					
						
						ayar1 = getSharedPreferences(ctx, "VAKITLER2");
						this.ayarSapmaSuresi=0;
					}else{
						ayar1 = getSharedPreferences(ctx, "ULKE");
						this.ulke = ayar1.getString("ulke","");
						this.sehir = ayar1.getString("sehir","");
						ayar1 = getSharedPreferences(ctx, "VAKITLER");
					}
					
					String guncelleme = ayar1.getString("guncelleme", "");
					
					if (guncelleme == ""){
						this.isOutOfDate = true;
					}else{ 
						guncelTar = pu.parseStringtoDateforFile(guncelleme);
						
						Date simdi = new Date();
					    // Age of the stored times in milliseconds; it is negative if the update
					    // stamp lies in the future.
					    long fark = simdi.getTime() - guncelTar.getTime();
					    long g25 = 1000L*60*60*24*25;
					    
					    // dst 1 moves every time 60 minutes later and dst 2 moves it 60 minutes
					    // earlier; other values leave the offset alone.
					    switch (dst) {
						case 1:
							this.ayarSapmaSuresi += 60;
							break;
						case 2:
							this.ayarSapmaSuresi -= 60;
							break;
						default:
							break;
						}
					    
						// Example: times stored 27 days ago give fark above 25 days, so
						// isRemainingOut is set. Because that is still below 29 days, isOutOfDate
						// stays false.
						if (fark > g25){
							this.isRemainingOut = true;
						}
						
						// Widens the threshold from 25 to 29 days.
						g25 = g25 + 1000*60*60*24*4;
						
						if (fark > g25 || fark < 0){
							this.isOutOfDate = true;
						}
						
					    // Offset in milliseconds. For example, sapma 5 with dst 1 gives 65
					    // minutes, so 3,900,000 ms is added to every time.
					    long s = this.ayarSapmaSuresi * 60000;
					    						
						// Today's date serves as the key prefix; each time is stored under that
						// prefix plus a suffix such as -IMSAK.
						String bt = pu.parseTarihforVakitToString(new Date());
						
						Date ertesiGun = new Date();
						// Tomorrow is taken as exactly 24 hours from now and then formatted into
						// its own key prefix.
						ertesiGun.setTime(new Date().getTime() + 1000*60*60*24);
						
						this.bugun.imsak.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-IMSAK", "")).getTime()+s);
						this.bugun.gunes.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-GUNES", "")).getTime()+s);
						this.bugun.ogle.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-OGLE", "")).getTime()+s);
						this.bugun.ikindi.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-IKINDI", "")).getTime()+s);
						this.bugun.aksam.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-AKSAM", "")).getTime()+s);
						this.bugun.yatsi.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-YATSI", "")).getTime()+s);
						
						// Only tomorrow's imsak is needed, because it is the answer once today's
						// yatsi has passed.
						this.yarin.imsak.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(pu.parseTarihforVakitToString(ertesiGun) + "-IMSAK", "")).getTime()+s);
						
					} 
					
				}
			}
		}catch(Exception f){ }
		
	}
	
	/**
	 * Walks today's times in order and returns the first one at or after now, with its index 1 to
	 * 6 and label. Once yatsi has passed, it returns tomorrow's imsak as index 1, so a valid index
	 * always comes back. Example: at 13:00 with ogle at 12:30 and ikindi at 15:45, ogle is behind,
	 * so ikindi is returned with index 4. Each branch also copies the time into svakit and the
	 * index into vakitsirasi for getSonrakiUyari.
	 */
	public Vakit getSonrakiVakit(){
		Vakit v = new Vakit();
		Date sa = new Date();

		v.vakitSirasi = -1;
		
		if (this.bugun.imsak.getTime() - sa.getTime() >= 0){			
			v.vakitSaati.setTime(this.bugun.imsak.getTime());
			v.vakitSirasi = 1;
			v.vakitAdi = ctext.getString(R.string.lblsabah);
			vakitsirasi = 1;
			
			this.svakit.setTime(v.vakitSaati.getTime());
			
		}else{
			if (this.bugun.gunes.getTime() - sa.getTime() >= 0){			
				v.vakitSaati.setTime(this.bugun.gunes.getTime());
				v.vakitSirasi = 2;
				v.vakitAdi = ctext.getString(R.string.lblgunes);
				vakitsirasi = 2;
				
				this.svakit.setTime(v.vakitSaati.getTime());
				
			}else{
				if (this.bugun.ogle.getTime() - sa.getTime() >= 0){			
					v.vakitSaati.setTime(this.bugun.ogle.getTime());
					v.vakitSirasi = 3;
					v.vakitAdi = ctext.getString(R.string.lblogle);
					vakitsirasi = 3;
					
					this.svakit.setTime(v.vakitSaati.getTime());
					
				}else{
					if (this.bugun.ikindi.getTime() - sa.getTime() >= 0){			
						v.vakitSaati.setTime(this.bugun.ikindi.getTime());
						v.vakitSirasi = 4;
						v.vakitAdi = ctext.getString(R.string.lblikindi);
						vakitsirasi = 4;
						this.svakit.setTime(v.vakitSaati.getTime());
						
					}else{
						if (this.bugun.aksam.getTime() - sa.getTime() >= 0){			
							v.vakitSaati.setTime(this.bugun.aksam.getTime());
							v.vakitSirasi = 5;
							v.vakitAdi = ctext.getString(R.string.lblaksam);
							vakitsirasi = 5;
							this.svakit.setTime(v.vakitSaati.getTime());
							
						}else{
							if (this.bugun.yatsi.getTime() - sa.getTime() >= 0){			
								v.vakitSaati.setTime(this.bugun.yatsi.getTime());
								v.vakitSirasi = 6;
								v.vakitAdi = ctext.getString(R.string.lblyatsi);
								vakitsirasi = 6;
								this.svakit.setTime(v.vakitSaati.getTime());
							
							}else{
								v.vakitSaati.setTime(this.yarin.imsak.getTime());
								v.vakitSirasi = 1;
								v.vakitAdi = ctext.getString(R.string.lblsabah);
								vakitsirasi = 1;
								
								this.svakit.setTime(v.vakitSaati.getTime());
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		return v;
	}
	
	/**
	 * For prayer index vakitId, returns that prayer's warning, measured from svakit, if it is
	 * still ahead. Otherwise it returns the warning for the following prayer, measured from
	 * today's times, or from tomorrow's imsak after yatsi. sesId carries the warning minutes.
	 * Index 0 or any value outside 1 to 6 returns vakitSirasi -1. Example: svakit 12:30 with 45
	 * minutes gives 11:45; at 11:50 that has passed, so ikindi minus its minutes is returned with
	 * index 4.
	 */
	public Vakit getSonrakiUyari(int vakitId){
		
		vakitsirasi = vakitId;
		
		Vakit v = new Vakit();
		Date sa = new Date();
		
		v.vakitSirasi = -1;
		
		switch (vakitsirasi) {
		case 0:
			break;

		case 1:
			// This is positive only when svakit minus the warning minutes is still in the future;
			// a warning falling exactly at now counts as passed.
			if (svakit.getTime() - (this.ayarImsakUyariSuresi*1000*60) - sa.getTime() > 0){
				v.vakitAdi = ctext.getString(R.string.lblimsak);
				v.vakitSaati.setTime(this.svakit.getTime() - (this.ayarImsakUyariSuresi*1000*60));
				v.vakitSirasi = 1;
				v.sesId = this.ayarImsakUyariSuresi;
			}else{
				v.vakitAdi = ctext.getString(R.string.lblgunes);
				v.vakitSaati.setTime(this.bugun.gunes.getTime() - (this.ayarGunesUyariSuresi*1000*60));
				v.vakitSirasi = 2;
				v.sesId = this.ayarGunesUyariSuresi;
			}
			
			break;
			
		case 2:
			if (svakit.getTime() - (this.ayarGunesUyariSuresi*1000*60) - sa.getTime() > 0){
				v.vakitAdi = ctext.getString(R.string.lblgunes);
				v.vakitSaati.setTime(this.svakit.getTime() - (this.ayarGunesUyariSuresi*1000*60));
				v.vakitSirasi = 2;
				v.sesId = this.ayarGunesUyariSuresi;
			}else{
				v.vakitAdi = ctext.getString(R.string.lblogle);
				v.vakitSaati.setTime(this.bugun.ogle.getTime() - (this.ayarOgleUyariSuresi*1000*60));
				v.vakitSirasi = 3;
				v.sesId = this.ayarOgleUyariSuresi;
			}
			// Index 2 also schedules the daily message alarm, whichever branch was taken.
			mesajKur();
			break;
			
		case 3:
			if (svakit.getTime() - (this.ayarOgleUyariSuresi*1000*60) - sa.getTime() > 0){
				v.vakitAdi = ctext.getString(R.string.lblogle);
				v.vakitSaati.setTime(this.svakit.getTime() - (this.ayarOgleUyariSuresi*1000*60));
				v.vakitSirasi = 3;
				v.sesId = this.ayarOgleUyariSuresi;
				// Both branches for index 3 run the Friday check, so it happens on every call with
				// index 3.
				cumaKontrol();
			}else{
				v.vakitAdi = ctext.getString(R.string.lblikindi);
				v.vakitSaati.setTime(this.bugun.ikindi.getTime() - (this.ayarIkindiUyariSuresi*1000*60));
				v.vakitSirasi = 4;
				v.sesId = this.ayarIkindiUyariSuresi;
				cumaKontrol();
			}
			
			break;
			
		case 4:
			if (svakit.getTime() - (this.ayarIkindiUyariSuresi*1000*60) - sa.getTime() > 0){
				v.vakitAdi = ctext.getString(R.string.lblikindi);
				v.vakitSaati.setTime(this.svakit.getTime() - (this.ayarIkindiUyariSuresi*1000*60));
				v.vakitSirasi = 4;
				v.sesId = this.ayarIkindiUyariSuresi;
			}else{
				v.vakitAdi = ctext.getString(R.string.lblaksam);
				v.vakitSaati.setTime(this.bugun.aksam.getTime() - (this.ayarAksamUyariSuresi*1000*60));
				v.vakitSirasi = 5;
				v.sesId = this.ayarAksamUyariSuresi;
			}
			
			break;
			
		case 5:
			if (svakit.getTime() - (this.ayarAksamUyariSuresi*1000*60) - sa.getTime() > 0){
				v.vakitAdi = ctext.getString(R.string.lblaksam);
				v.vakitSaati.setTime(this.svakit.getTime() - (this.ayarAksamUyariSuresi*1000*60));
				v.vakitSirasi = 5;
				v.sesId = this.ayarAksamUyariSuresi;
			}else{
				v.vakitAdi = ctext.getString(R.string.lblyatsi);
				v.vakitSaati.setTime(this.bugun.yatsi.getTime() - (this.ayarYatsiUyariSuresi*1000*60));
				v.vakitSirasi = 6;
				v.sesId = this.ayarYatsiUyariSuresi;
			}
			
			break;
			
		case 6:
			if (svakit.getTime() - (this.ayarYatsiUyariSuresi*1000*60) - sa.getTime() > 0){
				v.vakitAdi = ctext.getString(R.string.lblyatsi);
				v.vakitSaati.setTime(this.svakit.getTime() - (this.ayarYatsiUyariSuresi*1000*60));
				v.vakitSirasi = 6;
				v.sesId = this.ayarYatsiUyariSuresi;
			}else{
				v.vakitAdi = ctext.getString(R.string.lblimsak);
				// After yatsi, the next warning belongs to tomorrow's imsak, the only value held
				// for the next day.
				v.vakitSaati.setTime(this.yarin.imsak.getTime() - (this.ayarImsakUyariSuresi*1000*60));
				v.vakitSirasi = 1;
				v.sesId = this.ayarImsakUyariSuresi;
			}
			
			break;
		}
				
		
		return v;
	}	
	
	/**
	 * Reads the six times stored for date d from the active city's file, applies the current
	 * offset, and returns them in a new Gun. It runs no dst switch of its own: for the first city
	 * the offset already holds any dst hour the constructor added, while the second-city path sets
	 * the shared field to zero, which later calls also see. It also rewrites ulke and sehir and
	 * may raise the freshness flags, judged against d rather than now.
	 */
	public Gun getTarihtekiVakit(Date d){
		
		Gun g = new Gun();
		
		// Below 1, g comes back as constructed, without any times read.
		if (aktifSehir > 0){
								
			SharedPreferences ayar1;
			
			if (aktifSehir > 1){
				ayar1 = getSharedPreferences(ctext, "ULKE");
				this.ulke = ayar1.getString("ulke2","");
				this.sehir = ayar1.getString("sehir2","");					
				
				ayar1 = getSharedPreferences(ctext, "VAKITLER2");
				this.ayarSapmaSuresi=0;
			}else{
				ayar1 = getSharedPreferences(ctext, "ULKE");
				this.ulke = ayar1.getString("ulke","");
				this.sehir = ayar1.getString("sehir","");
				ayar1 = getSharedPreferences(ctext, "VAKITLER");
			}
			
			String guncelleme = ayar1.getString("guncelleme", "");
			
			if (guncelleme == ""){
				this.isOutOfDate = true;
			}else{ 
				guncelTar = pu.parseStringtoDateforFile(guncelleme);
				
				Date simdi = d;
			    long fark = simdi.getTime() - guncelTar.getTime();
			    long g25 = 1000L*60*60*24*25;
			    
			    
				if (fark > g25){
					this.isRemainingOut = true;
				}
				
				g25 = g25 + 1000*60*60*24*4;
				
				if (fark > g25 || fark < 0){
					this.isOutOfDate = true;
				}
				
			    long s = this.ayarSapmaSuresi * 60000;
			    						
				String bt = pu.parseTarihforVakitToString(d);
				
				// ertesiGun is the same object as d, so this moves the caller's Date one day forward.
				// bt was taken before the shift.
				Date ertesiGun = d;
				ertesiGun.setTime(d.getTime() + 1000*60*60*24);
				
				g.imsak.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-IMSAK", "")).getTime()+s);
				g.gunes.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-GUNES", "")).getTime()+s);
				g.ogle.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-OGLE", "")).getTime()+s);
				g.ikindi.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-IKINDI", "")).getTime()+s);
				g.aksam.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-AKSAM", "")).getTime()+s);
				g.yatsi.setTime(this.pu.parseStringtoDateforFile(ayar1.getString(bt + "-YATSI", "")).getTime()+s);
				
			} 
			
		}
		
		return g;
		
	}
	
	/**
	 * Maps a prayer index to its adhan switch. Index 2 and any unlisted value give false.
	 */
	public Boolean ezanOkunsunMu(int vakitSirasi){
		
		Boolean b = false;
		
		switch (vakitSirasi) {
		case 1:
			b = this.isSabahEzan;		
			break;

		case 3:
			b = this.isOgleEzan;		
			break;
			
		case 4:
			b = this.isIkindiEzan;		
			break;
			
		case 5:
			b = this.isAksamEzan;		
			break;
			
		case 6:
			b = this.isYatsiEzan;		
			break;
		}
		
		return b;
		
	}
	
	/**
	 * Same mapping for the warning switches, where each of the six indices has a case; other
	 * values give false.
	 */
	public Boolean uyariVerilsinMi(int vakitSirasi){
		
		Boolean b = false;
		
		switch (vakitSirasi) {
		case 1:
			b = this.isImsakUyari;		
			break;

		case 2:
			b = this.isGunesUyari;		
			break;
			
		case 3:
			b = this.isOgleUyari;		
			break;
			
		case 4:
			b = this.isIkindiUyari;		
			break;
			
		case 5:
			b = this.isAksamUyari;		
			break;
			
		case 6:
			b = this.isYatsiUyari;		
			break;
		}
		
		return b;
		
	}
	
	
	
	/**
	 * Acts only when Friday tracking is on, today's ogle falls on a Friday (Date.getDay returns
	 * 5), and now is more than 20 minutes before ogle. It then schedules two alarms for
	 * CumaAyarActivity: one 20 minutes before ogle asking it to silence, and one 55 minutes after
	 * ogle asking it to restore the ringer mode read while this runs.
	 */
	private void cumaKontrol(){
		
		Date c = new Date();
		
		if (isCumaTakip && this.bugun.ogle.getDay() == 5 && c.getTime() < (this.bugun.ogle.getTime() - 20*60*1000)){
			Calendar calendar = Calendar.getInstance();
			
			c = new Date();
			c.setTime(this.bugun.ogle.getTime() - 20*60*1000);	//20 dakika onceye kur
			
			calendar.setTime(c);
			
			Intent intent = new Intent(ctext, CumaAyarActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("action", "SESSIZ");
			intent.putExtra("tip", "CUMA");
			// The two alarms use different request codes, 445324 and 445323, so neither replaces
			// the other. FLAG_CANCEL_CURRENT makes a repeat call replace the earlier alarm with
			// the same code instead of adding another.
			PendingIntent pendingIntent = PendingIntent.getActivity(ctext, 445324, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			AlarmManager am = (AlarmManager) ctext.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		
			// GERI DON
			 
			AudioManager amc = (AudioManager) ctext.getSystemService(Context.AUDIO_SERVICE);
			// The mode is captured now, not at silence time, and sent with the restore alarm.
			int oncekDurum = amc.getRingerMode();
			
			c = new Date();
			c.setTime(this.bugun.ogle.getTime() + 55*60*1000);	//55 dakika sonraya kur
			
			calendar.setTime(c);
			
			Intent donIntent = new Intent(ctext, CumaAyarActivity.class);
			donIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			donIntent.putExtra("action", "Don");
			donIntent.putExtra("durum", oncekDurum);
			pendingIntent = PendingIntent.getActivity(ctext, 445323, donIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);	
		}
		
	}

	/**
	 * Sets one alarm for today at a random moment that opens MessengerActivity. nextInt(10) gives
	 * an extra 0 to 9 hours and nextInt(59) gives 0 to 58 minutes, so the time falls between 10:00
	 * and 19:58 and keeps the current seconds; for example, s 3 and d 15 give 13:15. The fixed
	 * request code with FLAG_CANCEL_CURRENT means each call replaces the previous message alarm.
	 */
	private void mesajKur(){
		
		Calendar calendar = Calendar.getInstance();
		
		Date c = new Date();
		Random generator = new Random();
		int s = generator.nextInt(10);
		int d = generator.nextInt(59);
		
		c.setHours(10+s);
		c.setMinutes(d);
		
		calendar.setTime(c);
		
		Intent intent = new Intent(ctext, MessengerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
		PendingIntent pendingIntent = PendingIntent.getActivity(ctext, 445319, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager am = (AlarmManager) ctext.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

	}
	
	/**
	 * Returns the field itself, so a caller changing these dates also changes later
	 * getSonrakiVakit answers.
	 */
	public Gun getBugun(){
		return bugun;
	}

	public int getVakitSessizSure(){
		return vakitSessizSuresi;
	}
	
	public String getSehir(){
		return sehir;
	}
	
	public String getUlke(){
		return ulke;
	}
	
	/**
	 * The prayer index is 1-based; 0 or a value above 6 throws ArrayIndexOutOfBoundsException.
	 */
	public int getEzanSesi(int i){
		return ezanSesleri[i-1];
	}
	
	/**
	 * Uses the same 1-based indexing as getEzanSesi.
	 */
	public int getUyariSesi(int i){
		return uyariSesleri[i-1];
	}
	
	public String getEzanPath(int i){
		return ezanPathleri[i-1];
	}
	
	public String getUyariPath(int i){
		return uyariPathleri[i-1];
	}
	
	public Boolean isOtomatikTakip(){
		return isOtomatikKazaTakip;
	}

	public Boolean isRemainingOut(){
		return isRemainingOut;
	}
	
	public Boolean isOutOfDate(){
		return isOutOfDate;
	}
	
	public int getSessizdeNeYap(){
		return sessizdeyken;		
	}
	
	public boolean isVakitSessiz(){
		
		return this.isVakitSessiz;
		
	}
	
	public boolean isAutoClose(){
		
		return this.isAutoClose;
		
	}
	
	//helper functions
	public static SharedPreferences getSharedPreferences(Context ctxt, String file) {
	   return ctxt.getSharedPreferences(file, Context.MODE_PRIVATE);
	}
	
	public boolean hasSecondCity(){
		return this.hasSecandCity;		
	}

	public int getActiveCity(){
		return this.aktifSehir;		
	}

	public float getLat() {
		return lat;
	}

	public float getLon() {
		return lon;
	}

	public Date getNavDate() {
		return navDate;
	}
	
	public String getNavSehir() {
		return navsehir;
	}
	
	/**
	 * Reports how many days of stored times are left. With no active city it reports 30. Otherwise
	 * it gives 29 minus the whole days since the last update, down to 0, and 1 once more than 29
	 * days have passed or on any exception. Example: an update 10 days and some hours ago gives
	 * fark 10 by integer division, so the result is 19. A future update stamp makes fark negative
	 * and the result above 29.
	 */
	public int getVakitliGunSayisi(){
		int ret = 1;
		try{
			if (this.aktifSehir < 1){
				ret = 30;
			}else{
				Date simdi = new Date();
			    long fark = (simdi.getTime() - guncelTar.getTime()) / (1000*60*60*24);
			    if (fark<=29){
			    	// Converts the long difference to an int by way of its decimal text.
			    	ret = Integer.parseInt("" + (29-fark));
			    }			    
			}
		}catch(Exception f){}
		return ret;
	}
	
	/**
	 * Returns true when any network reported by ConnectivityManager with type name WIFI or MOBILE,
	 * compared ignoring case, is connected; other type names are not counted.
	 */
	public boolean HaveNetworkConnection()
	{
	    boolean HaveConnectedWifi = false;
	    boolean HaveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) ctext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo)
	    {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                HaveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                HaveConnectedMobile = true;
	    }
	    return HaveConnectedWifi || HaveConnectedMobile;
	}
	
	/**
	 * Reads tomorrow's imsak from yarin, which only the constructor fills, with the offset already
	 * added there.
	 */
	public Date getYarinImsak(){
		return this.yarin.getImsak();		
	}

}
