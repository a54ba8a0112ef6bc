/*
 * Pairs each navigation icon choice, back or close, with its drawable.
 */
package app.ui.compose

import androidx.annotation.DrawableRes
import com.belverel.sw.ion.R

enum class NavIcon(@DrawableRes val iconRes: Int) {
    Back(R.drawable.ic_arrow_back_24),
    Close(R.drawable.ic_close_24),
}
