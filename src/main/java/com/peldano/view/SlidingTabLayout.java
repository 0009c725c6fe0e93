/*
 * Horizontal scroll view that shows one inflated tab per date in a LinearLayout strip. It draws a
 * coloured line under the selected tab and scrolls that tab to the middle of the view.
 * setCustomTabView must be called before setAdapter, which rebuilds the tabs and wires each tab's
 * click. A click records its position in the static previousSelectedPosition, which all instances
 * share. It then either reports to the scroll listener or selects the tab itself.
 * setCurrentDayPosition updates the selection, marks the tab views as selected, redraws, and posts
 * the centring scroll. dispatchDraw paints the indicator under whatever tab selectedPosition
 * names, skipping it when that position has no tab.
 */
package com.peldano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldano.util.CalendarUtil;
import com.peldano.util.Guard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Horizontal strip of date tabs; tapping a tab selects its day.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final String TAG = SlidingTabLayout.class.getSimpleName();

    /**
     * The selected tab's position, -1 before any tab was selected.
     */
    public static int previousSelectedPosition = -1;

    public interface OnScrollListener {
        void onScrollStarted(SlidingTabLayout scrollView);

        void onEndScroll(SlidingTabLayout scrollView);
    }

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorThickness;
    /**
     * One colour by default; with several, the selected position picks one by modulo.
     */
    private int[] indicatorColors = new int[]{0xFF33B5E5};
    private int tabViewLayoutId;
    private int tabViewTitleId;
    private int tabViewDayOfWeekId;
    private List<Date> adapterList = new ArrayList<>();
    /**
     * Not reset by setAdapter; when it points past the new tabs, dispatchDraw finds no tab and
     * draws no indicator.
     */
    private int selectedPosition = 0;
    private OnScrollListener onScrollListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, so a few tabs still fill the bar.
        setFillViewport(true);
        // 3 dp in pixels: at density 2.0 the line is 6 pixels high, truncated toward zero for
        // fractional results.
        indicatorThickness = (int) (3 * getResources().getDisplayMetrics().density);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Colours of the line under the selected tab, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        Guard.AssertIsTrue(0 < colors.length);
        indicatorColors = colors;
        invalidate();
    }

    /**
     * Layout of one tab, with the text views for the date and the day of the week.
     */
    public void setCustomTabView(int layoutResId, int titleTextViewId, int dayOfWeekTextViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTitleId = titleTextViewId;
        tabViewDayOfWeekId = dayOfWeekTextViewId;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setAdapter(List<Date> dates) {
        Guard.AssertIsNotNull(dates);
        // setCustomTabView must have set the tab layout first, or this assertion fails.
        Guard.AssertIsTrue(0 != tabViewLayoutId);
        adapterList = dates;
        // Drops all old tabs and their click listeners before inflating the new ones.
        tabStrip.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < dates.size(); i++) {
            View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
            String[] parts = CalendarUtil.getPartsOfDate(dates.get(i)); // [month, day, weekday]
            ((TextView) tabView.findViewById(tabViewTitleId)).setText(parts[0] + " " + parts[1]);
            ((TextView) tabView.findViewById(tabViewDayOfWeekId)).setText(parts[2]);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded in the static field before either branch runs, so it holds the
                    // tapped position even when a listener handles the tap.
                    previousSelectedPosition = position;
                    // With a listener set, the tap only reports a start and an end of scrolling
                    // and does not select the tab; selecting is left to the listener.
                    if (onScrollListener != null) {
                        onScrollListener.onScrollStarted(SlidingTabLayout.this);
                        onScrollListener.onEndScroll(SlidingTabLayout.this);
                    } else {
                        setCurrentDayPosition(position);
                    }
                }
            });
            tabStrip.addView(tabView);
        }
    }

    public List<Date> getAdapterList() {
        return adapterList;
    }

    public int getCurrentSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Selects the tab of the given day and scrolls it to the middle of the strip.
     */
    public void setCurrentDayPosition(final int position) {
        // Accepts only positions of existing tabs, so it must not be called before setAdapter or
        // with an empty date list.
        Guard.AssertIsTrue(0 <= position && position < tabStrip.getChildCount());
        selectedPosition = position;
        previousSelectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Sets the selected state on exactly one tab, so selector drawables in the tab layout
            // show it.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        invalidate();
        // Runs later on the view's thread and reads selectedPosition at that moment, so if two
        // calls come in quick succession both scrolls go to the later position.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabStrip.getChildAt(selectedPosition);
                if (tab != null) {
                    // Centres the tab: a tab with left 500 and width 100 in a 400-wide view
                    // scrolls to 500 - (400 - 100) / 2 = 350, putting it at 150 to 250 on screen.
                    // HorizontalScrollView clamps scroll values below zero or past the end.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab != null) {
            // Drawn after the children, so the line lies on top of the tabs along the bottom edge,
            // spanning the selected tab's width.
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorThickness, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
