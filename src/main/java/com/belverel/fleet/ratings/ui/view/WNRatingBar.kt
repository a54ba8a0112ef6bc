/*
 * A five-star rating row built by inflating a layout of StarView children. Clicking a star checks
 * it and every star before it, stores the count in currentRating and passes it to onRatingAction
 * if one is set.
 */
package com.belverel.fleet.ratings.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.belverel.sw.ion.R.id as Id
import com.belverel.sw.ion.R.layout as Layout

class WNRatingBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : LinearLayout(context, attrs,defStyleAttr, defStyleRes)  {

    /**
     * Lazy so the findViewById lookups first run in init after inflation; list order gives each
     * star its rating of 1 to 5.
     */
    private val stars by lazy { listOf(star1, star2, star3, star4, star5) }

    init {
        LayoutInflater
                .from(context)
                .inflate(Layout.rating_bar_layout, this)

        stars.forEachIndexed { index, starView ->
            starView?.setOnClickListener {
                setRating(index + 1)

            }
        }
    }

    private fun setRating(rating: Int) {
        // Example: rating 3 checks indices 0, 1 and 2 and unchecks 3 and 4.
        stars.forEachIndexed { index, view ->
            view?.setChecked(index < rating)
        }

        currentRating = rating
        onRatingAction?.invoke(rating)
    }

    fun setStarColor(color: Int) {
        stars.forEach { it?.setColorFilter(color) }
    }

    private val star1: StarView? get() = findViewById(Id.star1)
    private val star2: StarView? get() = findViewById(Id.star2)
    private val star3: StarView? get() = findViewById(Id.star3)
    private val star4: StarView? get() = findViewById(Id.star4)
    private val star5: StarView? get() = findViewById(Id.star5)

    var onRatingAction: ((Int) -> Unit)? = null
    var currentRating = 0

}
