/*
 * List whose rows slide left to expose a delete button. On down it records the row under the
 * finger; a mainly horizontal move scrolls that row, clamped to its last child's width; release
 * opens it fully or closes it. mOpenView tracks the one open row, and the next touch only closes
 * it.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可左滑删除的列表：条目根布局横向排列，最后一个子控件（删除按钮）放在屏幕右侧之外，
 * 左滑把条目内容移开露出它。点击条目回调的位置从 1 开始。
 */
public class ScrollListview extends ListView {
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Scroll of the touched row at the down event, the base that the finger's travel is applied
     * to.
     */
    private int mStartScroll;
    private View mTouchView;
    private View mOpenView;
    private boolean mSwiping;
    /**
     * Set when a down only closed an open row, so the rest of that gesture is swallowed.
     */
    private boolean mBlocked;

    public interface OnScrollItemClickListener {
        void onScrollItemClick(int position);
    }

    public ScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces any item click listener and shifts the position by one, so the first row reports 1.
     */
    public void setOnScrollItemClickListener(final OnScrollItemClickListener listener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onScrollItemClick(position + 1);
            }
        });
    }

    /** 嵌套在 ScrollView 里：按全部条目的高度测量 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right two bits so it fits the part of a measure spec left for size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /** 收起已滑开的条目 */
    public void turnToNormal() {
        if (mOpenView != null) {
            mOpenView.scrollTo(0, 0);
            mOpenView = null;
        }
    }

    /**
     * Rows that are not a ViewGroup with at least two children get 0, so they cannot slide open.
     */
    private int deleteWidth(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup g = (ViewGroup) row;
            return g.getChildAt(g.getChildCount() - 1).getWidth();
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mBlocked = false;
                int pos = pointToPosition((int) mDownX, (int) mDownY);
                // pointToPosition returns an adapter position; subtracting the first visible
                // position gives the child index.
                mTouchView = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
                if (mOpenView != null) {
                    // 有条目开着时，这次触摸只用来收起它
                    turnToNormal();
                    mBlocked = true;
                    return true;
                }
                mStartScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mBlocked) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                // A horizontal move past the touch slop starts the swipe; a copied cancel event
                // makes the list drop any pending press, click or scroll.
                if (!mSwiping && mTouchView != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // With the row at 0, moving 80 pixels left gives 80, kept between 0 and the
                    // delete width.
                    int x = (int) (mStartScroll - dx);
                    mTouchView.scrollTo(Math.max(0, Math.min(x, deleteWidth(mTouchView))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBlocked) {
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    int w = deleteWidth(mTouchView);
                    // Past half the width the row opens fully, e.g. 80 against a width of 120
                    // opens it to 120; otherwise it closes.
                    if (w > 0 && mTouchView.getScrollX() > w / 2) {
                        mTouchView.scrollTo(w, 0);
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
