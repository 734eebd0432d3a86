/*
 * Row container that slides its content left to reveal a narrower action view and snaps open or
 * closed on release. onLayout assigns the two roles, and the touch methods track a horizontal drag
 * in scrollX, clamped between 0 and the hidden view's width. setStatus moves to either end,
 * instantly or through the Scroller, and computeScroll applies the animation and reports the new
 * status once it stops. A tap with no drag closes an open row or is passed to the enclosing
 * AdapterView as an item click.
 */
package com.dalnovio.yimaxingtianxia.my.shoucang;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可左滑的列表条目：两个子控件中较宽的是条目内容，较窄的（删除按钮）排在内容右侧之外，
 * 左滑露出。没有滑动的点击交给所在的列表当作条目点击。
 */
public class SwipeListLayout extends FrameLayout {
    private View itemView, hiddenView;
    private final Scroller scroller;
    private final int touchSlop;
    private Status status = Status.Close;
    /**
     * Target status of a running smooth scroll, which computeScroll reports when the scroll ends;
     * null when nothing is pending.
     */
    private Status pending;
    private OnSwipeStatusListener listener;
    /**
     * downX and downY anchor the slop test, and lastX is the previous move position that gives the
     * per-event scroll delta.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);

        void onStartCloseAnimation();

        void onStartOpenAnimation();
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    public void setStatus(Status status, boolean smooth) {
        // Open scrolls by exactly the hidden view's width; with no hidden view, both states map to
        // 0.
        int target = status == Status.Open && hiddenView != null ? hiddenView.getWidth() : 0;
        // The start callbacks fire on every call, even when the status does not change, while
        // onStatusChanged fires only on a real change.
        if (listener != null) {
            if (status == Status.Open) {
                listener.onStartOpenAnimation();
            } else {
                listener.onStartCloseAnimation();
            }
        }
        scroller.abortAnimation();
        if (smooth) {
            pending = status;
            // Animates from the current offset, including a partial drag, to the target over 200
            // ms.
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
            invalidate();
        } else {
            scrollTo(target, 0);
            changeStatus(status);
        }
    }

    private void changeStatus(Status newStatus) {
        if (newStatus != status) {
            status = newStatus;
            if (listener != null) {
                listener.onStatusChanged(newStatus);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        } else if (pending != null) {
            Status s = pending;
            pending = null;
            changeStatus(s);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        View a = getChildAt(0), b = getChildAt(1);
        // The wider child becomes the content; on equal widths, child 0 wins.
        itemView = a.getMeasuredWidth() >= b.getMeasuredWidth() ? a : b;
        hiddenView = itemView == a ? b : a;
        int w = right - left;
        itemView.layout(0, 0, w, itemView.getMeasuredHeight());
        // The hidden view sits just right of the visible area, so it comes into view as scrollX
        // grows.
        hiddenView.layout(w, 0, w + hiddenView.getMeasuredWidth(), bottom - top);
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // A drag starts only once horizontal movement passes the touch slop and exceeds vertical
        // movement, which leaves vertical swipes to the list.
        if (!dragging && hiddenView != null && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            // Stops the parent list from taking the gesture for its own scrolling while the row is
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Intercepts only once a drag has started, so taps and vertical moves still reach
                // the child views.
                return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    // A finger moving left gives a positive delta and opens the row, and the
                    // result is clamped between 0 and the hidden width.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, hiddenView.getWidth())), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Snaps to the nearer end: with a 160 px hidden view, release at scrollX 90
                    // opens and release at 80 closes.
                    setStatus(getScrollX() > hiddenView.getWidth() / 2 ? Status.Open : Status.Close, true);
                } else if (status == Status.Open) {
                    // A tap on an open row only closes it and does not count as an item click.
                    setStatus(Status.Close, true);
                } else {
                    performItemClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Cancel returns the row to the status it had before the drag.
                    setStatus(status, true);
                }
                return true;
        }
        return true;
    }

    private void performItemClick() {
        View row = this;
        ViewParent p = getParent();
        // Climbs to the view directly under the AdapterView, which is the row that
        // getPositionForView can place.
        while (p instanceof View && !(p instanceof AdapterView)) {
            row = (View) p;
            p = p.getParent();
        }
        if (p instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) p;
            int pos = list.getPositionForView(row);
            // No click is sent when the list cannot place the row.
            if (pos != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            }
        }
    }
}
