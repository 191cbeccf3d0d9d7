/*
 * Location helpers built on one LocationManager cached in a static field: checking whether a GPS
 * provider exists or is enabled, opening location settings, and judging fixes by age.
 * getLastBestKnownLocation takes its LocationManager as a parameter and prefers the network fix
 * over the GPS fix when both are fresh. isGoodLocation checks a single fix against a millisecond
 * age limit.
 */
package fr.evtetra.android.tools.droidsphere;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import fr.evtetra.android.tools.data.DVLog;

import java.util.ArrayList;
import java.util.List;

public class DVLocation {

	private static final String TAG = DVLocation.class.getSimpleName();
	
	/**
	 * Filled on the first getLocationManager call and reused afterwards, whatever Context later
	 * callers pass.
	 */
	private static LocationManager locMan = null;
	
	
	public static LocationManager getLocationManager(Context context) {
		if (locMan == null) {
			locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		return locMan;
	}

	public static boolean deviceHasAGPS(Context context) {
		boolean res = false;
		
		LocationManager locationManager = getLocationManager(context);
		if (locationManager != null) {
			List<String> locationProviders = locationManager.getAllProviders();
			if (locationProviders != null) {
				res = locationProviders.contains(LocationManager.GPS_PROVIDER);
			}
		}
		
		return res;
	}
	
	public static boolean deviceGPSLocIsON(Context context) {
		// Unlike deviceHasAGPS, no null check guards the manager here.
		return getLocationManager(context)
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean deviceNetworkLocIsON(Context context) {
		return getLocationManager(context)
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static Intent locationSettingsIntent() {
		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}
	
	/**
	 * delayToObsoleteSecs is in seconds, unlike the milliseconds taken by isGoodLocation.
	 */
	public static Location getLastBestKnownLocation(LocationManager locMan, long delayToObsoleteSecs) {
		
		final long delayToObsoleteMs = delayToObsoleteSecs * 1000;
		
		Location net = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gps = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		ArrayList<Location> potentialLocations = new ArrayList<Location>();
		if (net != null) {
			potentialLocations.add(net);
		}
		if (gps != null) {
			potentialLocations.add(gps);
		}
		ArrayList<Location> freshLocations = new ArrayList<Location>();
		final long timeValidBarrier = System.currentTimeMillis() - delayToObsoleteMs;
		for (Location location : potentialLocations) {
			freshLocations.add(location);
			// Fixes older than the barrier are dropped. With a 60 s limit, a 90 s old network fix
			// is removed and a 10 s old GPS fix is returned; if both are fresh, the network fix,
			// added first, wins.
			if (location.getTime() < timeValidBarrier) {
				freshLocations.remove(location);
			}
		}
		return (freshLocations.size() == 0) ? null : freshLocations.get(0);
	}
	
	public static boolean isGoodLocation(Location loc, long delayToObsoleteMs) {
		boolean res = false;

		// A fix at exactly 0,0 is treated as invalid. With fix time T and a 30000 ms limit, now =
		// T + 20000 gives true and now = T + 40000 gives false.
		if (loc != null && (loc.getLatitude() != 0 || loc.getLongitude() != 0)) {
			long timeValidBarrier = loc.getTime() + delayToObsoleteMs;

			long currentTime = System.currentTimeMillis();
			DVLog.i(TAG, "Location is " + (((currentTime - loc.getTime())/1000.00)) + " secs old");
			if (currentTime <= timeValidBarrier) {
				res = true;
			}
		}
		
		return res;
	}
	
}
