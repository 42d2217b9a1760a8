/*
 * Robolectric tests drive the Compass activity through a shadow orientation sensor and a shadow
 * location manager. They then render its compass view to a bitmap and read pixel colours at chosen
 * screen angles: red marks north and GREEN marks the qibla. setUp registers the orientation sensor
 * before any activity is built. azimuth feeds a heading and idles the main looper so the view
 * redraws, and colourAt samples the fresh drawing. The first test covers a last-known network fix
 * and the two buttons; the second covers waiting for a fix and dropping listeners while the
 * activity is stopped.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the qibla compass; a fix sets the qibla mark, the orientation sensor turns the dial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QiblaCompassTest {
	/**
	 * An rgb(0, 128, 0) green, darker than Color.GREEN's full-intensity green, so the qibla mark's
	 * pixels must match this exact value.
	 */
	static final int GREEN = Color.rgb(0, 128, 0);
	SensorManager sm;
	ShadowSensorManager ssm;
	LocationManager lm;

	@Before
	public void setUp() {
		Host.prepare();
		Context c = RuntimeEnvironment.getApplication();
		sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		ssm = shadowOf(sm);
		// Registered before each test builds the activity, so getDefaultSensor(TYPE_ORIENTATION)
		// in azimuth, and any lookup the activity makes on creation, finds a sensor.
		ssm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	}

	static Location at(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * values[0] carries the heading in degrees, with pitch and roll at zero; only listeners
	 * registered at that moment receive the event, which the second test relies on after stopping
	 * the activity.
	 */
	void azimuth(float deg) {
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] { deg, 0, 0 }).setTimestamp(1).build());
		// Runs work posted to the main thread, such as a redraw the event triggers, before the
		// caller samples pixels.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dial's colour at the given angle, clockwise from the top of the screen, 60% out from the centre. */
	static int colourAt(Compass a, double deg) {
		View v = a.findViewById(R.id.compassview);
		// A fresh bitmap on every call, so each sample reflects the view's current state; the
		// class's NATIVE graphics mode is what makes draw paint real pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Half the shorter side, times 0.9 and 0.6; min/2 is integer division, so a 401 by 600
		// view gives 200 * 0.9 * 0.6 = 108 px.
		double r = Math.min(v.getWidth(), v.getHeight()) / 2 * 0.9 * 0.6, t = Math.toRadians(deg);
		// Screen y grows downward, so the cosine is subtracted: at 0° the sample is r pixels above
		// the centre, at 90° r pixels to its right, and at 270° r pixels to its left.
		return b.getPixel((int) Math.round(v.getWidth() / 2 + r * Math.sin(t)), (int) Math.round(v.getHeight() / 2 - r * Math.cos(t)));
	}

	@Test
	public void fixSetsQiblaSensorTurnsDialButtonsSendIntents() {
		// GPS is off and only the network provider has a last-known fix, so the qibla must come
		// from that fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 41.01, 28.97));
		Compass a = Robolectric.buildActivity(Compass.class).setup().get();
		// No toast at all, unlike the second test, where the lack of a fix shows the konumbekliyor
		// text.
		assertNull(ShadowToast.getTextOfLatestToast());
		azimuth(90); // device faces east: north is to the left, Istanbul's qibla (151.6°) at 61.6°
		// North is drawn at 360 − 90 = 270°, the left side.
		assertEquals(Color.RED, colourAt(a, 270));
		assertEquals(GREEN, colourAt(a, 61.6));
		// Nothing is drawn at the true bearing, so the mark really moved with the heading instead
		// of staying fixed.
		assertEquals(0, colourAt(a, 151.6));
		// Facing north, screen angles equal true bearings.
		azimuth(0);
		assertEquals(Color.RED, colourAt(a, 0));
		assertEquals(GREEN, colourAt(a, 151.6));

		a.findViewById(R.id.yakindakiCamiLayout).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("geo:0,0?q=mosque", i.getDataString());
		// The mosque search leaves the compass open; the map button below finishes it after
		// starting KibleMapsActivity.
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btnharita).performClick();
		assertEquals(KibleMapsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutFixWaitsForUpdateAndSensorOnlyWhileShown() {
		// No last-known location is set, so the activity starts without a fix.
		ActivityController<Compass> ac = Robolectric.buildActivity(Compass.class).setup();
		Compass a = ac.get();
		assertEquals(a.getString(R.string.konumbekliyor), ShadowToast.getTextOfLatestToast());
		azimuth(0);
		assertEquals(Color.RED, colourAt(a, 0));
		// Before any fix, the qibla position is not yet green.
		assertNotEquals(GREEN, colourAt(a, 119));
		shadowOf(lm).simulateLocation(at(LocationManager.GPS_PROVIDER, 51.5, -0.12)); // London: qibla 119°
		// The simulated location reaches the listener only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GREEN, colourAt(a, 119));

		// After pause and stop the location listener must be gone, and a heading of 180 must still
		// leave north at the top, which shows the sensor listener is unregistered too.
		ac.pause().stop();
		assertTrue("no location updates while hidden", shadowOf(lm).getLocationUpdateListeners().isEmpty());
		azimuth(180);
		assertEquals(Color.RED, colourAt(a, 0));
		// After restart and resume both listeners are back: a heading of 180 puts north at 360 −
		// 180 = 180°, the bottom.
		ac.restart().resume();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		azimuth(180);
		assertEquals(Color.RED, colourAt(a, 180));
	}
}
