/*
 * Numeric password box limited to six digits that draws six bordered cells with a dot per entered
 * digit instead of the text, and calls the listener when the sixth digit arrives.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位支付密码输入框：画六个格子，已输入的位显示圆点，输满时回调
 */
public class PasswordInputView extends EditText {
    private static final int MAX_LENGTH = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnFinishListener onFinishListener;

    public interface OnFinishListener {
        void setOnPasswordFinished();
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps input at six, so onTextChanged never sees a longer text.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        dotPaint.setColor(Color.parseColor("#333333"));
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public String getOriginText() {
        return getText().toString();
    }

    public int getMaxPasswordLength() {
        return MAX_LENGTH;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fires each time the length reaches six, so deleting one digit and typing it again calls
        // the listener again.
        if (text.length() == MAX_LENGTH && onFinishListener != null) {
            onFinishListener.setOnPasswordFinished();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is skipped, so the digits themselves are never drawn; a 600-pixel-wide view
        // gets 100-pixel cells, and with height 80 the dot radius is 80 / 8 = 10.
        float cell = (float) getWidth() / MAX_LENGTH;
        int h = getHeight();
        // Inset by one pixel so the two-pixel stroke is not half clipped at the edges.
        canvas.drawRect(1, 1, getWidth() - 1, h - 1, borderPaint);
        for (int i = 1; i < MAX_LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, h, borderPaint);
        }
        float r = Math.min(cell, h) / 8;
        for (int i = 0; i < getText().length(); i++) {
            canvas.drawCircle(cell * i + cell / 2, h / 2f, r, dotPaint);
        }
    }
}
