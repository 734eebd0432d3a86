package com.dalnovio.yimaxingtianxia.testutil;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder for tests (use with @Config(shadows = DeviceGeocoder.class)): every position lies in city/district. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	public static String city = "杭州市";
	public static String district = "西湖区";

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setSubLocality(district);
		return Collections.singletonList(address);
	}
}
