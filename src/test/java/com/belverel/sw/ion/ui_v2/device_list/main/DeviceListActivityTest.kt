/*
 * Drives the main device list with this phone, paired watches and shared cloud tablets. It checks
 * what each row shows and which detail activity each kind of row opens. It checks the options
 * dialog offered for a device with no state yet. It runs one refresh tick on a test clock to show
 * a watch's fresh state survives it. It checks that a cloud device past the free limit is locked
 * and leads to the cloud plans. Rows are read through NewUserDevices as a map from device name to
 * shown texts.
 */
package com.belverel.sw.ion.ui_v2.device_list.main

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.config2.GeneralConfigRepository
import app.devicelist.NewUserDevices
import app.devicelist.NewUserDevices.open
import app.devicelist.NewUserDevices.rows
import app.devicelist.NewUserDevices.waitFor
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import com.belverel.sw.ion.ui_v2.device_info.host.HostDeviceInfoActivity
import com.belverel.sw.ion.ui_v2.device_info.remote.RemoteDeviceInfoActivity
import com.belverel.sw.ion.ui_v2.device_info.wearable.WearableDeviceInfoActivity
import com.google.android.gms.wearable.Wearable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A 2000dp tall screen gives the list room to lay out every device row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DeviceListActivityTest {

    @After
    fun stopApplicationKoin() = stopKoin()

    @Test
    fun phoneWatchAndCloudDeviceShowTheirBatteryAndOpenTheirDetails() {
        NewUserDevices.phoneCharging()
        NewUserDevices.shareTablet()
        val list = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
        // Paired while the list is open; the second watch has sent no state yet.
        NewUserDevices.pairWatch("watch1", "Pixel Watch", 64)
        // A null level pairs the watch without any battery state.
        NewUserDevices.pairWatch("watch2", "Galaxy Watch", null)

        waitFor("the phone, both watches and the tablet") {
            rows(list).keys.containsAll(listOf("Pixel Watch", "Galaxy Watch", "Tab")) && "55%" in rows(list)["Tab"].orEmpty()
        }
        // The phone's row is found by its level, 77%, rather than by name.
        val (phoneName, phone) = rows(list).entries.first { "77%" in it.value }
        assertTrue(phone.toString(), phone.containsAll(listOf("Charging", "88.2 °F")))
        val watch = rows(list).getValue("Pixel Watch")
        assertTrue(watch.toString(), watch.containsAll(listOf("64%", "85.1 °F", "Not charging")) && watch.any { it.startsWith("Last seen") })
        val tablet = rows(list).getValue("Tab")
        assertTrue(tablet.toString(), tablet.containsAll(listOf("55%", "86.0 °F", "Not charging")) && tablet.any { it.startsWith("Last seen") })

        // Phone, watch and cloud device each open their own detail activity class.
        assertEquals(HostDeviceInfoActivity::class.java, open(list, phoneName).javaClass)
        assertEquals(WearableDeviceInfoActivity::class.java, open(list, "Pixel Watch").javaClass)
        assertEquals(RemoteDeviceInfoActivity::class.java, open(list, "Tab").javaClass)
        // A long press opens the watch as a tap does.
        NewUserDevices.tap(list, "Pixel Watch", long = true)
        assertEquals(WearableDeviceInfoActivity::class.java.name, shadowOf(list).nextStartedActivity?.component?.className)

        // A watch without a state offers its options; Open opens it.
        NewUserDevices.tap(list, "Galaxy Watch")
        val options = ShadowDialog.getLatestDialog()
        assertEquals("Galaxy Watch options", options.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        (options as AlertDialog).listView.performItemClick(null, 0, 0)
        // The options dialog's first item starts the watch's detail for watch2.
        assertEquals("watch2", shadowOf(list).nextStartedActivity.getStringExtra("device_id"))
    }

    @Test
    fun aWatchsFreshStateOutlivesARefreshTick() {
        NewUserDevices.phoneCharging()
        // The list's refresh timer runs on the computation scheduler, which a test clock stands in for.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The handler is reset right after setup, even if setup throws. Only computation
        // schedulers asked for while the list is built use the test clock, and later code runs on
        // real ones.
        val list = try { Robolectric.buildActivity(DeviceListActivity::class.java).setup().get() } finally { RxJavaPlugins.reset() }
        NewUserDevices.pairWatch("watch1", "Pixel Watch", 64)
        waitFor("the watch's level") { "64%" in rows(list)["Pixel Watch"].orEmpty() }

        // One refresh tick (the timer is given the rate in ms as its period in s), long before the
        // state's stale timeout of the rate + 10 s has passed.
        Wearable.sentMessages.clear()
        // Moves the test clock by 1000 times the configured rate in seconds, which is one timer
        // period. For example, a rate of 30 advances the clock by 30,000 s.
        clock.advanceTimeBy(1000 * GlobalContext.get().get<GeneralConfigRepository>().current.deviceListRefreshRateSeconds, TimeUnit.SECONDS)
        // The tick is seen through its state request sent to watch1 on the state path.
        waitFor("the tick's state request") { Wearable.sentMessages.any { it.sourceNodeId == "watch1" && it.path == "/ion-state" } }
        // A second watch's state refreshes the list after the tick.
        NewUserDevices.pairWatch("watch2", "Galaxy Watch", 50)
        waitFor("the second watch's level") { "50%" in rows(list)["Galaxy Watch"].orEmpty() }
        // After the tick and the later refresh, the first watch still shows its 64% level.
        assertTrue(rows(list).toString(), "64%" in rows(list).getValue("Pixel Watch"))
    }

    @Test
    fun aCloudDevicePastTheFreeLimitIsLockedAndOffersTheCloudPlans() {
        NewUserDevices.phoneCharging()
        // Two cloud devices are free; a third is locked until the cloud plan is bought.
        NewUserDevices.shareTablet()
        NewUserDevices.shareTablet("tablet2", "Tab 2")
        NewUserDevices.shareTablet("tablet3", "Tab 3")
        val list = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
        val tablets = listOf("Tab", "Tab 2", "Tab 3")
        waitFor("three tablets") { rows(list).keys.containsAll(tablets) }
        // Exactly one of the three tablets is locked; which one is not asserted.
        val locked = tablets.filter { "Locked" in rows(list).getValue(it) }
        assertEquals(rows(list).toString(), 1, locked.size)

        NewUserDevices.tap(list, locked.single())
        val upsell = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Battery status in a notification", upsell.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button starts the plans. The main looper is idled so the start is recorded
        // before it is read.
        upsell.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val plans = shadowOf(list).nextStartedActivity
        assertEquals(BillingOptionsActivity::class.java.name, plans.component?.className)
        // The plans are opened with the cloud features extra set.
        assertTrue(plans.getBooleanExtra("include_cloud_features", false))
    }
}
