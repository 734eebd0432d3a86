/*
 * Draws a centred square scan frame three fifths of the shorter side, dims everything outside it,
 * and moves a horizontal line down through it. Each draw schedules a redraw of the frame area 30
 * ms later.
 */
package ZXing.appzxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框：框外半透明遮罩，框线和上下移动的扫描线
 */
public final class ViewfinderView extends View
{
    private static final long ANIMATION_DELAY = 30L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF61B1BC;
    private static final int LASER_STEP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void drawViewfinder()
    {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        // For example, a 1080x1920 view gives side 648 and frame (216,636)-(864,1284); a view too
        // small for a positive side draws nothing and schedules no redraw.
        int side = Math.min(width, height) * 3 / 5;
        if (side <= 0)
        {
            return;
        }
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles cover the top, left, right and bottom without overlapping the frame.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        // Moves 6 px per draw and wraps back to the top once it reaches side; the line is 3 px
        // tall and inset 8 px from each edge.
        laserOffset = (laserOffset + LASER_STEP) % side;
        canvas.drawRect(frame.left + 8, frame.top + laserOffset, frame.right - 8, frame.top + laserOffset + 3, paint);

        // Only the frame area is redrawn, and each draw schedules the next, so the line keeps
        // moving while the view is drawn.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
