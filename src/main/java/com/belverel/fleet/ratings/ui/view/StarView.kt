/*
 * Shows one of two star drawables to reflect a checked flag; setChecked records the flag and swaps
 * the image.
 */
package com.belverel.fleet.ratings.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.belverel.sw.ion.R.drawable as Drawable

class StarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): AppCompatImageView(context, attrs, defStyleAttr) {
    private var checked = false

    init {
        // Sets the unchecked image at construction, so every new star starts unchecked.
        setChecked(false)
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked

        when {
            checked -> setImageResource(Drawable.checked)
            !checked -> setImageResource(Drawable.unchecked)
        }
    }
}
