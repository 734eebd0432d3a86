// Stand-in for Baidu location SDK BDLocation: a device fix (android.location) with its geocoded address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final Location fix;
    private final Address address;

    BDLocation(int locType, Location fix, Address address) {
        this.locType = locType;
        this.fix = fix;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    /**
     * Raw android.location coordinates (WGS84), whereas the Baidu SDK returns GCJ-02 or BD-09
     * coordinates as configured.
     */
    public double getLatitude() {
        return fix == null ? 0 : fix.getLatitude();
    }

    public double getLongitude() {
        return fix == null ? 0 : fix.getLongitude();
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(fix == null ? System.currentTimeMillis() : fix.getTime()));
    }

    public float getRadius() {
        return fix == null ? 0 : fix.getAccuracy();
    }

    public float getDirection() {
        return fix == null ? 0 : fix.getBearing();
    }

    public float getSpeed() {
        return fix == null ? 0 : fix.getSpeed() * 3.6f;
    }

    public int getSatelliteNumber() {
        return fix == null || fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
    }

    public boolean hasAltitude() {
        return fix != null && fix.hasAltitude();
    }

    public double getAltitude() {
        return hasAltitude() ? fix.getAltitude() : 0;
    }

    /**
     * Always 0 in this stub; the Baidu SDK reports the detected mobile operator.
     */
    public int getOperators() {
        return 0;
    }

    public String getCountryCode() {
        return address == null ? null : address.getCountryCode();
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    /**
     * Always null here, where the Baidu SDK gives the city code of the geocoded city.
     */
    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public String getAddrStr() {
        return address == null || address.getMaxAddressLineIndex() < 0 ? null : address.getAddressLine(0);
    }

    public String getLocationDescribe() {
        return address == null ? null : address.getFeatureName();
    }

    public List<Poi> getPoiList() {
        List<Poi> list = new ArrayList<Poi>();
        if (getLocationDescribe() != null) {
            list.add(new Poi(getLocationDescribe()));
        }
        return list;
    }
}
