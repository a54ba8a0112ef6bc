/*
 * Holds the string resource ids of four device types. Turning them into text needs a Context.
 */
package app.callback

import com.belverel.sw.ion.R

/** The label of each hardware type. */
object DeviceTypeRes {
    val phone = R.string.device_type_phone
    val tablet = R.string.device_type_tablet
    val watch = R.string.device_type_watch
    val notebook = R.string.device_type_notebook
}
