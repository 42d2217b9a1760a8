/*
 * Keeps a name and coordinates and builds a new Location on every getLocation call, with the name
 * as its provider, so callers can change the returned object without affecting the Place.
 */
package com.draverio.ezanvaktiold;

import android.location.Location;

public class Place {

	private String name;
	private double latitude;
	private double longitude;

	// The address and the selected flag are not used by the compass.
	public Place(String name, double latitude, double longitude, String address, boolean secili) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Location getLocation() {
		Location l = new Location(name);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}
}
