/*
 * Compass screen that turns a CompassView by the device's orientation sensor, and gives the view
 * the current location and a fixed target place. onResume asks for location updates from GPS when
 * it is on, otherwise from the network provider, and seeds the view with the last known fix. Each
 * new fix passes through setCurrentLocation and refreshCompass into the view. onClick moves to
 * other screens or opens a map search, and the banner ad pauses, resumes and is destroyed along
 * with the activity.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

public class Compass extends Activity
{
  private SensorManager sensorManager;
  private CompassView compassView;
  private Sensor sensor;
private Location currentLocation;
/**
 * Location updates come only after at least 100 m of movement and at least 1000 ms since the last
 * one.
 */
private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 100;
private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
private LocationManager manager;
PublisherAdView pAdview;
  @Override
  protected void onCreate( Bundle icicle )
  {
    super.onCreate( icicle );

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    sensorManager = (SensorManager) getSystemService( Context.SENSOR_SERVICE );
    // For this sensor type, values[0] is the azimuth in degrees, which the sensor listener uses.
    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);


    setContentView( R.layout.compass );

    compassView = (CompassView) findViewById( R.id.compassview );
    String admobid = getString(R.string.publisherid);
	if (!admobid.equals("")){
		pAdview = new PublisherAdView(this);
		pAdview.setAdSizes(AdSize.SMART_BANNER);
		pAdview.setAdUnitId(admobid);
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		LinearLayout reklam = (LinearLayout) findViewById(R.id.anaReklamLayout);
		reklam.removeAllViews();
		reklam.addView(pAdview);
		pAdview.loadAd(adRequestBuilder.build());
	}
  }
  @Override
	public void onPause() {
		super.onPause();
		if (pAdview != null) {
			pAdview.pause();
		}
	}
	@Override
	public void onDestroy() {
		if (pAdview != null) {
			pAdview.destroy();
		}
		super.onDestroy();
	}
	
  @Override
  protected void onResume()
  {
    super.onResume();
    if (pAdview != null) {
		pAdview.resume();
	}
    
    manager = (LocationManager) getSystemService(LOCATION_SERVICE);
    // Only the update source depends on GPS; in both branches the last known fix is read from the
    // network provider first, falling back to GPS.
    if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
    	manager.requestLocationUpdates (LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        currentLocation = manager.getLastKnownLocation (LocationManager.NETWORK_PROVIDER);
        if (currentLocation == null){
        		currentLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }else{
    	manager.requestLocationUpdates (LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        currentLocation = manager.getLastKnownLocation (LocationManager.NETWORK_PROVIDER);
        if (currentLocation == null){
    		currentLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    if (currentLocation != null) {
        setCurrentLocation(currentLocation);
    }
    // Sensor and location listeners are registered on every resume and removed in onStop, so they
    // run only while the screen is showing.
    sensorManager.registerListener( listener, sensor,SensorManager.SENSOR_DELAY_NORMAL );
   
	sensorManager.registerListener(magneticFieldListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
	// The location is applied a second time; when none is known yet, a long toast tells the user
	// that a fix is awaited.
	if (currentLocation != null) {
        setCurrentLocation(currentLocation);
      } else {
        Toast.makeText(Compass.this,getString(R.string.konumbekliyor), Toast.LENGTH_LONG).show();
      }
  }
  
	public void onClick(View v) {
		// Menu entries start their screen and close this one; the nearby search leaves this screen
		// on the back stack.
		switch (v.getId()) {
		case (R.id.mnAnaSayfaL):
			finish();
			break;
		case (R.id.mnKutuphane):
			Intent intent = new Intent(this, KutuphaneActivity.class);
			startActivity(intent);
			finish();
			break;
		case (R.id.mnOnlineH):
			intent = new Intent(this, HatimActivity.class);
			startActivity(intent);
			finish();
			break;
		case (R.id.mnKazalar):
			intent = new Intent(this, KazalarActivity.class);
			startActivity(intent);
			finish();
			break;
		case (R.id.mnFazlasi):
			intent = new Intent(this, FazlasiActivity.class);
			startActivity(intent);
			finish();
			break;
		case (R.id.btnharita):
			intent = new Intent(this, KibleMapsActivity.class);
			startActivity(intent);
			finish();
			break;
		case (R.id.yakindakiCamiLayout):
			// A geo URI at 0,0 with a q query asks a map app to search for the term around the
			// user's position.
			intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("geo:0,0?q=mosque"));
			startActivity(intent);
			break;
		}
	}

  @Override
  protected void onStop()
  {
    sensorManager.unregisterListener( listener );
    sensorManager.unregisterListener(magneticFieldListener);
    // manager is set in onResume, so this relies on onResume having run before onStop.
    manager.removeUpdates(locationListener);
    super.onStop();
  }
  private LocationListener locationListener = new LocationListener() {
	    // Only location changes matter; provider on, off and status events are ignored.
	    public void onLocationChanged(Location location) {
	      setCurrentLocation(location);
	    }

	    public void onProviderDisabled(String provider) {
	      //do nothing
	    }

	    public void onProviderEnabled(String provider) {
	      //do nothing
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras) {
	      //do nothing
	    }
	  };
	  private SensorEventListener listener = new SensorEventListener()
			  {
			    @Override
			    public void onSensorChanged( SensorEvent event )
			    {
			      float[] values = event.values;
			      if(compassView != null) {
			          // The azimuth is negated so the dial turns against the device: a heading of
			          // 90 sets north to -90.
			          compassView.setNorth(-values[0]); 
			          compassView.invalidate();
			        }
			    }

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
      
			  };
			  
			  private SensorEventListener magneticFieldListener = new SensorEventListener()
			  {
			    @Override
			    public void onSensorChanged( SensorEvent event )
			    {
			      float[] values = event.values;
			      if (values.length < 3) {
			        //do nothing
			      }
			    }

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
      
			  };
			  private void setCurrentLocation(Location location){
				    // A fix is kept only once the view exists; while compassView is null the fix
				    // is dropped.
				    if(compassView != null) {
				      this.currentLocation = location;

				      refreshCompass();
				    }
				  }

				  private void refreshCompass()
				  {
				    if(compassView != null) {
				      compassView.setCurrentLocation(currentLocation);
				      // A new target place with fixed coordinates is built on each refresh, and
				      // both location and target are set before the view redraws.
				      compassView.setCurrentPlace(new Place("kabe", 21.423333, 39.823333, null,false));
				      compassView.invalidate();
				    }
				  }
}
