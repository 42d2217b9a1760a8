/*
 * Wraps the hatim operations of a SOAP web service and turns each reply into plain Java values.
 * Each public method builds a request for one operation, fills in its parameters, and sends it as
 * a .NET-style SOAP 1.1 envelope over HTTP. The reply is then parsed into Hatim or HatimGorevi
 * objects, an int array, a count or a yes/no flag. Methods that send guvenlikKodu first copy the
 * current session key from EzanSession into the shared pwd field. Failures never propagate; they
 * come back as an empty or partial list, null, false or 0, depending on the method.
 */
package com.draverio.ezanvaktiold.hatim;

import android.util.Log;

import com.draverio.ezanvaktiold.EzanSession;
import com.draverio.ezanvaktiold.ParseUtil;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HatimHelper {
	/**
	 * Each method that sends guvenlikKodu overwrites this with the session key just before use, so
	 * the initial value is only what it holds before the first such call.
	 */
	private String pwd="YOUR_SECURITY_CODE";
	private String URL="https://service.vendor.example/ezanvaktiservice.asmx";
	private String NAMESPACE="http://www.vendor.example/";
	/**
	 * Shared date parser used when reading rows; the two list methods use parseTrueStringtoDate,
	 * while getGorevlerim uses parseBaseStringtoDate.
	 */
	private ParseUtil pu=new ParseUtil();
	/**
	 * Calls HatimListesi with the session key and returns one Hatim per row of the reply, in reply
	 * order.
	 */
	public  ArrayList<Hatim> hatimlerListesi(){
		ArrayList<Hatim> liste=new ArrayList<Hatim>();
		String SOAP_ACTION = "http://www.vendor.example/HatimListesi";
		String METHOD_NAME = "HatimListesi";

		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
		pwd=""+EzanSession.getSessionKey();
		request.addProperty("guvenlikKodu",pwd);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		try{
			// dotNet encodes parameters the way ASP.NET services expect, implicitTypes drops
			// xsi:type attributes, and turning adornments off leaves out id/href attributes.
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			// The reply wraps its rows in one container element, so rows are read from the first
			// child rather than from the reply itself.
			SoapObject rep=(SoapObject)response.getProperty(0);	
			
			for(int s=0;s<rep.getPropertyCount();s++)
			{	
				Hatim item=new Hatim();

				SoapObject result = (SoapObject) rep.getProperty(s);
				// Fields are read by position: 0 id, 1 no, 2 start date, 3 and 4 ratios, 5 to 8
				// strings. A row with fewer than nine children throws here and ends the loop.
				item.setId(result.getProperty(0).toString());
				item.setNo(result.getProperty(1).toString());
				item.setBaslamaTarihi(pu.parseTrueStringtoDate(result.getProperty(2).toString()));
				// Ratios must be plain numeric text, for example "0.25" becomes 0.25; anything
				// else throws NumberFormatException.
				item.setPaylasilmaOrani(Double.parseDouble(result.getProperty(3).toString()));
				item.setOkunmaOrani(Double.parseDouble(result.getProperty(4).toString()));
				item.setAciklama(result.getProperty(5).toString());
				item.setDiger(result.getProperty(6).toString());
				item.setIdentifier(result.getProperty(7).toString());
				item.setOturum(result.getProperty(8).toString());
				liste.add(item);
			}

		}catch(Exception e){

		}


		return liste;	


	}
	/**
	 * Same request shape and row parsing as hatimlerListesi, but against the CevsenHatimListesi
	 * operation, so both lists share the Hatim type.
	 */
	public  ArrayList<Hatim> cevsenlerListesi(){
		ArrayList<Hatim> liste=new ArrayList<Hatim>();
		String SOAP_ACTION = "http://www.vendor.example/CevsenHatimListesi";
		String METHOD_NAME = "CevsenHatimListesi";

		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
		pwd=""+EzanSession.getSessionKey();
		request.addProperty("guvenlikKodu",pwd);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		try{
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			SoapObject rep=(SoapObject)response.getProperty(0);	
			
			for(int s=0;s<rep.getPropertyCount();s++)
			{	
				Hatim item=new Hatim();
				SoapObject result = (SoapObject) rep.getProperty(s);

				item.setId(result.getProperty(0).toString());
				item.setNo(result.getProperty(1).toString());
				item.setBaslamaTarihi(pu.parseTrueStringtoDate(result.getProperty(2).toString()));
				item.setPaylasilmaOrani(Double.parseDouble(result.getProperty(3).toString()));
				item.setOkunmaOrani(Double.parseDouble(result.getProperty(4).toString()));
				item.setAciklama(result.getProperty(5).toString());
				item.setDiger(result.getProperty(6).toString());
				item.setIdentifier(result.getProperty(7).toString());
				item.setOturum(result.getProperty(8).toString());
				liste.add(item);
			}

		}catch(Exception e){

		}


		return liste;	


	}

	/**
	 * Returns one int per child of the reply; for example, children "3","0","7" give {3,0,7}.
	 * Returns null when hatimId is null, is the text "null", or the call fails before the array is
	 * created.
	 */
	public  int[] hatimDurumu(String hatimId,String kisiId,String tip){

		int[] liste=null;

		String SOAP_ACTION = "http://www.vendor.example/HatimDurumu";
		String METHOD_NAME = "HatimDurumu";

		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
		if(kisiId!=null)
		{
			if(kisiId.equals(new String("null")))
			{
			}
		}
		if(hatimId!=null)
		{
			// The literal text "null", such as a null concatenated into a string, counts as a
			// missing id.
			if(hatimId.equals(new String("null")))
				return null;
			request.addProperty("HatimId",hatimId);
			request.addProperty("BolumTuru",tip);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			try{
				envelope.dotNet=true;
				envelope.setOutputSoapObject(request);
				envelope.implicitTypes = true;
				envelope.setAddAdornments(false);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject)envelope.getResponse();
				// The array is sized before parsing, so if a later child is not an integer, the
				// slots after it keep 0 and the partly filled array is still returned.
				liste=new int[response.getPropertyCount()];
				for(int s=0;s<response.getPropertyCount();s++)
				{	
					liste[s]=Integer.parseInt(response.getProperty(s).toString());
				}

			}catch(Exception e){

			}
		}

		return liste;
	}
	/**
	 * Reserves a part (BolumTuru plus BolumNo) of a hatim for a person; returns true only when the
	 * reply parses to an integer above 0.
	 */
	public boolean hatimGorevAl(String hatimId,String kisiId,String tip,int tipId,String sifre){
		boolean isOk=false;
		String SOAP_ACTION = "http://www.vendor.example/HatimGorevAl";
		String METHOD_NAME = "HatimGorevAl";

		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
		// A null password, or the text "null", is sent as an empty string so the Oturum parameter
		// is always present.
		if(sifre==null||sifre.equals(new String("null")))
			sifre="";

		request.addProperty("HatimId",hatimId);
		request.addProperty("identifier",kisiId);
		request.addProperty("BolumTuru",tip);
		request.addProperty("BolumNo",tipId);
		request.addProperty("Oturum",sifre);
		pwd=""+EzanSession.getSessionKey();
		
		request.addProperty("guvenlikKodu",pwd);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		try{
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Object response =envelope.getResponse();

			String s=response.toString();
			// A non-numeric reply throws here and is caught, so it reads as false, the same as a
			// reply of 0 or below.
			int i=Integer.parseInt(s);
			if(i>0)
				isOk=true;
		}catch(Exception e){

		}

		return isOk;

	}
	/**
	 * Marks a part as read, using the same parameters as hatimGorevAl minus the password and
	 * session key; true only for a positive integer reply.
	 */
	public boolean hatimOkundu(String hatimId,String kisiId,String tip,int tipId){
		boolean isOk=false;
		String SOAP_ACTION = "http://www.vendor.example/HatimOkundu";
		String METHOD_NAME = "HatimOkundu";


		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
		request.addProperty("HatimId",hatimId);
		request.addProperty("identifier",kisiId);
		request.addProperty("BolumTuru",tip);
		request.addProperty("BolumNo",tipId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		try{
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Object response =envelope.getResponse();

			String s=response.toString();
			int i=Integer.parseInt(s);
			if(i>0)
				isOk=true;
		}catch(Exception e){

		}



		return isOk;
	}
	/**
	 * Starts a new Quran hatim and returns -1 when the reply is exactly "Max", otherwise the reply
	 * parsed as an int; any exception gives 0.
	 */
	public int hatimBaslat(String kisiId,String sifre ){
		
		String authentication=sifre;
		// Only "null" and "NULL" are cleared; the check is case-sensitive, so "Null" is sent
		// unchanged.
		if(authentication==null||authentication.equals("NULL")||authentication.equals("null"))
			authentication="";

		int donen=0;
		String SOAP_ACTION = "http://www.vendor.example/HatimBaslat";
		String METHOD_NAME = "HatimBaslat";

		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
		pwd=""+EzanSession.getSessionKey();
		request.addProperty("guvenlikKodu",pwd);
		request.addProperty("Aciklama","");
		request.addProperty("Diger","");
		request.addProperty("identifier",kisiId);
		request.addProperty("oturum",authentication);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		try{
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Object response =envelope.getResponse();

			String s=response.toString();
			if(s.equals(new String("Max")))
				donen=-1;
			else
				donen=Integer.parseInt(s);
		}catch(Exception e){
			// A reply of "0" also yields 0, so callers cannot tell a server zero from a failure.
			Log.v("S",e.toString());
			donen=0;
		}

		return donen;
	}
	/**
	 * Same flow and return rule as hatimBaslat, sent to the CevsenHatimBaslat operation.
	 */
	public int cevsenBaslat(String kisiId,String sifre ){
		String authentication=sifre;
		if(authentication==null||authentication.equals("NULL")||authentication.equals("null"))
			authentication="";

		int donen=0;
		String SOAP_ACTION = "http://www.vendor.example/CevsenHatimBaslat";
		String METHOD_NAME = "CevsenHatimBaslat";

		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
pwd=""+EzanSession.getSessionKey();
request.addProperty("guvenlikKodu",pwd);
		request.addProperty("Aciklama","");
		request.addProperty("Diger","");
		request.addProperty("identifier",kisiId);
		request.addProperty("oturum",authentication);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		try{
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Object response =envelope.getResponse();

			String s=response.toString();
			if(s.equals(new String("Max")))
				donen=-1;
			else
				donen=Integer.parseInt(s);
		}catch(Exception e){
			Log.v("S",e.toString());
			donen=0;
		}

		return donen;		
	}
	/**
	 * Gives up a reserved part through the HatimVazgec operation; true only for a positive integer
	 * reply.
	 */
	public boolean hatimIptal(String hatimId,String kisiId,String tip,int tipId){
		boolean isOk=false;

		String SOAP_ACTION = "http://www.vendor.example/HatimVazgec";
		String METHOD_NAME = "HatimVazgec";

		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
		request.addProperty("HatimId",hatimId);
		request.addProperty("identifier",kisiId);
		request.addProperty("BolumTuru",tip);
		request.addProperty("BolumNo",tipId);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		try{
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Object response =envelope.getResponse();

			String s=response.toString();
			int i=Integer.parseInt(s);
			if(i>0)
				isOk=true;
		}catch(Exception e){

		}

		return isOk;



	}
	/**
	 * Lists the parts reserved by one person; returns null on any failure so callers can tell a
	 * failed call from an empty list.
	 */
	public  ArrayList<HatimGorevi> getGorevlerim(String kisiId){

		ArrayList<HatimGorevi> liste=new ArrayList<HatimGorevi>();


		String SOAP_ACTION = "http://www.vendor.example/HatimGorevlerim";
		String METHOD_NAME = "HatimGorevlerim";

		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
		request.addProperty("identifier",kisiId);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		try{
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			SoapObject rep=(SoapObject)response.getProperty(0);	
			// Rows sit two container levels deep in this reply, one more than in the hatim lists.
			rep=(SoapObject)rep.getProperty(0);
			for(int s=0;s<rep.getPropertyCount();s++)
			{	
				HatimGorevi gorevi=new HatimGorevi();

				SoapObject result = (SoapObject) rep.getProperty(s);
				gorevi.setTuru(result.getProperty(0).toString());
				gorevi.setDegeri(Integer.parseInt(result.getProperty(1).toString()));
				// Dates here use parseBaseStringtoDate rather than the parser used for hatim rows.
				gorevi.setAlimTarihi(pu.parseBaseStringtoDate(result.getProperty(2).toString()));
				gorevi.setHatimId(result.getPropertyAsString(3));
				gorevi.setNo(Integer.parseInt(result.getProperty(4).toString()));
				
				liste.add(gorevi);
			}

		}catch(Exception e){
			
			// Discards any rows already parsed, so a partial result is never returned.
			liste=null;

		}


		return liste;


	}
	
	/**
	 * Non-static inner class, so instances need an enclosing HatimHelper; outside this class they
	 * are created as helper.new Hatim().
	 */
	public class Hatim {
		private String id;
		private String no;
		private Date baslamaTarihi;
		private double paylasilmaOrani;
		private double okunmaOrani;
		private String aciklama;
		private String diger;
		private String identifier;
		private String Oturum;
		public String getOturum() {
			return Oturum;
		}
		public void setOturum(String oturum) {
			Oturum = oturum;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getNo() {
			return no;
		}
		public void setNo(String no) {
			this.no = no;
		}
		public Date getBaslamaTarihi() {
			return baslamaTarihi;
		}
		public void setBaslamaTarihi(Date baslamaTarihi) {
			this.baslamaTarihi = baslamaTarihi;
		}
		public double getPaylasilmaOrani() {
			return paylasilmaOrani;
		}
		public void setPaylasilmaOrani(double paylasilmaOrani) {
			this.paylasilmaOrani = paylasilmaOrani;
		}
		public double getOkunmaOrani() {
			return okunmaOrani;
		}
		public void setOkunmaOrani(double okunmaOrani) {
			this.okunmaOrani = okunmaOrani;
		}
		public String getAciklama() {
			return aciklama;
		}
		public void setAciklama(String aciklama) {
			this.aciklama = aciklama;
		}
		public String getDiger() {
			return diger;
		}
		public void setDiger(String diger) {
			this.diger = diger;
		}
		public String getIdentifier() {
			return identifier;
		}
		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}
	}
	
/**
 * Non-static inner class holding one reserved part, filled only by getGorevlerim from fields 0 to
 * 4 of a row.
 */
public class HatimGorevi {
	private int no;
	private String turu;
	private String hatimId;
	private int degeri;
	private Date alimTarihi;
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getTuru() {
		return turu;
	}
	public void setTuru(String turu) {
		this.turu = turu;
	}
	public String getHatimId() {
		return hatimId;
	}
	public void setHatimId(String hatimId) {
		this.hatimId = hatimId;
	}
	public int getDegeri() {
		return degeri;
	}
	public void setDegeri(int degeri) {
		this.degeri = degeri;
	}
	public Date getAlimTarihi() {
		return alimTarihi;
	}
	public void setAlimTarihi(Date alimTarihi) {
		this.alimTarihi = alimTarihi;
	}
};
	
}
