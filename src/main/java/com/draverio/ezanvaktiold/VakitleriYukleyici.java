/*
 * Fetches a run of daily prayer times for a country and city from a SOAP web service, turns each
 * returned row into a Gun, and stores the days in SharedPreferences. VakitleriGetir and
 * VakitleriGetir2 send the same request and differ only in the slot they fill: slot 1 writes the
 * times to "VAKITLER" and the location to "ulke"/"sehir" in "ULKE", while slot 2 uses "VAKITLER2"
 * and "ulke2"/"sehir2". Both return false on any network or parse exception, or when fewer than 10
 * days came back. They save the location only after vakitleriKaydet has committed the times, and
 * that method clears the chosen file first, so each successful fetch replaces the previous data.
 */
package com.draverio.ezanvaktiold;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VakitleriYukleyici {
	
	/**
	 * Context used to open the preference files; held for the life of this object.
	 */
	private Context ctx;
	private ParseUtil pu = new ParseUtil();
	public VakitleriYukleyici( Context c){
		ctx = c ;
	}

/**
 * Fills slot 1 and returns true only when the request, the parsing, the save of the times and the
 * save of the location all succeed.
 */
public boolean VakitleriGetir(String ulke, String sehir) {
	
	
	String SOAP_ACTION = "http://www.prayerservice.example/VakitleriGetir";
	String METHOD_NAME = "VakitleriGetir";
	String NAMESPACE = "http://www.prayerservice.example/";
	String URL = "https://service.prayerservice.example/ezanvaktiservice.asmx";
	
	
	// String concatenation turns the int key into text.
	String pwd = "" + EzanSession.getSessionKey();
	
	List<Gun> vakitler = new ArrayList<Gun>();
	
		// The request carries three string properties under the service namespace; the security
		// code is the session key as text.
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("sehir", sehir);
		request.addProperty("ulke", ulke);
		request.addProperty("guvenlikKodu", pwd);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		try {
			// These flags make ksoap2 write the body in the plain style an .asmx service expects:
			// no type attributes and no id/root adornments.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);

			// The reply is read as a list of rows, each a SoapObject whose properties 0 to 6 are
			// the date and the six times in order; a reply of another shape makes a cast throw,
			// and the method returns false.
			SoapObject response = (SoapObject) envelope.getResponse();

			for (int s = 0; s < response.getPropertyCount(); s++) {
				SoapObject nameResult = (SoapObject) response.getProperty(s);
				// Rows whose date field is empty or the literal "NULL" are skipped, so they do not
				// count toward the 10-day minimum below.
				if( !"".equals(nameResult.getProperty(0).toString()) && !"NULL".equals(nameResult.getProperty(0).toString())){
					Gun birgun = new Gun();
					
					birgun.setTarih(pu.parseStringtoDateforFile(nameResult.getProperty(0).toString()));
					birgun.setImsak(pu.parseStringtoDateforFile(nameResult.getProperty(1).toString()));
					birgun.setGunes(pu.parseStringtoDateforFile(nameResult.getProperty(2).toString()));
					birgun.setOgle(pu.parseStringtoDateforFile(nameResult.getProperty(3).toString()));
					birgun.setIkindi(pu.parseStringtoDateforFile(nameResult.getProperty(4).toString()));
					birgun.setAksam(pu.parseStringtoDateforFile(nameResult.getProperty(5).toString()));
					birgun.setYatsi(pu.parseStringtoDateforFile(nameResult.getProperty(6).toString()));
					vakitler.add(birgun);
				}
				
			}
		} catch (Exception e) {
			// Any exception from the network call, a cast or date parsing discards the rows parsed
			// so far.
			return false;
		}
		
		// At least 10 parsed days are required; for example, 9 valid rows return false and leave
		// the stored data untouched.
		if(vakitler.size() < 10 )
			return false;
		else{
			
			// The location is written only after the new times are committed, so "ULKE" is updated
			// only together with fresh times.
			if(vakitleriKaydet(vakitler,1)){
				SharedPreferences settings = ctx.getSharedPreferences("ULKE",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				try {
					
					editor.putString("ulke", ulke );
		        	editor.putString("sehir", sehir);
		        	// commit writes before returning, so readers that run after this call see the
		        	// new location.
		        	editor.commit();
		        	return true;
					
				} catch (Exception ignore) {
					return false;
				}
			}else{
				return false;
			}
			
		}
}
/**
 * Same request and checks as VakitleriGetir, but the result goes to slot 2: "VAKITLER2" and the
 * keys "ulke2"/"sehir2".
 */
public boolean VakitleriGetir2(String ulke, String sehir) {
	
	
	String SOAP_ACTION = "http://www.prayerservice.example/VakitleriGetir";
	String METHOD_NAME = "VakitleriGetir";
	String NAMESPACE = "http://www.prayerservice.example/";
	String URL = "https://service.prayerservice.example/ezanvaktiservice.asmx";
	
	
	String pwd = "" + EzanSession.getSessionKey();
	
	List<Gun> vakitler = new ArrayList<Gun>();
	
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("sehir", sehir);
		request.addProperty("ulke", ulke);
		request.addProperty("guvenlikKodu", pwd);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		try {
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject response = (SoapObject) envelope.getResponse();

			for (int s = 0; s < response.getPropertyCount(); s++) {
				SoapObject nameResult = (SoapObject) response.getProperty(s);
				if( !"".equals(nameResult.getProperty(0).toString()) && !"NULL".equals(nameResult.getProperty(0).toString())){
					Gun birgun = new Gun();
					
					birgun.setTarih(pu.parseStringtoDateforFile(nameResult.getProperty(0).toString()));
					birgun.setImsak(pu.parseStringtoDateforFile(nameResult.getProperty(1).toString()));
					birgun.setGunes(pu.parseStringtoDateforFile(nameResult.getProperty(2).toString()));
					birgun.setOgle(pu.parseStringtoDateforFile(nameResult.getProperty(3).toString()));
					birgun.setIkindi(pu.parseStringtoDateforFile(nameResult.getProperty(4).toString()));
					birgun.setAksam(pu.parseStringtoDateforFile(nameResult.getProperty(5).toString()));
					birgun.setYatsi(pu.parseStringtoDateforFile(nameResult.getProperty(6).toString()));
					vakitler.add(birgun);
				}
				
			}
		} catch (Exception e) {
			return false;
		}
		
		if(vakitler.size() < 10 )
			return false;
		else{
			
			if(vakitleriKaydet(vakitler,2)){
				SharedPreferences settings = ctx.getSharedPreferences("ULKE",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				try {
					
					editor.putString("ulke2", ulke );
		        	editor.putString("sehir2", sehir);
		        	editor.commit();
		        	return true;
					
				} catch (Exception ignore) {
					return false;
				}
			}else{
				return false;
			}
			
		}
}
	
	/**
	 * Writes to "VAKITLER" when sira is 1 and to "VAKITLER2" for any other value, so 0 or 3 also
	 * go to slot 2. Keys "0", "1", … hold each day's date in list order, "<formatted
	 * time>-<PRAYER>" holds each full time, and "guncelleme" holds midnight of the first day. It
	 * returns false on an exception, and in that case nothing is committed.
	 */
	public Boolean vakitleriKaydet(List<Gun> gunler, int sira){
		ctx.getSharedPreferences("VAKITLER",Context.MODE_PRIVATE);
		
		SharedPreferences settings;
		if(sira == 1)
			settings = ctx.getSharedPreferences("VAKITLER",Context.MODE_PRIVATE);
		else
			settings = ctx.getSharedPreferences("VAKITLER2",Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		
		try {
			// The clear takes effect together with the puts at commit, so keys left from an
			// earlier, longer list disappear; an exception before commit keeps the old contents.
			editor.clear();
			
    		Date ilkgun = new Date();
    		
    		for (int i  = 0; i < gunler.size(); i++) {
    			Gun birgun = gunler.get(i);
				// The first day's imsak seeds ilkgun. With an empty list, ilkgun stays at the
				// current time and is then truncated to its midnight.
				if(i==0)
					ilkgun.setTime(birgun.imsak.getTime());
				
				editor.putString(""+i,pu.parseTarihforVakitToString(birgun.getTarih()));
				// Each key is the time's own text from parseTarihforVakitToString plus a suffix
				// naming the prayer, so a reader finds a time by that text and the name.
				editor.putString(pu.parseTarihforVakitToString(birgun.getImsak() )+ "-IMSAK", pu.parseGunToString(birgun.getImsak()));
				editor.putString(pu.parseTarihforVakitToString(birgun.getGunes() )+ "-GUNES", pu.parseGunToString(birgun.getGunes()));
				editor.putString(pu.parseTarihforVakitToString(birgun.getOgle())+ "-OGLE", pu.parseGunToString(birgun.getOgle()));
				editor.putString(pu.parseTarihforVakitToString(birgun.getIkindi() )+ "-IKINDI", pu.parseGunToString(birgun.getIkindi()));
				editor.putString(pu.parseTarihforVakitToString(birgun.getAksam() )+ "-AKSAM", pu.parseGunToString(birgun.getAksam()));
				editor.putString(pu.parseTarihforVakitToString(birgun.getYatsi() )+ "-YATSI", pu.parseGunToString(birgun.getYatsi()));
				
			}
    		// the update date is midnight of the first stored day
        	ilkgun.setHours(0);
        	ilkgun.setMinutes(0);
        	ilkgun.setSeconds(0);
        	
        	// The setters above work in the device's default time zone and leave the milliseconds
        	// unchanged; the value is stored in the same text format as the times.
        	editor.putString("guncelleme", pu.parseGunToString(ilkgun));
        	editor.commit();
    		
    		return true;
		}catch (Exception e) {
			return false;
		}
		
		
	}
	
}
