/*
 * Robolectric tests of the battery log viewer. Before each test, seedThePhoneLog inserts two days
 * of phone rows built by rows. After each test, the Koin container is stopped and the main
 * database is reset. Tests read what the screen shows through BatteryLogDataSource.currentEvent,
 * wait with idleUntil, and find dialogs by fragment type. The first test opens a day's log from
 * the device detail, switches days, toggles the voltage axis, drags the pager and syncs a watch's
 * log. The second walks export from the reward gate, through a purchase, to TXT, CSV and JSON
 * files.
 */
package com.belverel.sw.ion.ui_v2.log_viewer

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.battery.repository.BatteryStateRepository
import app.battery.resetMainDatabase
import app.battery5.DeviceConnectionRegistry
import app.batterylog.BatteryLogDataSource
import app.batterylog.LoadedViewState
import app.config.AppPreferences
import app.config2.AxisMode
import app.config2.GeneralConfigRepository
import app.display.BatteryChartFragment
import app.solar.ThemeProvider
import app.sync2.TestAndroidKeyStore
import app.ui.dialog.DeviceConnectDialogFragment
import battery.BatteryLog
import battery.BatteryState
import co.strangewatch.utility.ion.view.HorizontalPicker
import com.android.billingclient.api.BillingClient
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.HandheldWearableListenerService
import com.belverel.sw.ion.ui_v2.device_info.host.HostDeviceInfoActivity
import com.belverel.sw.ion.ui_v2.device_info.wearable.WearableDeviceInfoActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.android.material.datepicker.MaterialDatePicker
import export.ExportOptionsDialogFragment
import export.RewardedAdDialogFragment
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.util.Calendar
import java.util.zip.GZIPOutputStream
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter

/** On the real Application: the log viewer from the device detail, a watch's log sync, and export. */
@RunWith(RobolectricTestRunner::class)
class BatteryLogViewerActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each use reads the current global container rather than one captured when the
     * test object was built.
     */
    private val koin get() = GlobalContext.get()
    private val phone get() = koin.get<AppPreferences>().localNodeId

    /** Midnight of the day before yesterday: the rows fill it and yesterday, 30 a day. */
    private val firstDay = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -2); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Each day gets 30 rows, starting 600,000 ms (10 minutes) after midnight and spaced 2,700,000
     * ms (45 minutes) apart, so a day runs from 00:10 to 21:55. Level falls from 90 to 61,
     * temperature is 30 plus the day index, and ids are device-day-index.
     */
    private fun rows(device: String, days: Int) = (0 until days).flatMap { day ->
        val start = Calendar.getInstance().apply { timeInMillis = firstDay; add(Calendar.DAY_OF_YEAR, day) }.timeInMillis
        (0 until 30).map { BatteryState("$device-$day-$it", device, start + 600_000L + it * 2_700_000L, 90 - it, 30f + day, 3900 - it, 2, false, false, null) }
    }

    /**
     * Idles at least once before the first check, then gives up silently after five seconds.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } while (!done() && System.currentTimeMillis() < deadline)
    }

    /**
     * Null until the data source's current event is a LoadedViewState.
     */
    private fun shown(screen: BatteryLogViewerActivity) = koin.get<BatteryLogDataSource>().currentEvent().let { (it as? LoadedViewState)?.batteryLog?.states }

    /**
     * Returns the first attached fragment of type T, or null. reified lets the type filter run at
     * runtime.
     */
    private inline fun <reified T : Fragment> BatteryLogViewerActivity.dialog() = supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    @After
    fun stopTheApplication() {
        stopKoin()
        resetMainDatabase()
    }

    @Before
    fun seedThePhoneLog() {
        java.security.Security.addProvider(TestAndroidKeyStore())
        // Two days of phone rows, inserted and awaited before any screen opens.
        koin.get<BatteryStateRepository>().insertStates(rows(phone, 2)).subscribeOn(Schedulers.io()).blockingAwait()
    }

    @Test
    fun theDeviceDetailOpensADaysLogTheLegendSelectsTheAxisAndAWatchSyncsItsLog() {
        val detail = Robolectric.buildActivity(HostDeviceInfoActivity::class.java,
            Intent(context, HostDeviceInfoActivity::class.java).putExtra("device_id", phone)).setup().get()
        // The info button starts the log viewer, and the intent it started is launched here.
        detail.findViewById<View>(R.id.infoButton).performClick()
        val screen = Robolectric.buildActivity(BatteryLogViewerActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        idleUntil { shown(screen) != null }

        val picker = screen.findViewById<HorizontalPicker>(R.id.picker)
        assertEquals(2, picker.values.size)
        // 87,000,000 ms after the first midnight is 24 h 10 min, the first row of day 1, so the
        // viewer opens on the later day.
        assertEquals(firstDay + 87_000_000L, shown(screen)!!.first().timestamp)
        val chart = screen.dialog<BatteryChartFragment>()!!.binding!!
        // Both data sets hold the day's 30 points.
        assertEquals(listOf(30, 30), chart.chart.data.lineData.dataSets.map { it.entries.size })
        assertEquals(2, screen.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        idleUntil { screen.findViewById<View>(R.id.clock_block).visibility == View.VISIBLE }
        assertTrue(screen.findViewById<TextView>(R.id.clock_value).text.isNotBlank())
        // Day 1's rows are at 31 °C, and 31 × 1.8 + 32 gives the 87.8 °F shown.
        assertEquals("87.8 °F", screen.findViewById<TextView>(R.id.current_value).text.toString())

        (picker.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // Picking the first day moves the first shown row to 00:10 of day 0.
        idleUntil { shown(screen)!!.first().timestamp == firstDay + 600_000L }
        assertEquals(firstDay + 600_000L, shown(screen)!!.first().timestamp)

        // The unit view adds a voltage data set and stores AxisMode.Voltage as the right axis.
        chart.unitView.performClick()
        idleUntil { chart.chart.data.lineData.dataSets.size == 2 }
        assertEquals("Voltage (V)", chart.chart.data.lineData.dataSets[1].label)
        assertEquals(AxisMode.Voltage, koin.get<GeneralConfigRepository>().current.rightAxisMode)
        assertEquals("3.87 V", screen.findViewById<TextView>(R.id.current_value).text.toString())
        // A short swipe toward the voltage page keeps the panel close to the first page's colour.
        val pager = screen.findViewById<ViewPager>(R.id.pager)
        val palette = koin.get<ThemeProvider>().theme
        pager.beginFakeDrag()
        // A drag of a tenth of the width to the left, toward the next page.
        pager.fakeDragBy(-pager.width / 10f)
        val panel = (screen.findViewById<View>(R.id.contentContainer).background as ColorDrawable).color
        // Sums the absolute differences of the red, green and blue bytes, at shifts 16, 8 and 0;
        // alpha is ignored.
        fun distance(a: Int, b: Int) = listOf(16, 8, 0).sumOf { abs((a shr it and 255) - (b shr it and 255)) }
        assertTrue(distance(panel, palette.blue) < distance(panel, palette.chartVoltage))
        pager.endFakeDrag()
        // The value view removes the voltage set and stores AxisMode.None.
        chart.valueView.performClick()
        idleUntil { chart.chart.data.lineData.dataSets.size == 1 }
        assertEquals(AxisMode.None, koin.get<GeneralConfigRepository>().current.rightAxisMode)

        // watch1 is both registered and added as a node before its detail screen opens.
        koin.get<DeviceConnectionRegistry>().registerWearableDevices("watch1")
        Wearable.addNode("watch1", "Watch")
        val watchDetail = Robolectric.buildActivity(WearableDeviceInfoActivity::class.java, WearableDeviceInfoActivity.createIntent(context, "watch1")).setup().get()
        watchDetail.findViewById<View>(R.id.infoButton).performClick()
        val watch = Robolectric.buildActivity(BatteryLogViewerActivity::class.java, shadowOf(watchDetail).nextStartedActivity).setup().get()
        // Source ids of every message sent on /ion-log. The count taken before the sync keeps
        // earlier requests apart from the one the sync sends.
        fun logRequests() = Wearable.sentMessages.filter { it.path == "/ion-log" }.map { it.sourceNodeId }
        val asked = logRequests().size
        shadowOf(watch).clickMenuItem(R.id.action_sync)
        idleUntil { logRequests().size > asked && watch.dialog<DeviceConnectDialogFragment>() != null }
        // Every log request went to watch1, and there is exactly one more than before the sync.
        assertEquals(List(asked + 1) { "watch1" }, logRequests())
        assertNotNull(watch.dialog<DeviceConnectDialogFragment>())

        // The reply is one day of watch1 rows as JSON. It is gzip-compressed through an
        // ObjectOutputStream and delivered on /ion-log as a message from watch1.
        val log = BatteryDataJsonConverter.toJsonObject(BatteryLog(null, rows("watch1", 1)), null).toString()
        val bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(ObjectOutputStream(out)).use { it.write(log.toByteArray()) } }.toByteArray()
        // setupService creates the listener. The anonymous MessageEvent supplies only a request
        // id, path, data and source.
        Robolectric.setupService(HandheldWearableListenerService::class.java).onMessageReceived(object : MessageEvent {
            override fun getRequestId() = 0
            override fun getPath() = "/ion-log"
            override fun getData() = bytes
            override fun getSourceNodeId() = "watch1"
        })
        // Once watch1's rows are shown, all 30 of them are loaded and the connecting dialog has
        // closed.
        idleUntil { shown(watch)?.first()?.deviceId == "watch1" }
        assertEquals(30, shown(watch)!!.size)
        assertNull(watch.dialog<DeviceConnectDialogFragment>())
    }

    @Test
    fun unpaidExportShowsTheGateAndARewardOrThePurchaseWritesTheDaysRowsAsTxtCsvAndJson() {
        val screen = Robolectric.buildActivity(BatteryLogViewerActivity::class.java, BatteryLogViewerActivity.newIntent(context, phone)).setup().get()
        idleUntil { shown(screen) != null }
        // Opens the sheet unless told not to, presses the format button and confirms the date
        // picker. It then answers the create-document request with a content URI backed by a
        // ByteArrayOutputStream. Finally it waits for the saved toast and returns what was
        // written.
        fun export(button: Int, openSheet: Boolean = true): String {
            if (openSheet) shadowOf(screen).clickMenuItem(R.id.action_export)
            idleUntil { screen.dialog<ExportOptionsDialogFragment>() != null }
            screen.dialog<ExportOptionsDialogFragment>()!!.requireView().findViewById<View>(button).performClick()
            idleUntil { screen.dialog<MaterialDatePicker<*>>() != null }
            screen.dialog<MaterialDatePicker<*>>()!!.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
            val create = shadowOf(screen).nextStartedActivityForResult.intent
            // The file name comes from the create intent's EXTRA_TITLE.
            val uri = Uri.parse("content://exports/" + create.getStringExtra(Intent.EXTRA_TITLE))
            val file = ByteArrayOutputStream()
            shadowOf(context.contentResolver).registerOutputStream(uri, file)
            shadowOf(screen).receiveResult(create, Activity.RESULT_OK, Intent().setData(uri))
            idleUntil { ShadowToast.getTextOfLatestToast() == "Saved to ${uri.lastPathSegment}" }
            // Reset so the next export's wait cannot match this toast.
            ShadowToast.reset()
            return file.toString()
        }

        shadowOf(screen).clickMenuItem(R.id.action_export)
        idleUntil { screen.dialog<RewardedAdDialogFragment>() != null }
        // Without a purchase, export shows the reward gate instead of the sheet, and its action
        // button starts the ad.
        screen.dialog<RewardedAdDialogFragment>()!!.requireView().findViewById<View>(R.id.progress_button_action_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // No export sheet opens before the reward is earned.
        assertNull(screen.dialog<ExportOptionsDialogFragment>())
        RewardedAd.earnReward()
        // After the reward the sheet opens on its own, so export skips the menu click.
        val text = export(R.id.export_txt_button, openSheet = false)
        // Thirty rows, one Level line each.
        assertEquals(30, Regex("Level: \\d+%").findAll(text).count())
        // A second export shows the gate again.
        shadowOf(screen).clickMenuItem(R.id.action_export)
        idleUntil { screen.dialog<RewardedAdDialogFragment>() != null }
        assertNotNull(screen.dialog<RewardedAdDialogFragment>())

        BillingClient.addPurchase("energy_monitor_unlimited_12mo", "subs")
        // Waits until the subscription unlocks FileExports, so export opens the sheet directly.
        idleUntil { koin.get<app.billing.BillingService>().isPurchased(app.billing3.Feature.FileExports) }
        val csv = export(R.id.export_csv_button).trim().lines()
        // A header and 30 rows. Row 1 holds 61% and row 30 holds 90%, so the newest row comes
        // first.
        assertEquals(31, csv.size)
        assertTrue(csv[1].contains("61%") && csv[30].contains("90%"))
        val json = export(R.id.export_json_button)
        assertEquals(30, Regex("\"level_percent\"").findAll(json).count())
        // 30 rows 45 minutes apart: 29 gaps of 45 minutes.
        assertEquals("45m", Regex("\"average_interval\":\\s*\"([^\"]*)\"").find(json)?.groupValues?.get(1))
    }
}
