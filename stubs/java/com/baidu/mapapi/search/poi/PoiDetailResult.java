// Stand-in for Baidu POI search PoiDetailResult.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiDetailResult {
    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
