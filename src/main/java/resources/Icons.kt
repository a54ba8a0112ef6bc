/*
 * Holds one drawable id, exposed as smallIcon.
 */
package resources

import com.belverel.sw.ion.R

object Icons {
    val smallIcon: Int = R.drawable.ic_battery_alert
}
