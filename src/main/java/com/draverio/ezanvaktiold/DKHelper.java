/*
 * Fetches a person's pending request list from a SOAP web service and turns each returned row into
 * a DuaIstegi. The one method builds a SOAP 1.1 request in .NET style that carries the security
 * code and the given id as the "email" property. It posts the request and walks three nested
 * levels of the response. It then reads eight fields from each row by position, and the date field
 * is converted by ParseUtil.
 */
package com.draverio.ezanvaktiold;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DKHelper {
	private String pwd = "YOUR_SECURITY_CODE";
	private String URL = "http://www.prayerapp.example/ezanvaktiservice.asmx";
	private String NAMESPACE = "http://www.prayerapp.example/";
	
	private ParseUtil pu = new ParseUtil();

/**
 * Any exception is caught and the list built so far is returned, so a failure part way through
 * yields a partial list rather than an error. For example, if the third row has a non-numeric id,
 * the first two rows come back. Callers cannot tell an empty result from a failed call.
 */
public ArrayList<DuaIstegi> bekleyenlerListesi(String kisiId) {
		ArrayList<DuaIstegi> liste = new ArrayList<DuaIstegi>();
		String SOAP_ACTION = NAMESPACE + "DuaBekleyenListesi";

		String METHOD_NAME = "DuaBekleyenListesi";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("guvenlikKodu", pwd);
		request.addProperty("email", kisiId);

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
			// The response is read as wrapper, then property 0, then property 0 again to reach the
			// row container. If that shape differs, a ClassCastException or index error ends in
			// the catch with an empty list.
			SoapObject res = (SoapObject) response.getProperty(0);
			SoapObject rep = (SoapObject) res.getProperty(0);

			for (int s = 0; s < rep.getPropertyCount(); s++) {
				DuaIstegi item = new DuaIstegi();
				SoapObject result = (SoapObject) rep.getProperty(s);
				// Fields are read by index 0 to 7 in the same order as the setters below, so the
				// service's column order must match this sequence exactly.
				item.setId(Integer.parseInt(result.getProperty(0).toString()));
				item.setEmail(result.getProperty(1).toString());
				item.setTuru(Integer.parseInt(result.getProperty(2).toString()));
				item.setKayitTarihi(pu.parseTrueStringtoDate(result.getProperty(3).toString()));
				item.setDurumu(Integer.parseInt(result.getProperty(4).toString()));
				item.setHedefdua(Integer.parseInt(result.getProperty(5).toString()));
				item.setGerceklesendua(Integer.parseInt(result.getProperty(6).toString()));
				item.setAciklama(result.getProperty(7).toString());
				liste.add(item);
			
			}

			return liste;

		} catch (Exception e) {

			return liste;

		}
		
	}	
	
}
