/*
 * Wraps whatever adapter is set in CycleAdapter, which maps each outer position to an inner one,
 * and starts on outer page 1. A page-change listener jumps from an end copy to its real page once
 * scrolling is idle. A self-reposting runnable moves one page forward each interval after
 * startSocll, until removed or the view is detached.
 */
package com.dalnovio.yimaxingtianxia.home.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 无限轮播：n 张图按 n+2 页显示，第 0 页是最后一张，第 n+1 页是第一张，
 * 停在两端时无动画跳回对应的真实页；startSocll 之后每 3 秒翻一页。
 */
public class CycleViewPager extends ViewPager {
    private static final long INTERVAL = 3000;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // The step onto the last outer page is animated, and then the idle jump moves to page
            // 1, so auto-play keeps looping forward.
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                setCurrentItem(getCurrentItem() + 1);
            }
            // Reposts even with no adapter, so the loop runs until removeCallbacks.
            postDelayed(this, INTERVAL);
        }
    };

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                PagerAdapter a = getAdapter();
                // The wrapped count is either 0 or at least 3, so this skips only an empty adapter
                // or a scroll still in motion.
                if (state != SCROLL_STATE_IDLE || a == null || a.getCount() < 3) {
                    return;
                }
                // For example, 4 images give 6 pages: settling on 0 jumps to 4 and settling on 5
                // jumps to 1, with no animation so the swap is not seen.
                int n = a.getCount() - 2;
                if (getCurrentItem() == 0) {
                    setCurrentItem(n, false);
                } else if (getCurrentItem() == n + 1) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The given adapter is wrapped, so getAdapter later returns the wrapper and not the
        // adapter passed in.
        super.setAdapter(adapter == null ? null : new CycleAdapter(adapter));
        if (adapter != null && adapter.getCount() > 0) {
            setCurrentItem(1, false);
        }
    }

    public void startSocll() {
        // Removing first keeps a single runnable pending when called more than once.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the runnable from reposting itself after the view leaves the window.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private static class CycleAdapter extends PagerAdapter {
        private final PagerAdapter inner;

        CycleAdapter(PagerAdapter inner) {
            this.inner = inner;
        }

        private int real(int position) {
            int n = inner.getCount();
            // Outer 0 maps to n-1, 1..n map to 0..n-1, and n+1 maps to 0; with n=4, 0→3 and 5→0.
            // Adding n before % keeps position 0 from going negative.
            return (position - 1 + n) % n;
        }

        @Override
        public int getCount() {
            int n = inner.getCount();
            // An empty inner adapter stays empty, so real() is never reached with n=0, where %
            // would divide by zero.
            return n == 0 ? 0 : n + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return inner.instantiateItem(container, real(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same mapping as instantiateItem, so each create and destroy pair reaches
            // the same inner position.
            inner.destroyItem(container, real(position), object);
        }
    }
}
