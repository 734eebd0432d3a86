/*
 * Draws a copy of the first visible row's section header over the top of the list. Each scroll
 * event rebuilds and measures that header from the SectionedBaseAdapter and works out how far the
 * next header pushes it up, and dispatchDraw paints it after the rows. The list registers itself
 * as its own scroll listener and forwards events to any listener a caller sets.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter.SectionedBaseAdapter;

/**
 * 分组列表：当前第一组的组头固定画在顶部，下一组的组头顶上来时把它推上去。
 * 调用方设置的滚动监听照常收到事件。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    private OnScrollListener mOnScrollListener;
    private View mHeader;
    private int mHeaderOffset;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly because the override below only stores the caller's listener; this
        // keeps onScroll running on every scroll.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        ListAdapter adapter = getAdapter();
        // Without a sectioned adapter, visible rows or a width to measure against, there is
        // nothing to pin, so the header is dropped.
        if (!(adapter instanceof SectionedBaseAdapter) || visibleItemCount == 0 || getWidth() == 0) {
            mHeader = null;
            return;
        }
        SectionedBaseAdapter sa = (SectionedBaseAdapter) adapter;
        int section = sa.getSectionForPosition(firstVisibleItem);
        if (section < 0) {
            mHeader = null;
            return;
        }
        // Passing the previous header as convertView lets the adapter reuse one view across
        // scrolls.
        mHeader = sa.getSectionHeaderView(section, mHeader, this);
        mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
        mHeaderOffset = 0;
        View second = getChildAt(1);
        if (second != null && sa.isSectionHeader(firstVisibleItem + 1) && second.getTop() < mHeader.getMeasuredHeight()) {
            // When the next row is a header that overlaps the pinned one, the pinned header moves
            // up by the overlap: a 60px header with the next header's top at 40 gets an offset of
            // -20.
            mHeaderOffset = second.getTop() - mHeader.getMeasuredHeight();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children keeps the pinned header on top of the rows.
        super.dispatchDraw(canvas);
        if (mHeader != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), mHeaderOffset);
            mHeader.draw(canvas);
            canvas.restore();
        }
    }
}
