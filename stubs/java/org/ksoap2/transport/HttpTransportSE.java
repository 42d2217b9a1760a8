// Stand-in for ksoap2, written by the project because no registry here serves it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	String url;
	String xmlVersionTag = "";
	int timeout = 20000;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject out = (SoapObject) envelope.bodyOut;
		StringBuilder sb = new StringBuilder(xmlVersionTag);
		sb.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>");
		// Writes every request the same way, ignoring the envelope's dotNet, implicitTypes and
		// adornment flags, which ksoap2 applies.
		sb.append('<').append(out.getName()).append(" xmlns=\"").append(escape(out.getNamespace())).append("\">");
		for (int i = 0; i < out.getPropertyCount(); i++) {
			String name = out.getPropertyName(i);
			Object value = out.getProperty(i);
			sb.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
					.append("</").append(name).append('>');
		}
		sb.append("</").append(out.getName()).append("></soap:Body></soap:Envelope>");
		byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			int status = conn.getResponseCode();
			if (status != 200)
				throw new IOException("HTTP " + status + " from " + url);
			InputStream is = conn.getInputStream();
			Document doc;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				doc = f.newDocumentBuilder().parse(is);
			} catch (Exception e) {
				throw new IOException("Bad SOAP reply: " + e, e);
			} finally {
				is.close();
			}
			Element soapBody = firstChild(doc.getDocumentElement(), "Body");
			Element response = soapBody == null ? null : firstChild(soapBody, null);
			if (response == null)
				throw new IOException("SOAP reply without a body");
			if ("Fault".equals(response.getLocalName()) && SoapEnvelope.ENV.equals(response.getNamespaceURI())) {
				Element fs = firstChild(response, "faultstring");
				throw new IOException("SOAP fault: " + (fs != null ? fs : response).getTextContent().trim());
			}
			envelope.bodyIn = read(response);
		} finally {
			conn.disconnect();
		}
	}

	static Object read(Element e) {
		Element child = firstChild(e, null);
		if (child == null && e.getTextContent().isEmpty())
			return new SoapObject(e.getNamespaceURI(), e.getLocalName());
		if (child == null)
			return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (; child != null; child = next(child))
			o.addProperty(child.getLocalName(), read(child));
		return o;
	}

	static Element firstChild(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	static Element next(Element e) {
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
