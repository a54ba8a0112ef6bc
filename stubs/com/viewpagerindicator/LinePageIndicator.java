/*
 * Stand-in for ViewPagerIndicator's LinePageIndicator (the served build needs the old
 * support-library ViewPager): a view that the chart pager's layout holds; nothing calls it.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LinePageIndicator extends View {
    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
