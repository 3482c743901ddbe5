/*
 * Extends ViewPager to report single taps as item clicks carrying the current page index. Both
 * constructors call setup, which feeds every touch event to a GestureDetector from a touch
 * listener. Because that listener returns false, swiping still reaches the pager.
 * onSingleTapConfirmed fires only once the tap can no longer become a double tap.
 */
package cylabex;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class WrapContentViewPager extends ViewPager {

    private OnItemClickListener mOnItemClickListener;
    
    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public WrapContentViewPager(Context context) {
        super(context);
        setup();
    }
    private int mCurrentPagePosition = 0;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The listener is optional, and the tap is consumed even when none is set.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getCurrentItem());
            }
            return true;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    
    private void setup() {
        final GestureDetector tapGestureDetector = new GestureDetector(getContext(), new TapGestureListener());
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees events before the pager and only observes them, so paging is
                // unaffected.
                tapGestureDetector.onTouchEvent(event);
                // Return false so that we don't change the underlying behavior of the ViewPager
                return false;
            }
        });
    }


}
