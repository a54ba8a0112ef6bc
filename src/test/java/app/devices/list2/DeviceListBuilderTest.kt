/*
 * Builds the device list from the phone's battery info, the paired watches stored in the main
 * database, an empty third list and a set naming one id, then checks the headers, names and
 * enabled flags. The watch is inserted through its repository on the io scheduler and awaited, so
 * it is stored before the list is read. Names are registered through DeviceNameRegistry, and the
 * builder is then invoked as a function.
 */
package app.devices.list2

import android.app.Application
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery.resetMainDatabase
import app.battery5.DeviceNameRegistry
import app.connection.DeviceListItem
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import devicestate.BatteryInfo
import devicestate.ConnectedDevice
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceListBuilderTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Resets the shared main database after each test so that the inserted watch does not carry
     * over.
     */
    @After
    fun closeDatabase() = resetMainDatabase()

    @Test
    fun visibilityRowsComeFromThePhoneAndThePairedWatches() {
        val database = MainDatabase.getDatabase(context)
        val watches = ConnectedDeviceRepository(database.connectedDeviceDao)
        watches.insertDevice(ConnectedDevice("w1", "Watch", "Google", "PW2", "Li-ion", 306))
            .subscribeOn(Schedulers.io()).blockingAwait()
        val names = DeviceNameRegistry(context, watches, CloudDeviceRepository(database.cloudDeviceDao), IonBroadcastMap(context.packageName))
        // onPurchaseCompleted records the names that the rows are expected to show.
        names.onPurchaseCompleted("phone1", "My phone")
        names.onPurchaseCompleted("w1", "Watch")

        // The arguments are the phone's info, the stored watches, an empty list and the set
        // containing w1.
        val rows = DeviceListBuilder(context, names)(
            BatteryInfo("phone1", "Google", "Pixel", "Li-ion", 4000),
            watches.getDevices().subscribeOn(Schedulers.io()).blockingGet(),
            emptyList(),
            setOf("w1")
        )

        // Headers and devices come in one list: the phone's section, then the watches' section.
        assertEquals(
            listOf("This device", "My phone", "Connected watches", "Watch"),
            rows.map { it.name }
        )
        val devices = rows.filterIsInstance<DeviceListItem.SharedDevice>()
        // Only w1, which is in the set, is enabled; the phone is not.
        assertEquals(listOf("phone1" to false, "w1" to true), devices.map { it.id to it.isEnabled })
    }
}
