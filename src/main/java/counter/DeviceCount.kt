/*
 * Asks AppWidgetManager on every call, so the count reflects the widgets currently placed.
 */
package counter

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.belverel.sw.ion.ui_v2.widget.single_device_statistics.DeviceChangeRateWidgetProvider
import com.belverel.sw.ion.ui_v2.widget.single_device_status.DeviceBatteryStateWidgetProvider

/**
 * Counts the home-screen widgets placed from this app's two providers.
 */
class DeviceCount(private val context: Context) {

    /**
     * Each provider's ids are counted separately and then summed; with no widgets placed, the
     * result is 0.
     */
    fun activeWidgetCount(): Int {
        val manager = AppWidgetManager.getInstance(context)
        return listOf(DeviceBatteryStateWidgetProvider::class.java, DeviceChangeRateWidgetProvider::class.java)
            .sumOf { manager.getAppWidgetIds(ComponentName(context, it)).size }
    }
}
