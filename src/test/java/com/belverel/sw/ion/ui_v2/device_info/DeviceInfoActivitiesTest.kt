/*
 * Checks each kind of device detail reached from the device list. The phone's detail shows a chart
 * of its logged states. The watch's share and favorite buttons send messages to the watch. The
 * cloud tablet's buttons write request documents to the cloud store. Two more tests cover timing
 * with the cloud. A tablet with no shared state is opened, and its health check shows the state
 * once it arrives. A detail stays open while the list, opened again, sees a different tablet leave
 * the cloud. Devices are set up through NewUserDevices, and each wait polls the shown rows.
 */
package com.belverel.sw.ion.ui_v2.device_info

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.battery.repository.BatteryStateRepository
import app.cloud.sync.FirebaseCloudStore
import app.devicelist.NewUserDevices
import app.devicelist.NewUserDevices.open
import app.devicelist.NewUserDevices.rows
import app.devicelist.NewUserDevices.waitFor
import battery.BatteryState
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.ComposeScreen
import com.belverel.sw.ion.ui_v2.ai_health_check.AIHealthCheckActivity
import com.belverel.sw.ion.ui_v2.device_info.remote.RemoteDeviceInfoActivity
import com.belverel.sw.ion.ui_v2.device_list.main.DeviceListActivity
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.gms.wearable.Wearable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A 2000dp tall screen gives the detail layouts and the chart room to be shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DeviceInfoActivitiesTest {

    @After
    fun stopApplicationKoin() = stopKoin()

    /**
     * Counts request documents in the cloud store whose addressee_id is the device. Tests compare
     * this count before and after taps, since the store also holds earlier requests.
     */
    private fun requestsTo(deviceId: String) = GlobalContext.get().get<FirebaseCloudStore>().requestsCollection().get().result
        .documents.count { it.getString("addressee_id") == deviceId }

    /**
     * Depth-first search for the first CombinedChart in the view tree. Returns null if there is
     * none.
     */
    private fun chart(view: View): CombinedChart? = view as? CombinedChart
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { chart(group.getChildAt(it)) } }

    @Test
    fun eachDetailShowsItsDeviceAndItsActionsReachTheWatchOrTheCloud() {
        NewUserDevices.phoneCharging()
        NewUserDevices.shareTablet()
        val log = GlobalContext.get().get<BatteryStateRepository>()
        (1..3).forEach {
            // Logs three phone states 10, 20 and 30 minutes before now, at 79%, 78% and 77%. They
            // are written synchronously so the chart can read them.
            log.insert(BatteryState("p$it", NewUserDevices.phoneId, NewUserDevices.now - it * 600_000L, 80 - it, 31f, 3900, 2, true, true, null))
                .subscribeOn(Schedulers.io()).blockingAwait()
        }
        val list = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
        NewUserDevices.pairWatch("watch1", "Pixel Watch", 64)
        waitFor("the watch and the tablet") { "64%" in rows(list)["Pixel Watch"].orEmpty() && "55%" in rows(list)["Tab"].orEmpty() }

        val phone = open(list, rows(list).entries.first { "77%" in it.value }.key)
        // With three states logged above, the chart counts as ready once it is shown with an x
        // maximum of 2.
        waitFor("the phone's chart") { chart(phone.window.decorView)?.run { isShown && data?.xMax == 2f } == true }

        val watch = open(list, "Pixel Watch")
        // Clears the recorded messages so only the two taps below are counted.
        Wearable.sentMessages.clear()
        watch.findViewById<View>(R.id.shareButton).performClick()
        assertEquals("Sent to the watch", ShadowToast.getTextOfLatestToast())
        watch.findViewById<View>(R.id.favoriteButton).performClick()
        waitFor("the watch's messages") { Wearable.sentMessages.size == 2 }
        // Each recorded message's sourceNodeId and path are joined. The share tap's vibrate
        // message is expected before the favorite tap's start-activity message.
        assertEquals(listOf("watch1/ion-vibrate", "watch1/start-activity"), Wearable.sentMessages.map { it.sourceNodeId + it.path })

        val tablet = open(list, "Tab")
        // The tablet's capacity is shown with a grouping separator.
        assertEquals("5,000", tablet.findViewById<TextView>(R.id.capacityValue).text.toString())
        // The action bar subtitle starts with the level and temperature once the tablet's state
        // has loaded.
        waitFor("the tablet's state") { (tablet as AppCompatActivity).supportActionBar?.subtitle?.startsWith("55% / 86.0 °F") == true }
        // Taken as a baseline, because the cloud store keeps requests written earlier.
        val asked = requestsTo("tablet1")
        tablet.findViewById<View>(R.id.requestUpdateButton).performClick()
        assertEquals("Request sent to the device", ShadowToast.getTextOfLatestToast())
        tablet.findViewById<View>(R.id.shareButton).performClick()
        // The update and share taps together must add exactly three request documents for tablet1.
        waitFor("update and ping requests in the cloud") { requestsTo("tablet1") == asked + 3 }
    }

    @Test
    fun aCloudDevicesStateReachesItsHealthCheckWhenItArrives() {
        NewUserDevices.phoneCharging()
        // The tablet is shared with no level, so it appears in the list without a battery reading.
        NewUserDevices.shareTablet(level = null)
        // The cloud stand-in keeps what other tests shared: the tablet has shared no state yet.
        GlobalContext.get().get<FirebaseCloudStore>().deleteState("tablet1").subscribe()
        val list = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
        waitFor("the tablet") { "Tab" in rows(list) }
        // Without a state, the tablet offers its options; Open opens it.
        NewUserDevices.tap(list, "Tab")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Picking the dialog's first item starts the detail. It is built from that started intent,
        // as is the health check below.
        val tablet = Robolectric.buildActivity(RemoteDeviceInfoActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        tablet.findViewById<View>(R.id.aiHealthCheckAction).performClick()
        val check = Robolectric.buildActivity(AIHealthCheckActivity::class.java, shadowOf(tablet).nextStartedActivity).setup().get()

        // The tablet's state reaches the cloud only now, while the health check awaits it.
        NewUserDevices.shareTablet()
        // Polls the Compose content of the health check until the level that has just been shared
        // appears.
        ComposeScreen { check.window.decorView }.waitForText("55%")
    }

    @Test
    fun anOpenCloudDeviceStaysOpenWhenAnotherLeavesTheCloud() {
        NewUserDevices.phoneCharging()
        NewUserDevices.shareTablet()
        NewUserDevices.shareTablet("tablet2", "Tab 2")
        // The controller is kept so this first list can be paused and stopped once Tab's detail is
        // on top of it.
        val first = Robolectric.buildActivity(DeviceListActivity::class.java).setup()
        waitFor("both tablets' states") { listOf("Tab", "Tab 2").all { "55%" in rows(first.get())[it].orEmpty() } }
        val tablet = open(first.get(), "Tab")
        first.pause().stop()
        // The list is opened again over Tab's detail and follows the cloud's devices; Tab 2 then leaves the cloud.
        val list = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
        waitFor("Tab 2") { "Tab 2" in rows(list) }
        GlobalContext.get().get<FirebaseCloudStore>().deleteDeviceInfo("tablet2").subscribe()
        // The removal reaches Tab's detail before the list drops Tab 2.
        waitFor("Tab 2 to leave the list") { "Tab 2" !in rows(list) || tablet.isFinishing }
        assertFalse("Tab's detail closed", tablet.isFinishing)
    }
}
