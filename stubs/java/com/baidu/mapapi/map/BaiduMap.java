// Stand-in for Baidu map SDK BaiduMap: holds the map status, the overlays added and the marker-click listener.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Overlay> overlays = new ArrayList<Overlay>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 12;
    private OnMarkerClickListener markerClickListener;
    private final MapView mapView;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        mapView.requestLayout();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        return overlay;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // Web Mercator projection around the map centre; 256 px tiles scaled by density.
    Point toScreen(LatLng latLng, int width, int height) {
        double world = 256 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        double x = (mercatorX(latLng) - mercatorX(target)) * world + width / 2.0;
        double y = (mercatorY(latLng) - mercatorY(target)) * world + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double mercatorX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * Hits the nearest marker whose position lies within 24 dp of the tap, rather than testing the
     * drawn icon's bounds as the Baidu SDK does.
     */
    boolean tap(int x, int y, int width, int height) {
        float radius = 24 * mapView.getResources().getDisplayMetrics().density;
        Marker hit = null;
        double best = radius * radius;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
                Point p = toScreen(((Marker) overlay).getPosition(), width, height);
                double d = (double) (p.x - x) * (p.x - x) + (double) (p.y - y) * (p.y - y);
                if (d <= best) {
                    best = d;
                    hit = (Marker) overlay;
                }
            }
        }
        if (hit != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(hit);
            return true;
        }
        return hit != null;
    }
}
