/*
 * Pager that builds pages through a PagerAdapter only when they become current and shows only the
 * current one, parking other children one width to the right. setAdapter, setCurrentItem and a
 * finished horizontal swipe all go through populate, which destroys pages farther than the
 * offscreen limit from mCurItem, builds the current page if missing and requests layout. onLayout
 * then finds the current page among the children through mItems.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 不预加载的翻页控件：只创建当前页，左右滑动或 setCurrentItem 时才创建目标页。
 * 已建的页面在 offscreenPageLimit 之内保留，只显示当前页。
 */
public class NoPreloadViewPager extends ViewGroup {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    /**
     * Adapter objects keyed by position for each page built and not yet destroyed.
     */
    private final SparseArray<Object> mItems = new SparseArray<Object>();
    private OnPageChangeListener mListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        populate();
    }

    /**
     * Negative limits become 0, keeping only the current page; the new limit applies at the next
     * populate, since nothing is rebuilt here.
     */
    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(limit, 0);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        // Without pages the item is only stored; populate later caps it at the last page once an
        // adapter with pages is set.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mCurItem = item;
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        // Out-of-range requests were clamped above (item 5 with 3 pages becomes 2); the early
        // return also needs the page to exist, so asking for the current item before it was built
        // still builds it.
        if (item == mCurItem && mItems.get(item) != null) {
            return;
        }
        mCurItem = item;
        populate();
        // No animation runs, so the settling, selected, scrolled and idle sequence is reported at
        // once with zero offset.
        if (mListener != null) {
            mListener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
            mListener.onPageSelected(item);
            mListener.onPageScrolled(item, 0, 0);
            mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    private void populate() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        mCurItem = Math.min(mCurItem, mAdapter.getCount() - 1);
        mAdapter.startUpdate(this);
        // Walks backwards because removeAt shifts later entries; with mCurItem 4 and limit 1,
        // pages 3 to 5 stay and page 2 is destroyed.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int pos = mItems.keyAt(i);
            if (Math.abs(pos - mCurItem) > mOffscreenPageLimit) {
                mAdapter.destroyItem(this, pos, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        Object cur = mItems.get(mCurItem);
        if (cur == null) {
            cur = mAdapter.instantiateItem(this, mCurItem);
            mItems.put(mCurItem, cur);
        }
        mAdapter.setPrimaryItem(this, mCurItem, cur);
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are matched to the current page through isViewFromObject, because mItems holds
        // adapter objects rather than views.
        Object cur = mItems.get(mCurItem);
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 非当前页放到可见区域右侧之外
            int x = cur != null && mAdapter.isViewFromObject(child, cur) ? 0 : w;
            child.layout(x, 0, x + w, b - t);
        }
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        // A drag starts once horizontal travel passes the touch slop and beats the vertical
        // travel; the parent is then told not to intercept the rest of the gesture.
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mListener != null) {
                mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        // Taps reach the children until a horizontal drag is found; from then on the gesture comes
        // to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Only the direction counts: ending left of the down point goes to the next
                    // page, otherwise to the previous one.
                    int target = ev.getX() < mDownX ? mCurItem + 1 : mCurItem - 1;
                    // A cancel or a move past either end only reports idle and keeps the page.
                    boolean valid = ev.getActionMasked() == MotionEvent.ACTION_UP && mAdapter != null
                            && target >= 0 && target < mAdapter.getCount();
                    if (valid) {
                        setCurrentItem(target);
                    } else if (mListener != null) {
                        mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                    }
                }
                break;
        }
        return true;
    }
}
