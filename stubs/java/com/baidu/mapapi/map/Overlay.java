// Stand-in for Baidu map SDK Overlay: something added to the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
