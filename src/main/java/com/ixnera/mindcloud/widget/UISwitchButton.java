package com.ixnera.mindcloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The on/off switch of the settings rows (SystemSetCheckboxPreference's layouts). A tap toggles
 * it; the checked state and its OnCheckedChangeListener are CompoundButton's own. It draws a
 * rounded track, coloured when on and grey when off, with the round thumb at the right when on.
 */
public class UISwitchButton extends CompoundButton {

    private static final int WIDTH_DP = 50;
    private static final int HEIGHT_DP = 30;
    private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xD5, 0xD5, 0xD5);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private final float mDensity;

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        // Clickable so a tap toggles it (CompoundButton.performClick); not focusable, so a list
        // row holding it still receives its own clicks.
        setClickable(true);
        setFocusable(false);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (WIDTH_DP * mDensity), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * mDensity), heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(h, w / 2);
        float left = getPaddingLeft() + (w - 2 * side) / 2;
        float top = getPaddingTop() + (h - side) / 2;
        float radius = side / 2;

        mTrack.set(left, top, left + 2 * side, top + side);
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        float inset = 2 * mDensity;
        float cx = isChecked() ? mTrack.right - radius : mTrack.left + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, mTrack.centerY(), radius - inset, mPaint);
    }
}
