/*
 * Robolectric tests start KibleMapsActivity with last-known fixes set on the shadow location
 * manager, or with coordinates stored in the ULKE preferences, and read the bearing and distance
 * back from the text the screen shows. shown parses the first TextView of the content root. start
 * builds a fresh activity each time, so it picks up whatever fix or preferences are in place at
 * that moment. The second test shows that the stored city is used when no fix exists and that a
 * network fix outranks a GPS one.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Job 22: bearing and distance to the Kaaba from the device's fix or the stored city, and the map intent. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class QiblaMapTest {
	Context c;
	ShadowLocationManager slm;

	@Before
	public void setUp() {
		Host.prepare();
		c = RuntimeEnvironment.getApplication();
		slm = shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE));
	}

	void fix(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Only the last-known fix is set; no updates are simulated and no time stamp is given.
		slm.setLastKnownLocation(provider, l);
	}

	/** Starts the screen; returns {bearing, km} as it shows them. */
	static double[] shown(Activity a) {
		ViewGroup ll = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// A one-decimal bearing with a dot or comma separator and a degree sign, then, lazily, any
		// text including newlines up to a whole number before " km"; "151,6°\n2405 km" yields
		// 151.6 and 2405.
		Matcher m = Pattern.compile("([0-9]+[.,][0-9])°[\\s\\S]*?([0-9]+) km").matcher(((TextView) ll.getChildAt(0)).getText());
		assertTrue(m.find());
		// The comma is turned into a dot because Double.parseDouble accepts only the dot.
		return new double[] { Double.parseDouble(m.group(1).replace(',', '.')), Double.parseDouble(m.group(2)) };
	}

	static double[] start() {
		return shown(Robolectric.buildActivity(KibleMapsActivity.class).setup().get());
	}

	@Test
	public void showsBearingAndDistanceFromFixAndOpensMap() {
		fix(LocationManager.GPS_PROVIDER, 41.01, 28.97); // Istanbul
		Activity a = Robolectric.buildActivity(KibleMapsActivity.class).setup().get();
		double[] s = shown(a);
		assertEquals(151.6, s[0], 0.3);
		assertEquals(2405, s[1], 10);
		((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		// The root's second child, clicked just above, is the map button.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("geo:21.423333,39.823333?q=21.423333,39.823333(Kabe)", i.getDataString());
	}

	@Test
	public void storedCityWithoutFixNetworkBeforeGpsBearingKeptPositive() {
		// commit writes synchronously, so the stored lat and lon strings are in place before the
		// activity is built; with no fix set, the screen must fall back to them.
		c.getSharedPreferences("ULKE", 0).edit().putString("lat", "51.5").putString("lon", "-0.12").commit(); // London
		double[] s = start();
		assertEquals(119.0, s[0], 0.3);
		assertEquals(4793, s[1], 10);
		fix(LocationManager.GPS_PROVIDER, 41.01, 28.97);
		// GPS says Istanbul but network says Jakarta; the expected values are Jakarta's, so the
		// network fix wins.
		fix(LocationManager.NETWORK_PROVIDER, -6.2, 106.8); // Jakarta: west of north, 295.2°
		s = start();
		// The screen shows 295.2° rather than 295.2 − 360 = −64.8°, so a westward bearing stays in
		// the 0 to 360 range.
		assertEquals(295.2, s[0], 0.3);
		assertEquals(7915, s[1], 20);
	}
}
