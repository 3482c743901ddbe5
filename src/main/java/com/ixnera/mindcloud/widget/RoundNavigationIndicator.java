package com.ixnera.mindcloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The row of round dots under the key pager: one dot a page, the dot of the current page drawn
 * opaque and the others faded. setLenght and setSelected only store; draw() shows them.
 */
public class RoundNavigationIndicator extends View {

    private static final int DOT_RADIUS_DP = 4;
    private static final int DOT_GAP_DP = 8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    private int mLength;
    private int mSelected;

    public RoundNavigationIndicator(Context context) {
        this(context, null);
    }

    public RoundNavigationIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = DOT_RADIUS_DP * density;
        mGap = DOT_GAP_DP * density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Number of dots, one a page.
     */
    public void setLenght(int length) {
        mLength = length;
    }

    /**
     * Index of the dot shown as current.
     */
    public void setSelected(int position) {
        mSelected = position;
    }

    /**
     * Shows the stored count and selection: the size follows the count, the dots are redrawn.
     */
    public void draw() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(mLength * 2 * mRadius + Math.max(mLength - 1, 0) * mGap);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLength <= 0) {
            return;
        }
        // The dots are centred in the view whatever size its parent gave it.
        float rowWidth = mLength * 2 * mRadius + (mLength - 1) * mGap;
        float x = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mLength; i++) {
            mPaint.setColor(i == mSelected ? Color.WHITE : Color.argb(0x66, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}
