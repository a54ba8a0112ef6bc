/*
 * Tints a SwitchCompat's thumb and track by state from a SwitchPalette, or clears both tint lists
 * when applyColor is false.
 */
package app.solar.model

import android.content.res.ColorStateList
import androidx.appcompat.widget.SwitchCompat

object SwitchStyler {

    /**
     * ColorStateList takes the first state set that matches, so disabled wins over checked and the
     * empty set catches everything else. For example, an enabled, unchecked switch matches only
     * the empty set and gets thumbInactive.
     */
    private val states = arrayOf(
        intArrayOf(-android.R.attr.state_enabled),
        intArrayOf(android.R.attr.state_checked),
        intArrayOf(),
    )

    fun style(switch: SwitchCompat, palette: SwitchPalette, applyColor: Boolean) {
        if (!applyColor) {
            switch.thumbTintList = null
            switch.trackTintList = null
            return
        }
        switch.thumbTintList = ColorStateList(states, intArrayOf(palette.disabled, palette.thumbActive, palette.thumbInactive))
        switch.trackTintList = ColorStateList(states, intArrayOf(palette.disabled, palette.track, palette.track))
    }
}
