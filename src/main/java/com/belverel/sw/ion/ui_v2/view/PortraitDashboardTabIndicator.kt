/*
 * A View with no drawing of its own whose measured size comes only from the width its parent
 * offers.
 */
package com.belverel.sw.ion.ui_v2.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class PortraitDashboardTabIndicator @JvmOverloads constructor(
        context : Context,
        attrs : AttributeSet? = null,
        defStyleAttr : Int = 0
) : View(context, attrs, defStyleAttr) {

    // Square indicator with half the available width as its side
    override fun onMeasure(widthMeasureSpec : Int, heightMeasureSpec : Int) {
        super.onMeasure(widthMeasureSpec / 2, heightMeasureSpec)
        // Only the size part of the incoming width spec counts and the height spec is ignored, so
        // a 300px width gives a 150x150 view.
        val width = MeasureSpec.getSize(widthMeasureSpec) / 2
        setMeasuredDimension(width, width)
    }

}
