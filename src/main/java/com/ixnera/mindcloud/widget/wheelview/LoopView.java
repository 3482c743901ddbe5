package com.ixnera.mindcloud.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items are drawn one under the other and the one in the middle, between
 * the two lines, is the chosen one. A drag or fling turns the wheel, a tap on an item turns it
 * there, and it always comes to rest on a whole item; then the listener gets that item's index.
 * It loops (after the last item comes the first again) unless setNotLoop() was called, in which
 * case it stops at the first and the last item.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING = 2.0f;
    private static final int DEFAULT_TEXT_SIZE_SP = 16;
    private static final int SNAP_DURATION = 200;

    private static final int COLOR_CENTER_TEXT = 0xFF313131;
    private static final int COLOR_OUTER_TEXT = 0xFFAFAFAF;
    private static final int COLOR_LINE = 0xFFC5C5C5;

    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private List<String> mItems = new ArrayList<String>();
    private boolean mLoop = true;
    private int mInitPosition;
    /** How far the wheel has turned from mInitPosition, in pixels (one item = itemHeight()). */
    private int mScrollY;
    private OnItemSelectedListener mListener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCenterPaint.setColor(COLOR_CENTER_TEXT);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mOuterPaint.setColor(COLOR_OUTER_TEXT);
        mOuterPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(COLOR_LINE);
        setTextSize(DEFAULT_TEXT_SIZE_SP);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mScrollY = clamp(mScrollY + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling(0, mScrollY, 0, (int) -velocityY, 0, 0, minScroll(), maxScroll());
                removeCallbacks(mTurn);
                postOnAnimation(mTurn);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Turns the tapped item into the middle.
                int steps = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
                scrollTo(clamp(alignedScroll() + steps * itemHeight()));
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        mItems = items;
        mScrollY = 0;
        requestLayout();
        invalidate();
    }

    /**
     * The item shown in the middle before the user turns the wheel.
     */
    public void setInitPosition(int initPosition) {
        mInitPosition = initPosition;
        mScrollY = 0;
        invalidate();
    }

    /**
     * The text size in sp.
     */
    public void setTextSize(int size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        mCenterPaint.setTextSize(px);
        mOuterPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setNotLoop() {
        mLoop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private int itemHeight() {
        return Math.max(1, (int) (mCenterPaint.getTextSize() * LINE_SPACING));
    }

    /**
     * The item index that wheel place i shows, or -1 for no item (past either end when not
     * looping).
     */
    private int indexAt(int i) {
        int n = mItems.size();
        if (n == 0) {
            return -1;
        }
        if (mLoop) {
            return ((i % n) + n) % n;
        }
        return i >= 0 && i < n ? i : -1;
    }

    private int minScroll() {
        return mLoop ? Integer.MIN_VALUE / 2 : -mInitPosition * itemHeight();
    }

    private int maxScroll() {
        return mLoop ? Integer.MAX_VALUE / 2 : (mItems.size() - 1 - mInitPosition) * itemHeight();
    }

    private int clamp(int scrollY) {
        return Math.max(minScroll(), Math.min(scrollY, maxScroll()));
    }

    /** The turn that puts the nearest whole item in the middle. */
    private int alignedScroll() {
        return clamp(Math.round((float) mScrollY / itemHeight()) * itemHeight());
    }

    private void scrollTo(int target) {
        mScroller.forceFinished(true);
        if (target == mScrollY) {
            notifySelected();
            return;
        }
        mScroller.startScroll(0, mScrollY, 0, target - mScrollY, SNAP_DURATION);
        removeCallbacks(mTurn);
        postOnAnimation(mTurn);
    }

    /**
     * Brings the wheel to rest on a whole item.
     */
    private void settle() {
        scrollTo(alignedScroll());
    }

    private void notifySelected() {
        int index = indexAt(mInitPosition + mScrollY / itemHeight());
        if (mListener != null && index >= 0) {
            mListener.onItemSelected(index);
        }
    }

    /**
     * One animation frame of a turn: moves the wheel to where the scroller is now. It runs on the
     * display's frame callbacks, not from drawing, so the wheel comes to rest (and tells the
     * listener) even while nothing draws it.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScrollY = clamp(mScroller.getCurrY());
                if (mScroller.isFinished()) {
                    settle();
                } else {
                    postOnAnimation(this);
                }
                invalidate();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // On release a tap or a fling has already set the wheel turning (handled); a drag let
        // go slowly settles here.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP && !handled) || action == MotionEvent.ACTION_CANCEL) {
            settle();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : mItems) {
            textWidth = Math.max(textWidth, mCenterPaint.measureText(item));
        }
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(textWidth);
        int height = getPaddingTop() + getPaddingBottom() + itemHeight() * VISIBLE_ITEMS;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

        // The fractional wheel place now in the middle; every place within reach of the view is
        // drawn at its distance from it.
        float position = mInitPosition + (float) mScrollY / itemHeight;
        int reach = getHeight() / itemHeight / 2 + 1;
        for (int i = (int) Math.floor(position) - reach; i <= (int) Math.ceil(position) + reach; i++) {
            int index = indexAt(i);
            if (index < 0) {
                continue;
            }
            Paint paint = Math.abs(i - position) < 0.5f ? mCenterPaint : mOuterPaint;
            float y = centerY + (i - position) * itemHeight;
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(mItems.get(index), centerX, baseline, paint);
        }

        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);
    }
}
