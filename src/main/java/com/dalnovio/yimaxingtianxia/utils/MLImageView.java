/*
 * Image view that clips everything it draws to the largest circle centred in its bounds.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（门头、头像）：把内容裁成内切圆
 */
public class MLImageView extends ImageView {
    private final Path path = new Path();

    public MLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        path.reset();
        // The radius is half the shorter side: a 200x100 view gets a circle of radius 50 at (100,
        // 50), which cuts off the sides.
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
