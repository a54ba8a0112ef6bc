/*
 * Checks that a configured battery widget shows up in the active-widget list with its device id,
 * stored name and device type. Widget 7 is saved for watch1; the name registry gives watch1 a
 * name, and the connection registry marks watch1 as a wearable, so the loader can resolve every
 * field from them. The loader is then applied to widget id 7 and an array holding 3, and is
 * expected to return two entries.
 */
package app.milelin

import android.app.Application
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery.resetMainDatabase
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.monitor.MonitorKit
import app.prefs.EnumPrefs
import app.widget.WidgetConfigRepository
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import device.DeviceType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase
import widget.WidgetType

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActiveWidgetListLoaderTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Resets the shared main database after each test so that the stored names do not carry over.
     */
    @After
    fun closeDatabase() = resetMainDatabase()

    @Test
    fun aConfiguredWidgetIsListedUnderItsSectionWithItsDeviceName() {
        val db = MainDatabase.getDatabase(context)
        val kit = MonitorKit(context)
        val broadcasts = IonBroadcastMap(context.packageName)
        val widgets = WidgetConfigRepository(context, EnumPrefs(context, "ion"), broadcasts)
        // The configuration for widget 7 sets deviceId so that the loader can link the widget to
        // watch1.
        widgets.commit(WidgetType.BatteryState, 7) { deviceId = "watch1" }
        val connected = ConnectedDeviceRepository(db.connectedDeviceDao)
        val cloud = CloudDeviceRepository(db.cloudDeviceDao)
        val names = DeviceNameRegistry(context, connected, cloud, broadcasts)
        // This name is the one the widget row is expected to show.
        names.onPurchaseCompleted("watch1", "Kitchen watch")
        val sources = DeviceConnectionRegistry(context, kit.prefs, connected, cloud, kit.store)
        // Registering watch1 as a wearable source is where the row's DeviceType.Wearable comes
        // from.
        sources.registerWearableDevices("watch1")

        val list = ActiveWidgetListLoader(context, widgets, names, sources, kit.billing).apply(intArrayOf(7), intArrayOf(3))

        assertEquals(2, list.size)
        // The widget row is the second entry; the first one is not checked here.
        val row = list[1] as ActiveWidgetModel.WidgetModel
        assertEquals(listOf(7, "watch1", "Kitchen watch", DeviceType.Wearable), listOf(row.widgetId, row.deviceId, row.deviceName, row.deviceType))
    }
}
