/*
 * The whole screen is built in onCreate. It picks a starting location, computes the bearing and
 * the rounded distance to fixed coordinates, shows both in one text view, and adds a button that
 * sends a geo: intent for those coordinates to whatever app handles it.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bearing and distance from the last known location (or the city's coordinates) to the Kaaba,
 * with a button that opens the map app there.
 */
public class KibleMapsActivity extends Activity {
	private static final double KABE_LAT = 21.423333;
	private static final double KABE_LON = 39.823333;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location konum = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// The network reading comes first, then GPS; either can be null if that provider has never
		// reported.
		if (konum == null) {
			konum = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// With no reading at all, the saved city's coordinates from VakitHelper are used instead.
		if (konum == null) {
			VakitHelper vh = new VakitHelper(this);
			konum = new Location("sehir");
			konum.setLatitude(vh.getLat());
			konum.setLongitude(vh.getLon());
		}
		Location kabe = new Place("kabe", KABE_LAT, KABE_LON, null, false).getLocation();
		// bearingTo gives degrees in (-180, 180]. Adding 360 and taking the remainder maps this to
		// [0, 360), so -30 becomes 330.
		float aci = (konum.bearingTo(kabe) + 360) % 360;
		int km = Math.round(konum.distanceTo(kabe) / 1000);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setText(getString(R.string.kiblemaps_aci, aci) + "\n" + getString(R.string.kiblemaps_uzaklik, km));
		ll.addView(tv);
		Button btn = new Button(this);
		btn.setText(R.string.kiblemaps_harita);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String k = KABE_LAT + "," + KABE_LON;
				// The geo: URI centres the map on the point, and its q part places a pin labelled
				// Kabe.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + k + "?q=" + k + "(Kabe)")));
			}
		});
		ll.addView(btn);
		setContentView(ll);
	}
}
