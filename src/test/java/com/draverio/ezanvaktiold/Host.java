/*
 * Puts the JVM and the Robolectric device into the state every test expects. The local server from
 * StandInServer is running and the default time zone is Europe/Istanbul. Every media source plays
 * for 1000 ms, and the only network is one connected mobile entry named MOBILE. Each test class
 * calls prepare() from its setup before building any activity.
 */
package com.draverio.ezanvaktiold;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the device and the outside world give the app here: the stand-in services, media files that play, a named mobile network. */
public class Host {
	public static void prepare() {
		standin.StandInServer.start();
		// the device's clock zone: the stand-in's days begin at its cities' midnight (Turkey's here)
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Istanbul"));
		// Each source reports 1000 ms, so a clip finishes once the main looper is idled a second
		// past its start.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(ni, "mTypeName", "MOBILE");
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.clearAllNetworks();
		cm.setActiveNetworkInfo(null); // also drops the default unnamed Wi-Fi entry that getAllNetworkInfo() would list
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ni);
		cm.setActiveNetworkInfo(ni);
	}
}
