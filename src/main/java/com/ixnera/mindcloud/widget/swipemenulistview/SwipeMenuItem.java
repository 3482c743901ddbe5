/*
 * SwipeMenuItem holds the settings of one button until SwipeMenuListView builds the button view
 * from them. Resource ids are resolved through the stored Context as soon as they are set.
 */
package com.ixnera.mindcloud.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, width in pixels, and an icon and/or a title
 * (title size in sp, title colour).
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    /**
     * Width in pixels, 0 until set; the row's menu width is the sum of these, and a menu whose
     * total is 0 can never be swiped open.
     */
    private int mWidth;
    private Drawable mIcon;
    private String mTitle;
    /**
     * Read as sp when the title view is made.
     */
    private int mTitleSize = 14;
    private int mTitleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setIcon(int resId) {
        // The drawable is loaded now; with no icon set, the button gets no image view.
        mIcon = mContext.getResources().getDrawable(resId);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setTitle(int resId) {
        // With no title, or an empty one, the button gets no text view.
        mTitle = mContext.getString(resId);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public int getTitleColor() {
        return mTitleColor;
    }
}
