// Stand-in for Baidu map SDK MapView: a plain view (no map drawn) holding the map's overlays and child views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here; the Baidu MapView resumes and pauses map rendering in these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof MapViewLayoutParams) {
                MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
                if (lp.layoutMode == MapViewLayoutParams.ELayoutMode.mapMode && lp.position != null) {
                    Point p = map.toScreen(lp.position, getWidth(), getHeight());
                    int l = p.x - child.getMeasuredWidth() / 2;
                    int t = p.y - child.getMeasuredHeight();
                    child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * Only taps reach markers; unlike the Baidu MapView, dragging and pinching do not pan or zoom
     * the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            return map.tap((int) event.getX(), (int) event.getY(), getWidth(), getHeight());
        }
        return super.onTouchEvent(event);
    }
}
