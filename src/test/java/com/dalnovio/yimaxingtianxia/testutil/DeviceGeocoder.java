/*
 * Robolectric shadow for Geocoder, so tests fix the device's place without a network; each reverse
 * lookup reads the static city and district anew.
 */
package com.dalnovio.yimaxingtianxia.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder for tests (use with @Config(shadows = DeviceGeocoder.class)): every position lies in city/district; locate sets the fix. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	/**
	 * Public and static, so a test can set another city before the screen looks itself up.
	 */
	public static String city = "杭州市";
	public static String district = "西湖区";

	/** Gives the device a network fix at lat, lng. */
	public static void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager m = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider's last known location is set; other providers keep what they
		// had.
		shadowOf(m).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/**
	 * Latitude, longitude and maxResults are ignored: one address is returned even when maxResults
	 * is 0.
	 */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setSubLocality(district);
		return Collections.singletonList(address);
	}
}
