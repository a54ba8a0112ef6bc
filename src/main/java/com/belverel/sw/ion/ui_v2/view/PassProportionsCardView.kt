/*
 * A card view whose width is clamped to the dimension resource max_widget_size during measurement,
 * while the height spec passes through unchanged.
 */
package com.belverel.sw.ion.ui_v2.view

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.belverel.sw.ion.R

class PassProportionsCardView(
        context : Context,
        attrs : AttributeSet?
) : CardView(context, attrs) {

    // Caps the width spec at the configured maximum size
    override fun onMeasure(widthMeasureSpec : Int, heightMeasureSpec : Int) {
        val maxSize = MeasureSpec.makeMeasureSpec(
                this.context.resources.getDimensionPixelSize(R.dimen.max_widget_size),
                MeasureSpec.EXACTLY
        )
        // The sizes are compared and the modes are not: if the resource resolved to 600px, a 900px
        // AT_MOST spec becomes 600px EXACTLY, while a 400px spec keeps its own mode.
        super.onMeasure(
                if (MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(maxSize)) maxSize else widthMeasureSpec,
                heightMeasureSpec
        )
    }

}
