/*
 * Calls the sessionId SOAP operation over HTTP and turns the returned string into an integer. If
 * the call fails, key stays "00".
 */
package com.draverio.ezanvaktiold;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EzanSession {
	
	public static int getSessionKey()
	{
		String SOAP_ACTION = "http://www.ezanservice.example/sessionId";
		String METHOD_NAME = "sessionId";
		SoapObject request=new SoapObject("http://www.ezanservice.example/", METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		String key="00";
		try {
		    envelope.dotNet=true;
		    envelope.setOutputSoapObject(request);
		    envelope.implicitTypes = true;
		    envelope.setAddAdornments(false);
		    HttpTransportSE androidHttpTransport = new HttpTransportSE("http://service.ezanservice.example/ezanvaktiservice.asmx");
		    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		    androidHttpTransport.call(SOAP_ACTION, envelope);
			key = envelope.getResponse().toString();
		}
		catch(Exception e)
		{
		
		}
		// last digit is the multiplier count, the rest is the base value
		int s=Integer.parseInt(key.subSequence(key.length()-1, key.length()).toString());
		// Example: key "123" gives s=3 and carpilan=12. The loop then adds 12*2 + 12*1 = 36. For
		// the fallback "00", s is 0, so the loop never runs and the result is 0.
		int carpilan=Integer.parseInt(key.subSequence(0, key.length()-1).toString());
		int toReturn=0;
		for(s--;s>0;s--)
		{
			toReturn+=carpilan*s;
		}
		return toReturn;
		
	}

}
