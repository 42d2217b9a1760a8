/*
 * Lets the user pick a country and city from lists served by a SOAP web service, then loads prayer
 * times for that pair. Network calls run on background threads and leave their results in ulkeler
 * and sehirler. The Handler listeGeldi then applies them on the main thread. The flow is onResume
 * → UlkeleriGetir → message 0 fills the country spinner; a country selection → SehirleriGetir →
 * message 1 fills the city spinner; the button → hallet → VakitleriGetir → message 3 saves the
 * pair in "ULKE" preferences and opens AyarlarActivity. The saved pair also seeds ulke and sehir
 * in onCreate.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UlkeSehirAyarActivity extends Activity {

	/**
	 * Written by UlkeleriGetir on a worker thread and read by message 0 on the main thread.
	 */
	String[] ulkeler;
	/**
	 * Written by SehirleriGetir on a worker thread and read by message 1.
	 */
	String[] sehirler;
	List<Gun> vakitler;
	/**
	 * Current choice shown on the button, with "" meaning nothing chosen. Both background threads
	 * and the main thread write it.
	 */
	String ulke = "";
	String sehir = "";
	ParseUtil pu;

	public UlkeSehirAyarActivity() {
		pu = new ParseUtil();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ulkeyukle);
		Spinner spinner = (Spinner) findViewById(R.id.spinnerUlke);
		Spinner spinner1 = (Spinner) findViewById(R.id.spinnerSehir);

		Button btn = (Button) findViewById(R.id.btnVakitleriYukle);

		// Only a warning. The country list is still requested in onResume.
		if (!HaveNetworkConnection()) {
			Toast.makeText(this, R.string.internetyok, Toast.LENGTH_SHORT)
					.show();
		}

		SharedPreferences settings = getSharedPreferences("ULKE", MODE_PRIVATE);
		ulke = settings.getString("ulke", "");
		sehir = settings.getString("sehir", "");

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// An empty entry is not sent to the service; the user is asked to load a country
				// instead.
				if (!"".equals(arg0.getSelectedItem().toString())) {
					// The city list is fetched off the UI thread. ulke is set before SehirleriGetir
					// posts the cities, so the button label shows the new country beside them.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ulke = arg0.getSelectedItem().toString();
							SehirleriGetir(arg0.getSelectedItem().toString());
						}
					}).start();
				} else
					Toast.makeText(UlkeSehirAyarActivity.this,
							R.string.onceulkeyukle, Toast.LENGTH_SHORT).show();

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A real city replaces sehir and relabels the button. An empty entry only shows a
				// hint.
				if (!"".equals(arg0.getSelectedItem().toString())) {
					sehir = arg0.getSelectedItem().toString();
					butonAdiniDegistir();
				} else
					Toast.makeText(UlkeSehirAyarActivity.this,
							R.string.sehirsecin, Toast.LENGTH_SHORT).show();

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The click thread only runs hallet, which starts another thread for the download.
				new Thread(new Runnable() {
					public void run() {
						hallet();
					}
				}).start();

			}
		});

	}

	public void onResume() {
		super.onResume();
		// Both layouts are made visible and the country list is fetched again on every resume.
		LinearLayout ll = (LinearLayout) findViewById(R.id.gizleLayout);
		ll.setVisibility(LinearLayout.VISIBLE);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.gizleLayout2);
		ll2.setVisibility(LinearLayout.VISIBLE);
		
		new Thread(new Runnable() {
			public void run() {
				UlkeleriGetir();
			}
		}).start();
	}

	private void hallet() {
		try {
			if (ulke != "" || sehir != "") {
				new Thread(new Runnable() {
					public void run() {
						VakitleriGetir(ulke, sehir);
					}
				}).start();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.hata, Toast.LENGTH_SHORT).show();
		}
	}

	public void UlkeleriGetir() {

		String SOAP_ACTION = "http://www.vendor.example/UlkeleriGetir";
		String METHOD_NAME = "UlkeleriGetir";
		String NAMESPACE = "http://www.vendor.example/";

		String URL = "http://service.vendor.example/ezanvaktiservice.asmx";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// String concatenation turns the int key into text.
		String pwd = "" + EzanSession.getSessionKey();
		request.addProperty("guvenlikKodu", pwd);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		try {
			// Settings for an ASP.NET .asmx service: dotNet makes ksoap2 encode parameters the way
			// .NET expects, and implicitTypes with adornments off leaves type and id attributes
			// out of the request.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);

			// Each child of the response is a SoapObject whose first property is a country name.
			// Three children give a three-element array.
			SoapObject response = (SoapObject) envelope.getResponse();
			ulkeler = new String[response.getPropertyCount()];
			for (int s = 0; s < response.getPropertyCount(); s++) {
				SoapObject nameResult = (SoapObject) response.getProperty(s);
				ulkeler[s] = nameResult.getProperty(0).toString();
			}
			// Message 0 hands the filled array to the main thread, where the spinner adapter is
			// built.
			listeGeldi.sendEmptyMessageDelayed(0, 1);

		} catch (Exception e) {
			// Any failure, network or cast, ends here on the worker thread, so the toast is posted
			// to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(UlkeSehirAyarActivity.this,
							R.string.webservisihatasi, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

	}

	// 0: countries loaded, 1: cities loaded, 3: times saved, 4/5: errors
	private Handler listeGeldi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what value with no case, such as 2, does nothing.
			switch (msg.what) {
			case 0:

				Spinner spinnerr = (Spinner) findViewById(R.id.spinnerUlke);
				// The adapter wraps the ulkeler array as it stands when the message is handled.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						UlkeSehirAyarActivity.this, R.layout.spinner_item,
						ulkeler);
				spinnerr.setAdapter(adapter);

				break;
			case 1:
				Spinner spinn = (Spinner) findViewById(R.id.spinnerSehir);
				ArrayAdapter<String> adapte = new ArrayAdapter<String>(
						UlkeSehirAyarActivity.this, R.layout.spinner_item,
						sehirler);
				spinn.setAdapter(adapte);
				// Setting the adapter selects the first city, and that city is taken at once. An
				// empty city list leaves no city.
				sehir = spinn.getSelectedItem() == null ? "" : spinn.getSelectedItem().toString();
				butonAdiniDegistir();

				break;
			case 3:
				Toast.makeText(UlkeSehirAyarActivity.this,
						R.string.vakitleirkayitbasarili, Toast.LENGTH_SHORT)
						.show();
				// The pair saved comes from what the spinners show, not from the ulke and sehir
				// fields. If either selection is null, the failure toast shows, but the code below
				// still sets RESULT_OK and opens AyarlarActivity.
				Spinner spinner = (Spinner) findViewById(R.id.spinnerUlke);
				Spinner spinner1 = (Spinner) findViewById(R.id.spinnerSehir);
				SharedPreferences settings = getSharedPreferences("ULKE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				try {

					editor.putString("ulke", spinner.getSelectedItem()
							.toString());
					editor.putString("sehir", spinner1.getSelectedItem()
							.toString());
					editor.commit();
				} catch (Exception e) {
					Toast.makeText(UlkeSehirAyarActivity.this,
							R.string.vakitlerikayitbasarisiz,
							Toast.LENGTH_SHORT).show();

				}
				Intent intent = new Intent(UlkeSehirAyarActivity.this,
						AyarlarActivity.class);
				// The result is set before finish, so the caller receives RESULT_OK.
				UlkeSehirAyarActivity.this.setResult(RESULT_OK);
				UlkeSehirAyarActivity.this.startActivity(intent);
				finish();
				break;

			case 4:
				Toast.makeText(UlkeSehirAyarActivity.this, R.string.sehirsecin,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(UlkeSehirAyarActivity.this,
						R.string.vakitlerikayitbasarisiz, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};

	public void SehirleriGetir(String ulke) {

		String SOAP_ACTION = "http://www.vendor.example/SehirleriGetir";
		String METHOD_NAME = "SehirleriGetir";
		String NAMESPACE = "http://www.vendor.example/";

		String URL = "http://service.vendor.example/ezanvaktiservice.asmx";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// Same call shape as UlkeleriGetir, plus the country name as "ulke".
		request.addProperty("ulke", ulke);
		String pwd = "" + EzanSession.getSessionKey();
		request.addProperty("guvenlikKodu", pwd);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		try {
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject response = (SoapObject) envelope.getResponse();
			sehirler = new String[response.getPropertyCount()];
			for (int s = 0; s < response.getPropertyCount(); s++) {
				SoapObject nameResult = (SoapObject) response.getProperty(s);
				sehirler[s] = nameResult.getProperty(0).toString();
			}
			// Sent without delay. Handling message 1 also takes the first city as sehir.
			listeGeldi.sendEmptyMessage(1);

		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(UlkeSehirAyarActivity.this,
							R.string.webservisihatasi, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

	}

	public void VakitleriGetir(String ulke, String sehir) {
		VakitleriYukleyici vy = new VakitleriYukleyici(getBaseContext());
		// Only success posts message 3. On failure nothing is sent from here, so the screen stays
		// as it is.
		if (vy.VakitleriGetir(ulke, sehir))
			listeGeldi.sendEmptyMessage(3);
	}

	public boolean HaveNetworkConnection() {
		boolean HaveConnectedWifi = false;
		boolean HaveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		// Matches network types by name. Any connected WIFI or MOBILE entry gives true; other
		// types, even when connected, are not counted.
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					HaveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					HaveConnectedMobile = true;
		}
		return HaveConnectedWifi || HaveConnectedMobile;
	}

	private Date parseGun(String g) {
		return pu.parseStringtoDateforFile(g);
	}

	/**
	 * Clears "VAKITLER", then stores each day as key "0", "1", … with the date string as value.
	 * Each of the six prayers goes under "<date>-IMSAK", "-GUNES" and so on, with its time as
	 * value. "guncelleme" holds the first day's imsak date at midnight. Seven days give 7 + 42 + 1
	 * = 50 entries. An empty list leaves ilkgun at the current time, so "guncelleme" becomes
	 * today's midnight. Any exception shows a toast and returns false, before commit.
	 */
	public Boolean vakitleriKaydet(List<Gun> gunler) {
		SharedPreferences settings = getSharedPreferences("VAKITLER", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		try {
			// Clearing first keeps days from an earlier download from staying beside the new ones.
			editor.clear();
			Gun birgun;
			Date ilkgun = new Date();
			for (int i = 0; i < gunler.size(); i++) {
				birgun = gunler.get(i);
				if (i == 0)
					ilkgun.setTime(birgun.imsak.getTime());
				editor.putString("" + i, parseGunToString(birgun.getTarih()));
				editor.putString(
						parseTarihToString(birgun.getImsak()) + "-IMSAK",
						parseGunToString(birgun.getImsak()));
				editor.putString(
						parseTarihToString(birgun.getGunes()) + "-GUNES",
						parseGunToString(birgun.getGunes()));
				editor.putString(parseTarihToString(birgun.getOgle()) + "-OGLE",
						parseGunToString(birgun.getOgle()));
				editor.putString(
						parseTarihToString(birgun.getIkindi()) + "-IKINDI",
						parseGunToString(birgun.getIkindi()));
				editor.putString(
						parseTarihToString(birgun.getAksam()) + "-AKSAM",
						parseGunToString(birgun.getAksam()));
				editor.putString(
						parseTarihToString(birgun.getYatsi()) + "-YATSI",
						parseGunToString(birgun.getYatsi()));
				
			}
			// Only the time of day is zeroed; the date of the first imsak is kept.
			ilkgun.setHours(0);
			ilkgun.setMinutes(0);
			ilkgun.setSeconds(0);
			editor.putString("guncelleme", parseGunToString(ilkgun));
			editor.commit();
		} catch (Exception e) {
			Toast.makeText(this, R.string.vakitlerikayitbasarisiz,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private String parseGunToString(Date g) {
		return pu.parseGunToString(g);
	}

	/**
	 * Gives the date part of each prayer key, while parseGunToString gives the stored values.
	 */
	private String parseTarihToString(Date g) {
		return pu.parseTarihforVakitToString(g);
	}

	private void butonAdiniDegistir() {
		Button btn = (Button) findViewById(R.id.btnVakitleriYukle);
		// Three lines: country, city, then the update text.
		btn.setText(ulke + "\n" + sehir + "\n" + getString(R.string.guncelle));
	}

}
