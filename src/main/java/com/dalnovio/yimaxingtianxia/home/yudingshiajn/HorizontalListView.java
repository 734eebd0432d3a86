/*
 * Lays out every adapter item as a child in one horizontal row and scrolls that row by changing
 * scrollX. Dragging moves the row directly, a fast release starts an OverScroller fling that
 * computeScroll steps each frame, and a tap without a drag becomes an item click. Adapter changes
 * only set a flag: onMeasure rebuilds the children, and onLayout positions them, applies any
 * pending selection and clamps the scroll to the laid-out width.
 */
package com.dalnovio.yimaxingtianxia.home.yudingshiajn;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：条目从左到右排开，左右拖动/甩动滚动，点击条目走 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Starts true so the first measure pass builds the children; it is reset after each rebuild.
     */
    private boolean mDataChanged = true;
    /**
     * -1 means no pending selection; any other value is an index to apply during the next layout.
     */
    private int mPendingSelection = -1;
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFling;
    private float mDownX, mLastX;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags the change; the children are rebuilt in the next onMeasure.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // The old children came from the previous adapter, so they are dropped rather than offered
        // as convertView, and the scroll returns to the start.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** 滚动到让该条目排在最左 */
    @Override
    public void setSelection(int position) {
        mPendingSelection = position;
        requestLayout();
    }

    private void fillChildren() {
        // Collects the current children so each index's old view can be passed back as convertView
        // for the same position.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Creates one child per adapter item, so a long adapter creates that many views.
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, lp, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillChildren();
            mDataChanged = false;
        }
        int h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A child with a fixed positive width gets exactly that width; the others are measured
            // unconstrained and take their natural width.
            int ws = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(ws, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            h = Math.max(h, child.getMeasuredHeight());
        }
        h += getPaddingTop() + getPaddingBottom();
        // Height is the spec's size when the spec is exact; otherwise it is the tallest child plus
        // vertical padding, limited by the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                        ? MeasureSpec.getSize(heightMeasureSpec) : resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children sit edge to edge from the left padding, all top-aligned at the top padding.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // A pending index is used only when it names a child; otherwise it stays pending and the
        // current scroll is re-clamped to the new content width.
        if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
            scrollTo(clamp(getChildAt(mPendingSelection).getLeft() - getPaddingLeft()), 0);
            mPendingSelection = -1;
        } else {
            scrollTo(clamp(getScrollX()), 0);
        }
    }

    private int maxScroll() {
        int n = getChildCount();
        // Content ends at the last child's right edge plus the right padding; five 100px children
        // with no padding in a 320px view give 500 - 320 = 180.
        int content = n == 0 ? 0 : getChildAt(n - 1).getRight() + getPaddingRight();
        return Math.max(0, content - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            // A touch that lands while a fling is running counts as a drag at once, which stops
            // the fling and keeps the touch from reaching a child.
            mDragging = !mScroller.isFinished();
            mScroller.forceFinished(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Moving the finger left lowers x, so scrollX grows by the distance moved
                    // since the last event, kept within 0..maxScroll.
                    scrollTo(clamp((int) (getScrollX() + mLastX - ev.getX())), 0);
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity is in pixels per second; it is negated because a rightward swipe
                    // must lower scrollX.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int v = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(v) > mMinFling) {
                        mScroller.fling(getScrollX(), 0, -v, 0, 0, maxScroll(), 0, 0);
                        postInvalidate();
                    }
                } else {
                    // Adds scrollX to turn the touch x into content coordinates, which the child
                    // bounds use.
                    clickAt((int) ev.getX() + getScrollX());
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Up falls through to here, so both up and cancel clear the drag flag and release
                // the tracker.
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private void clickAt(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                // With scrollX 150, no left padding and a tap at x 30, the content x is 180, which
                // lands in the 100px-wide child at index 1.
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }
}
