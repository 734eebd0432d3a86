// Stand-in for Baidu POI search PoiIndoorResult.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
