/*
 * Vertical wheel picker over a list of strings: mCurrent is the selected index drawn on the centre
 * line, and mMoveLen is the drag offset not yet turned into a step. Touch moves both, onDraw
 * places every item from them, and release snaps the offset back and reports the selected text.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择一项，中间一行为选中项，松手时回调选中的文字
 */
public class PickerView extends View {
    private List<String> mData = new ArrayList<String>();
    private int mCurrent;
    private float mMoveLen;
    private float mLastY;
    private onSelectListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = data;
        mCurrent = 0;
        invalidate();
    }

    /**
     * Unknown text leaves the selection as it is; with duplicates the first match wins.
     */
    public void setSelected(String text) {
        int i = mData.indexOf(text);
        if (i >= 0) {
            mCurrent = i;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    private float rowHeight() {
        // Five rows fit the height.
        return getHeight() / 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float density = getResources().getDisplayMetrics().scaledDensity;
        for (int i = 0; i < mData.size(); i++) {
            // With height 500 (rows of 100), mCurrent 3 and no drag, item 5 lands at 250 + 2 * 100
            // = 450.
            float y = getHeight() / 2f + (i - mCurrent) * row + mMoveLen;
            // Distance from the centre in rows, capped at 2: text shrinks from 22sp at the centre
            // to 14sp two rows away and turns grey beyond half a row.
            float d = Math.min(Math.abs(y - getHeight() / 2f) / row, 2f);
            mPaint.setTextSize((22 - 4 * d) * density);
            mPaint.setColor(d < 0.5f ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifting by the average of ascent and descent centres the glyphs vertically on y.
            canvas.drawText(mData.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                float row = rowHeight();
                // Past half a row the selection steps by one and the offset loses a row, so the
                // items keep following the finger; at either end the offset just grows.
                if (mMoveLen > row / 2 && mCurrent > 0) {
                    mCurrent--;
                    mMoveLen -= row;
                } else if (mMoveLen < -row / 2 && mCurrent < mData.size() - 1) {
                    mCurrent++;
                    mMoveLen += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                // The size check covers empty data, where mCurrent is 0.
                if (mListener != null && mCurrent < mData.size()) {
                    mListener.onSelect(mData.get(mCurrent));
                }
                break;
        }
        return true;
    }
}
