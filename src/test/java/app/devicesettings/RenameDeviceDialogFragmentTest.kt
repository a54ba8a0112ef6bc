/*
 * End-to-end check that renaming works for the local phone, a paired watch and a cloud-shared
 * tablet, each through the rename dialog on that device's details screen. It runs on the app's own
 * application and Koin graph, starting from the device list with the devices NewUserDevices
 * supplies. The three paths differ. The phone renames at once. The watch needs a config exchange
 * before the name can be edited and an acknowledgement afterwards. The tablet needs its cloud
 * requests marked fulfilled before and after the edit. Each wait polls through waitFor, because
 * the work is done on io threads.
 */
package app.devicesettings

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.cloud.sync.FirebaseCloudStore
import app.cloudsync.CloudSyncManager
import app.devicelist.NewUserDevices
import app.devicelist.NewUserDevices.message
import app.devicelist.NewUserDevices.open
import app.devicelist.NewUserDevices.rows
import app.devicelist.NewUserDevices.waitFor
import app.di2.ReceiverFlags
import app.monitor3.MonitorConfigStore
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.device_list.main.DeviceListActivity
import com.google.android.gms.wearable.Wearable
import monitor.config.codec.MonitorConfigGzipEncoder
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

/**
 * The screen is 2000 dp tall; rows() and tap() find only rows that are laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RenameDeviceDialogFragmentTest {

    /**
     * Koin is stopped after each test, so the next test's application can start it again.
     */
    @After
    fun stopApplicationKoin() = stopKoin()

    private val configs get() = GlobalContext.get().get<MonitorConfigStore>()

    /**
     * The dialog is found by its class's simple name as tag, and null means it has been dismissed,
     * which the test uses as the sign that a rename finished.
     */
    private fun dialog(screen: Activity) = (screen as FragmentActivity).supportFragmentManager
        .findFragmentByTag(RenameDeviceDialogFragment::class.java.simpleName) as RenameDeviceDialogFragment?

    private fun enter(screen: Activity, name: String) {
        // Waits for the dialog to exist, then for the confirm button to be enabled, which the test
        // takes to mean the name is editable.
        waitFor("the rename dialog") { dialog(screen)?.dialog != null }
        val dialog = dialog(screen)!!.requireDialog()
        waitFor("an editable name") { dialog.findViewById<View>(R.id.confirm_button).isEnabled }
        // The dialog has its words and room for the name.
        assertEquals(screen.getString(R.string.rename_device_confirm), dialog.findViewById<TextView>(R.id.confirm_button).text.toString())
        // 280 dp is turned into pixels with the screen density before comparing with the input's
        // width.
        assertTrue(dialog.findViewById<View>(R.id.name_input).width >= 280 * screen.resources.displayMetrics.density)
        dialog.findViewById<EditText>(R.id.name_input).setText(name)
        dialog.findViewById<View>(R.id.confirm_button).performClick()
    }

    /**
     * True while the input is locked and the sync status label is visible.
     */
    private fun waitingForSync(screen: Activity) = dialog(screen)!!.requireDialog().run {
        !findViewById<View>(R.id.name_input).isEnabled && findViewById<TextView>(R.id.sync_status_label).isShown
    }

    private val requests get() = GlobalContext.get().get<FirebaseCloudStore>().requestsCollection()

    /**
     * get().result reads the query's result directly and keeps only the ids of documents addressed
     * to tablet1.
     */
    private fun requestsToTablet() = requests.get().result.documents.filter { it.getString("addressee_id") == "tablet1" }.map { it.id }.toSet()

    /** The tablet answers the requests the phone addressed to it since [before], as its own app would. */
    private fun tabletFulfils(before: Set<String>) {
        // The set difference picks out only the requests made since before, so earlier ones are
        // not fulfilled twice.
        waitFor("a request to the tablet") { (requestsToTablet() - before).isNotEmpty() }
        (requestsToTablet() - before).forEach { requests.document(it).update("fulfilled", true) }
    }

    @Test
    fun phoneWatchAndCloudDeviceAreRenamed() {
        NewUserDevices.phoneCharging()
        NewUserDevices.shareTablet()
        // The tablet's own app has put its monitor config in the cloud.
        var pushed = false
        // The tablet's config is pushed with appVersion 5000, the same number the tablet's device
        // info carries in shareTablet.
        GlobalContext.get().get<CloudSyncManager>().pushMonitorConfig("tablet1", configs.getConfig("tablet1").apply { appVersion = 5000 })
            .subscribe { pushed = true }
        waitFor("the tablet's config") { pushed }
        val list = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
        val watchService = NewUserDevices.pairWatch("watch1", "Pixel Watch", 64)
        // The 64 % comes from pairWatch and the 55 % from shareTablet's default level.
        waitFor("the watch and the tablet") { "64%" in rows(list)["Pixel Watch"].orEmpty() && "55%" in rows(list)["Tab"].orEmpty() }

        // The phone's name is not fixed, so its row is found by the 77 % that phoneCharging set.
        val phone = open(list, rows(list).entries.first { "77%" in it.value }.key)
        shadowOf(phone).clickMenuItem(R.id.share_handheld_menu_item)
        enter(phone, "Desk phone")
        // Unlike the other two devices, the phone's dialog closes with no exchange after confirm.
        waitFor("the phone renamed at once") { dialog(phone) == null }
        assertEquals("Desk phone", configs.getConfig(NewUserDevices.phoneId).nickname)

        val watch = open(list, "Pixel Watch")
        // Cleared so that only the dialog's own request counts as the config request.
        Wearable.sentMessages.clear()
        shadowOf(watch).clickMenuItem(R.id.action_rename)
        // The dialog asked the watch for its config, which it sends back once the dialog listens.
        waitFor("the config request") { dialog(watch)?.isResumed == true && Wearable.sentMessages.any { it.path == "/ion-config" } }
        val watchConfig = configs.getConfig("watch1").apply { appVersion = 5000 }
        // The watch's reply reaches the service the way a real watch message would, with
        // appVersion 5000.
        watchService.onMessageReceived(message("watch1", "/ion-config", MonitorConfigGzipEncoder.apply(watchConfig)))
        // Cleared again so the next wait sees only the config the rename sends.
        Wearable.sentMessages.clear()
        enter(watch, "Wrist")
        // The rename goes to the watch as an /ion-config message while the dialog locks the input
        // and shows the sync status.
        waitFor("the watch's rename in sync") { waitingForSync(watch) && Wearable.sentMessages.any { it.path == "/ion-config" } }
        // The acknowledgement payload from ReceiverFlags is what lets the dialog close.
        watchService.onMessageReceived(message("watch1", "/ion-config", ReceiverFlags.acknowledgement()))
        waitFor("the watch's acknowledgement") { dialog(watch) == null }
        assertEquals("Wrist", configs.getConfig("watch1").nickname)

        // Snapshot taken before opening the tablet's screen, so the log request can be counted as
        // exactly one more.
        val asked = requestsToTablet()
        val tablet = open(list, "Tab")
        // The screen's chart asks the tablet for its log first.
        waitFor("the log request") { requestsToTablet().size == asked.size + 1 }
        // The log request is now included in before, so it is not mistaken for the rename's
        // request.
        var before = requestsToTablet()
        shadowOf(tablet).clickMenuItem(R.id.menu_device_rename)
        // Fulfils what the rename menu addressed to the tablet, so the dialog can become editable.
        tabletFulfils(before)
        // Snapshot again, so that only the requests made by confirming are fulfilled next.
        before = requestsToTablet()
        enter(tablet, "Den tablet")
        waitFor("the tablet's rename in sync") { waitingForSync(tablet) }
        // Fulfilling the rename's request plays the tablet's answer, after which the dialog
        // closes.
        tabletFulfils(before)
        waitFor("the tablet's answer") { dialog(tablet) == null }
        // The new nickname is stored in the local config for tablet1.
        assertEquals("Den tablet", configs.getConfig("tablet1").nickname)
    }
}
