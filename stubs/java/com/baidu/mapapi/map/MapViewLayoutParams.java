// Stand-in for Baidu map SDK MapViewLayoutParams: where a child view sits on the MapView.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapViewLayoutParams extends FrameLayout.LayoutParams {
    public enum ELayoutMode {
        mapMode, absoluteMode
    }

    final ELayoutMode layoutMode;
    final LatLng position;

    /**
     * A mapMode child here sits centred and its LatLng is ignored, whereas Baidu's MapView draws a
     * mapMode child at that LatLng's screen point.
     */
    MapViewLayoutParams(int width, int height, ELayoutMode layoutMode, Point point, LatLng position) {
        super(width, height);
        this.layoutMode = layoutMode;
        this.position = position;
        if (layoutMode == ELayoutMode.absoluteMode && point != null) {
            gravity = Gravity.TOP | Gravity.LEFT;
            leftMargin = point.x;
            topMargin = point.y;
        } else {
            gravity = Gravity.CENTER;
        }
    }

    public static class Builder {
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
        private Point point;
        private LatLng position;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder layoutMode(ELayoutMode layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        public Builder point(Point point) {
            this.point = point;
            return this;
        }

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(width, height, layoutMode, point, position);
        }
    }
}
