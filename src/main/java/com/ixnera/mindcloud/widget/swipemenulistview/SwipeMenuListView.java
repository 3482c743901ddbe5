/*
 * The list wraps the caller's adapter in MenuAdapter, whose getView shows each adapter view inside
 * a SwipeRow next to a strip of buttons built from a SwipeMenu the creator fills. Touch handling
 * has two stages. onInterceptTouchEvent records the down point, the row and its starting offset,
 * and closes an open menu touched outside its buttons. onTouchEvent and startSwipe then decide,
 * once the finger passes the touch slop, between sliding the row and scrolling the list.
 * mOpenPosition is shared by the touch code, openMenu/closeMenu and getView, which restores the
 * open offset when a recycled row shows that position again.
 */
package com.ixnera.mindcloud.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under the finger to uncover a menu of buttons at their right.
 * Each row view gets its own SwipeMenu from the SwipeMenuCreator. A row is left open when it was
 * dragged past half its menu's width, and closed otherwise; one row at most is open, and a touch
 * anywhere outside its menu closes it. A tap on a button calls
 * OnMenuItemClickListener.onMenuItemClick(position, menu, index), where index is the button's
 * place in the menu; the menu closes afterwards unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    /**
     * index is the button's place in SwipeMenu.getMenuItems().
     */
    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * onSwipeStart fires when startSwipe turns a gesture sideways; onSwipeEnd fires when that
     * gesture ends, with the row's adapter position.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * onMenuOpen fires only when the open position changes; onMenuClose receives the position that
     * was open.
     */
    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    /**
     * No decision yet for this gesture; every ACTION_DOWN resets to this state.
     */
    private static final int TOUCH_STATE_NONE = 0;
    /** The finger moves a row sideways. */
    private static final int TOUCH_STATE_SWIPE = 1;
    /** The finger scrolls the list; no row moves until the next gesture. */
    private static final int TOUCH_STATE_SCROLL = 2;
    /** The gesture closed an open menu; the rest of it is swallowed. */
    private static final int TOUCH_STATE_IGNORE = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;

    /**
     * Pixels the finger must move, sideways to swipe or vertically to scroll, before a gesture is
     * classified.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState = TOUCH_STATE_NONE;
    /**
     * Adapter position under the down point, INVALID_POSITION when the point is on no row.
     */
    private int mTouchPosition = INVALID_POSITION;
    /**
     * Row view under the down point, or null. startSwipe only enters SWIPE with a non-null row, so
     * code in that state can dereference it.
     */
    private SwipeRow mTouchRow;
    /**
     * Row offset at ACTION_DOWN; moves are added to it. With a 200 px menu fully open and the
     * finger 50 px right of where it went down, the offset becomes 200 + (-50) = 150.
     */
    private int mStartOffset;
    /**
     * Position of the one open row, or INVALID_POSITION when none is open.
     */
    private int mOpenPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mOnMenuStateChangeListener = listener;
    }

    /**
     * Each row the adapter makes is shown inside a row that also holds its menu. A new adapter
     * starts with every menu closed.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Positions of the old adapter mean nothing for the new one.
        mOpenPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                // Any touch outside the open menu closes it first, so a later swipe can only start
                // with no row open or on the open row itself. That keeps at most one row open.
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mOpenPosition != INVALID_POSITION) {
                    SwipeRow openRow = findRow(mOpenPosition);
                    // mDownX - getLeft() converts to row coordinates; a touch on the uncovered
                    // buttons passes through so the button gets its click.
                    if (mTouchPosition != mOpenPosition || openRow == null
                            || !openRow.isInMenu(mDownX - openRow.getLeft())) {
                        // A touch outside the open menu only closes it.
                        closeMenu();
                        // Intercepting the down sends it and the rest of the gesture to this
                        // list's onTouchEvent, which swallows them in the IGNORE state.
                        mTouchState = TOUCH_STATE_IGNORE;
                        return true;
                    }
                }
                mTouchRow = findRow(mTouchPosition);
                // The offset is taken before any move, so dragging an already open row continues
                // from its open position.
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the gesture turns sideways, intercepting takes it from the row's children
                // (they get ACTION_CANCEL) so the row moves instead of pressing them.
                if (mTouchState == TOUCH_STATE_NONE && startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Swallows everything until the gesture that closed a menu ends.
        if (mTouchState == TOUCH_STATE_IGNORE) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_STATE_NONE;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Moves also arrive here directly when no child took the down, so the decision is
                // made on this path too.
                if (mTouchState == TOUCH_STATE_NONE) {
                    startSwipe(ev);
                }
                if (mTouchState == TOUCH_STATE_SWIPE) {
                    // Leftward travel adds to the offset, and setOffset clamps it to 0..menu
                    // width.
                    mTouchRow.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SWIPE) {
                    mTouchState = TOUCH_STATE_NONE;
                    // With a 240 px menu, releasing at offset 121 opens it and at 120 closes it;
                    // ACTION_CANCEL always closes.
                    if (action == MotionEvent.ACTION_UP && mTouchRow.mOffset > mTouchRow.mMenuWidth / 2) {
                        openMenu(mTouchRow);
                    } else {
                        mTouchRow.setOffset(0);
                        // Only the recorded open row updates mOpenPosition and fires onMenuClose.
                        if (mOpenPosition == mTouchRow.mPosition) {
                            closeMenu();
                        }
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchRow.mPosition);
                    }
                    return true;
                }
                // After a scroll or an undecided gesture, ListView handles the up or cancel
                // itself.
                mTouchState = TOUCH_STATE_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides from the distance moved since the touch went down whether this gesture moves the
     * row sideways (true) or scrolls the list.
     */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Sideways travel must beat both the slop and the vertical travel, and the row needs a
        // non-empty menu. With slop 16, dx 20 and dy 10 starts a swipe; dx 20 and dy 25 does not.
        if (dx > mTouchSlop && dx > dy && mTouchRow != null && mTouchRow.mMenuWidth > 0) {
            mTouchState = TOUCH_STATE_SWIPE;
            // The list's own press, long press and scroll of this gesture end here.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (getParent() != null) {
                // Stops a parent, such as a pager or scroll view, from taking over the rest of the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onSwipeStart(mTouchRow.mPosition);
            }
            return true;
        }
        // Leaving NONE means startSwipe is not tried again until the next ACTION_DOWN, so a scroll
        // cannot turn into a swipe.
        if (dy > mTouchSlop) {
            mTouchState = TOUCH_STATE_SCROLL;
        }
        return false;
    }

    private void openMenu(SwipeRow row) {
        row.setOffset(row.mMenuWidth);
        // Re-opening the row that is already open does not fire onMenuOpen again.
        if (mOpenPosition != row.mPosition) {
            mOpenPosition = row.mPosition;
            if (mOnMenuStateChangeListener != null) {
                mOnMenuStateChangeListener.onMenuOpen(row.mPosition);
            }
        }
    }

    private void closeMenu() {
        if (mOpenPosition == INVALID_POSITION) {
            return;
        }
        int position = mOpenPosition;
        // Cleared before the callback so the listener sees the menu as closed. If the row is
        // scrolled away, only the position is cleared; getView lays it out closed when it returns.
        mOpenPosition = INVALID_POSITION;
        SwipeRow row = findRow(position);
        if (row != null) {
            row.setOffset(0);
        }
        if (mOnMenuStateChangeListener != null) {
            mOnMenuStateChangeListener.onMenuClose(position);
        }
    }

    /**
     * The row on screen showing this position, or null when it is scrolled away.
     */
    private SwipeRow findRow(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        // getChildAt gives null outside the visible range, and header or footer views are not
        // SwipeRows, so both give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private void onMenuButtonClick(SwipeRow row, int index) {
        // With no listener the menu closes.
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen) {
            // The row is reset even if it is not the recorded open one.
            row.setOffset(0);
            if (mOpenPosition == row.mPosition) {
                closeMenu();
            }
        }
    }

    /**
     * One list row: the adapter's view (child 0) and, to its right, the menu buttons (child 1, a
     * horizontal LinearLayout with one view a SwipeMenuItem). mOffset is how far the row has slid
     * left, from 0 (closed) to the menu's width (open).
     */
    private class SwipeRow extends ViewGroup {
        /**
         * The adapter's view, replaced through setContent when the row is reused.
         */
        private View mContent;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        /**
         * Sum of the item widths; the menu is built once per row, so this never changes.
         */
        private int mMenuWidth;
        /**
         * Set by getView on every bind, since a recycled row shows different positions.
         */
        private int mPosition;
        private int mOffset;

        SwipeRow(Context context, View content, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            // Buttons are added in menu order, so index i here is the index the click listener
            // receives.
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                mMenuView.addView(createButton(item, i), new LinearLayout.LayoutParams(
                        item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            // The menu goes in first and setContent inserts the content at index 0, so content is
            // child 0 and the menu child 1.
            addView(mMenuView);
            setContent(content);
        }

        /**
         * Icon above title in a vertical, centred column; the index is captured for the click.
         */
        private View createButton(SwipeMenuItem item, final int index) {
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                button.addView(icon);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                button.addView(title);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(SwipeRow.this, index);
                }
            });
            return button;
        }

        void setContent(View content) {
            // An adapter that returns the converted view unchanged needs no swap.
            if (content == mContent) {
                return;
            }
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            addView(content, 0);
        }

        void setOffset(int offset) {
            // Clamped, so -30 gives 0 and 500 with a 240 px menu gives 240. Before the first
            // layout the width is 0, and onLayout places the children later.
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            if (getWidth() > 0) {
                placeChildren();
            }
        }

        /**
         * Whether x (in this row's coordinates) falls on the uncovered part of the menu.
         */
        boolean isInMenu(float x) {
            // The uncovered strip is the rightmost mOffset pixels; with width 1080 and offset 240
            // that is x from 840.
            return mOffset > 0 && x >= getWidth() - mOffset;
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = mContent.getLayoutParams();
            // The content gets exactly the row's width; only an unspecified width falls back to
            // the content's own layout params.
            int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? getChildMeasureSpec(widthMeasureSpec, 0, lp.width)
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            mContent.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            int width = mContent.getMeasuredWidth();
            int height = mContent.getMeasuredHeight();
            // The menu is measured at its fixed width and the content's height, and it adds
            // nothing to the row's measured size.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            placeChildren();
        }

        private void placeChildren() {
            int width = getWidth();
            int height = getHeight();
            // Content slides left by the offset and the menu follows at its right edge. At offset
            // 0 the menu sits just past the row's right edge, out of view.
            mContent.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuWidth, height);
        }
    }

    /**
     * Hands every call to the caller's adapter; getView puts the adapter's view in a SwipeRow
     * (reusing the row and passing its content on as the view to convert).
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            // On reuse the wrapped adapter converts the old content, but the menu stays as first
            // created; the creator is not called again for this row.
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                row.setContent(mAdapter.getView(position, row.mContent, parent));
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    // Without a creator the menu is empty, its width is 0, and the row never
                    // swipes.
                    mMenuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), mAdapter.getView(position, null, parent), menu);
            }
            row.mPosition = position;
            // A row bound to the open position is shown open, and any other row closed, so
            // recycling never carries an open state to the wrong item.
            row.setOffset(position == mOpenPosition ? row.mMenuWidth : 0);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its change notifications reach the list
            // directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing the view types through lets ListView recycle rows within each type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
