/*
 * Draws a row of filled white circles along the top edge and another along the bottom edge of a
 * LinearLayout, cutting a scalloped coupon edge. onSizeChanged works out how many circles fit
 * across the width and how much width is left over. onDraw spaces the circles by gap and splits
 * the leftover evenly to center the row.
 */
package com.ixnera.mindcloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnera.mindcloud.R;

public class CardCouponsView extends LinearLayout {

	private Paint mPaint;
	private float gap = 8;
	private float radius = 10;
	private float remain;
	private int circleNum;

	public CardCouponsView(Context context) {
		super(context);
		// No attributes are read here, so gap and radius keep their starting values of 8 and 10.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setDither(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public CardCouponsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setDither(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CardCouponsView, 0, 0);

		gap = a.getDimension(R.styleable.CardCouponsView_gap, 8);
		radius = a.getDimension(R.styleable.CardCouponsView_radius, 10);

		a.recycle();
	}

	/**
	 * remain and circleNum follow every width. With w=100, gap=8, radius=10, (100-8) % 28 = 8 and
	 * 92 / 28 = 3 circles.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		remain = (int) (w - gap) % (radius * 2 + gap);
		circleNum = (int) ((w - gap) / (radius * 2 + gap));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < circleNum; i++) {
			// Centers sit at y 0 and at getHeight(), so only half of each circle shows. With
			// w=100, the centers fall at x 22, 50 and 78, which leaves 12 pixels free on each
			// side.
			canvas.drawCircle(gap + radius + remain / 2 + (gap + 2 * radius)
					* i, 0, radius, mPaint);
			canvas.drawCircle(gap + radius + remain / 2 + (gap + 2 * radius)
					* i, getHeight(), radius, mPaint);
		}
	}
}
