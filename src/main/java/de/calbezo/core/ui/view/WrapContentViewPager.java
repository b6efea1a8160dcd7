/*
 * View pager whose height follows one of its child views. Selecting a page stores its position and
 * requests layout. onMeasure then measures a chosen child with unlimited height and fixes the
 * pager to that height. It calls an optional listener once the height is known to be positive.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.calbezo.core.base.AppLog;

/**
 * ViewPager which adapts it's height according to the current page
 */
public class WrapContentViewPager extends ViewPager {

    private int currentPosition;

    private OnMeasuredListener measuredListener;

    /**
     * Interface to register for getting a callback when a valid measurement is available
     */
    public interface OnMeasuredListener {
        void onMeasured();
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new PageChangeListener());
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The stored position only affects which child index onMeasure picks.
            currentPosition = position;
            requestLayout();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Picks a child index from the position. Position 0 gives 0. Otherwise the index is 1
            // when there is no adapter, the position is below the count, or the count is 2, and 2
            // in all other cases; for example, position 4 with 4 pages gives 2.
            int workingPosition = currentPosition == 0 ? 0 : (getAdapter() == null ||
                    currentPosition < getAdapter().getCount() ||
                    getAdapter().getCount() == 2 ? 1 : 2);
            View viewAtCurrentPosition = getChildAt(workingPosition);

            if (viewAtCurrentPosition != null) {
                // Measure the active element
                viewAtCurrentPosition.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                int measuredHeight = viewAtCurrentPosition.getMeasuredHeight();
                if (measuredHeight > 0) {
                    // A zero height keeps the parent's spec, so an empty or not yet laid out child
                    // does not collapse the pager.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                }
            }
        } catch (Exception x) {
            AppLog.logException(x);
        }

        if (measuredListener != null && MeasureSpec.getSize(heightMeasureSpec) > 0) {
            measuredListener.onMeasured();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnMeasuredListener(OnMeasuredListener listener) {
        measuredListener = listener;
    }
}
