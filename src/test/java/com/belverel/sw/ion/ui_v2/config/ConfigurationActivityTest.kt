/*
 * Robolectric tests that open ConfigurationActivity at a tab index, change rows through the list,
 * tap, dialog and pick helpers, and then read the settings back. Reading back uses new
 * GeneralConfigRepository or MonitorConfigStore instances over EnumPrefs. The tests cover the
 * general rows and a locked theme's offer, the phone's monitor rows, and a locked row's offer
 * across recreation. They also cover the daily summary time picker after an AI subscription is
 * bought, and a watch's monitor tab. For the watch, the config arrives through
 * HandheldWearableListenerService and is sent back through Wearable.sentMessages.
 * stopApplicationKoin drops the Koin container after each test.
 */
package com.belverel.sw.ion.ui_v2.config

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.battery5.DeviceConnectionRegistry
import app.billing.BillingService
import app.billing3.Feature
import app.config.AppPreferences
import app.config2.GeneralConfigRepository
import app.di2.ReceiverFlags
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.solar.ThemeSetting
import app.sync2.TestAndroidKeyStore
import app.sync2.await
import com.android.billingclient.api.BillingClient
import com.belverel.sw.ion.R
import com.belverel.sw.ion.comms.WearablePathMap
import com.belverel.sw.ion.service.HandheldWearableListenerService
import com.belverel.sw.ion.ui_v2.device_list.main.DeviceListActivity
import com.google.android.gms.wearable.Wearable
import com.google.android.material.tabs.TabLayout
import com.google.android.material.timepicker.MaterialTimePicker
import device.type.DeviceType
import formats.AlertLevel
import monitor.config.codec.MonitorConfigGzipDecoder
import monitor.config.codec.MonitorConfigGzipEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import teltelin.TelteLinDialogFragment
import units.ElectricPotentialUnit
import java.io.ByteArrayOutputStream
import java.security.Security
import java.util.zip.GZIPOutputStream

/** The settings screen as a user reaches it, on the real Application; what it stores is read back as a restarted app reads it. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationActivityTest {
    /**
     * Security.addProvider does nothing if a provider of the same name is already installed, so
     * building this field for every test leaves one registration.
     */
    private val app = RuntimeEnvironment.getApplication().also { Security.addProvider(TestAndroidKeyStore()) }

    @After
    fun stopApplicationKoin() = stopKoin()

    /**
     * newIntent takes the device id and the tab index. idle runs pending work so the tab's rows
     * exist before the test uses them.
     */
    private fun open(deviceId: String, tab: Int) =
        Robolectric.buildActivity(ConfigurationActivity::class.java, ConfigurationActivity.newIntent(app, deviceId, tab)).setup().get().also { idle() }

    @Test
    fun generalRowsKeepWhatTheySetAndOnlyALockedThemeOffersBuyAndTrial() {
        // Reaches settings the way a user does: the device list's menu item starts the screen, and
        // the intent it started is launched.
        val deviceList = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
        shadowOf(deviceList).clickMenuItem(R.id.action_device_info)
        val screen = Robolectric.buildActivity(ConfigurationActivity::class.java, shadowOf(deviceList).nextStartedActivity).setup().get()
        idle()
        val tab = screen.supportFragmentManager.fragments.first { it is GeneralConfigurationFragment }
        val list = tab.requireView().list()

        // A toggle; it ends up stored as false.
        list.tap("Show hidden device counts")
        list.tap("Date format")
        tab.dialog().requireView().list().tap("Year/month/day")
        list.tap("Voltage unit")
        tab.dialog().requireView().list().tap("mV")
        list.tap("Device list refresh rate")
        // Picks 240 seconds, read back as 240L from deviceListRefreshRateSeconds.
        tab.dialog().pick(240)
        list.tap("Theme")
        // Navy* is a locked theme. Choosing it opens TelteLinDialogFragment, tagged with its
        // simple name, which offers a purchase and a five-minute trial.
        tab.dialog().requireView().list().tap("Navy*")
        val addOn = screen.supportFragmentManager.findFragmentByTag(TelteLinDialogFragment::class.java.simpleName) as TelteLinDialogFragment
        assertTrue(addOn.requireView().texts().containsAll(listOf("Get Navy $2.99", "Try it free for 5 minutes")))
        addOn.dismiss()
        // Dark needs no add-on, so no offer opens. Dark is what gets stored, not Navy.
        list.tap("Theme")
        tab.dialog().requireView().list().tap("Dark")
        assertNull(screen.supportFragmentManager.findFragmentByTag(TelteLinDialogFragment::class.java.simpleName))

        // A fresh repository over the same preferences reads what was written, as a restarted app
        // would.
        val stored = GeneralConfigRepository(EnumPrefs(app, "ion")).current
        assertEquals(listOf(false, AlertLevel.YearMonthDay, ElectricPotentialUnit.Millivolts, 240L, ThemeSetting.DARK),
            listOf(stored.showHiddenDeviceCounts, stored.dateFormat, stored.electricPotentialUnit, stored.deviceListRefreshRateSeconds, stored.themeSetting))
    }

    @Test
    fun thePhonesMonitorRowsShowForThisVersionAndKeepWhatTheySet() {
        val phone = GlobalContext.get().get<AppPreferences>().localNodeId
        val screen = open(phone, 1)
        val tab = screen.supportFragmentManager.fragments.first { it is MonitorConfigurationFragment }
        val list = tab.requireView().list()
        val shown = list.rows().flatMap { it.texts() }
        assertTrue(shown.containsAll(listOf("Discharge level alerts", "Charge level alerts", "Restart the monitor service automatically")))
        // No row on the phone's tab carries a version requirement.
        assertFalse(shown.any { "Requires version" in it })

        list.tap("Use hardware type")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.run { performItemClick(null, 1, 0) }
        idle()
        list.tap("Periodic monitor")
        tab.dialog().pick(60)
        // From the remote minutes limit (60) on, the interval row counts in hours.
        val intervalRow = list.rows().first { "Periodic monitor" in it.texts() }.texts()
        assertTrue(intervalRow.toString(), "1 hour" in intervalRow)
        list.tap("Sound notifications")
        list.tap("High drain alert")
        tab.dialog().pick(20)
        // Going back both stores the monitor config and finishes the screen; each is checked
        // below.
        screen.onBackPressed()

        val stored = MonitorConfigStore(EnumPrefs(app, "ion")).getConfig(phone)
        assertEquals(listOf(DeviceType.Tablet, 60L, false, 20),
            listOf(stored.hardwareType, stored.monitorIntervalMinutes, stored.notificationSounds, stored.notifyHighDrain))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aLockedRowsOfferStaysWhenTheScreenIsRecreated() {
        val phone = GlobalContext.get().get<AppPreferences>().localNodeId
        // The controller is kept so the activity can be recreated. monitor and offer look the
        // fragments up on every call because recreation replaces them.
        val screen = Robolectric.buildActivity(ConfigurationActivity::class.java, ConfigurationActivity.newIntent(app, phone, 1)).setup().also { idle() }
        fun monitor() = screen.get().supportFragmentManager.fragments.first { it is MonitorConfigurationFragment }
        fun offer() = (monitor().childFragmentManager.findFragmentByTag("ion4-subscription") as DialogFragment)
            .requireDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()
        // Without the AI subscription, this row opens the ion4-subscription dialog instead of its
        // setting.
        monitor().requireView().list().tap("Daily battery summaries")
        val title = offer()
        screen.recreate()
        idle()
        // The title read before recreation must be the AI services title and must match the
        // restored dialog's title.
        assertEquals(app.getString(R.string.ai_services_title), title)
        assertEquals(title, offer())
    }

    /** With the AI subscription bought, the time picked in each palette's picker is stored and shown. */
    @Test
    fun theDailySummaryTimePickerSavesAndShowsTheTimeInTheLightAndADarkPalette() {
        // await polls until BillingService reports AIServices as purchased, so the row opens its
        // time picker rather than the offer.
        BillingClient.addPurchase("energy_monitor_unlimited_12mo", "subs")
        await { GlobalContext.get().get<BillingService>().isPurchased(Feature.AIServices).takeIf { it } }
        val phone = GlobalContext.get().get<AppPreferences>().localNodeId
        val screen = open(phone, 0)
        val general = screen.supportFragmentManager.fragments.first { it is GeneralConfigurationFragment }
        val monitor = screen.supportFragmentManager.fragments.first { it is MonitorConfigurationFragment }
        val tabs = screen.window.decorView.tree().firstNotNullOf { it as? TabLayout }
        // Each pass sets a theme on tab 0, then switches to tab 1 and picks a different time, so
        // the picker is used under both palettes.
        for ((theme, hour, minute) in listOf(Triple("Light", 7, 5), Triple("Dark", 21, 30))) {
            tabs.getTabAt(0)!!.select()
            general.requireView().list().tap("Theme")
            general.dialog().requireView().list().tap(theme)
            tabs.getTabAt(1)!!.select()
            idle()
            monitor.requireView().list().tap("Daily battery summaries")
            val picker = monitor.childFragmentManager.fragments.filterIsInstance<MaterialTimePicker>().single()
            picker.hour = hour
            picker.minute = minute
            // Pressing OK is what stores the time; setting hour and minute alone does not.
            picker.requireDialog().findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
            idle()
            // Stored without padding, as 7:5 and 21:30. The row shows zero-padded values, such as
            // 07:05.
            assertEquals("$hour:$minute", MonitorConfigStore(EnumPrefs(app, "ion")).getConfig(phone).aiSummaryNotificationTime)
            assertTrue(monitor.requireView().list().rows().flatMap { it.texts() }.any { it.startsWith("Every day at") && it.endsWith("%02d:%02d".format(hour, minute)) })
        }
    }

    @Test
    fun aWatchsMonitorsTabAsksForItsConfigAndSendsItBackChanged() {
        val paths = GlobalContext.get().get<WearablePathMap>()
        // Wearable's nodes and sent messages are shared lists, so they are cleared before this
        // test adds its own.
        Wearable.nodes.clear()
        Wearable.sentMessages.clear()
        Wearable.addNode("watch1", "Watch")
        val listener = Robolectric.buildService(HandheldWearableListenerService::class.java).create().get()
        val info = """{"deviceName":"Pixel Watch","boardModel":"r11","serialNumber":"S1","productName":"eos","manufacturer":"Google"}"""
        // Device info arrives gzip-compressed on deviceDataPath, and waitUntil holds the test
        // until watch1 is registered.
        listener.onMessageReceived(watchMessage("watch1", paths.deviceDataPath,
            ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(info.toByteArray()) } }.toByteArray()))
        waitUntil { GlobalContext.get().get<DeviceConnectionRegistry>().isRegistered("watch1") }

        // Opening watch1's monitor tab must send exactly one message, on configPath, asking for
        // its config.
        val screen = open("watch1", 1)
        waitUntil { Wearable.sentMessages.isNotEmpty() }
        assertEquals(paths.configPath, Wearable.sentMessages.single().path)
        // The reply is the stored watch config with appVersion 500 and nickname Wrist, encoded as
        // it would be sent by the watch.
        val watchConfig = MonitorConfigStore(EnumPrefs(app, "watch")).getConfig("watch1").copy(appVersion = 500, nickname = "Wrist")
        listener.onMessageReceived(watchMessage("watch1", paths.configPath, MonitorConfigGzipEncoder.apply(watchConfig)))
        val tab = screen.supportFragmentManager.fragments.first { it is MonitorConfigurationFragment }
        // The connecting dialog closes once the watch's config is in.
        waitUntil { tab.childFragmentManager.fragments.isEmpty() }
        val list = tab.requireView().list()

        // Cleared so single() below sees only the push that going back triggers.
        Wearable.sentMessages.clear()
        list.tap("Sound notifications")
        screen.onBackPressed()
        waitUntil { Wearable.sentMessages.isNotEmpty() }
        val sent = Wearable.sentMessages.single()
        val pushed = MonitorConfigGzipDecoder.apply(sent.data)
        // The pushed config keeps the nickname and carries the toggled sound setting.
        assertEquals(listOf("watch1", paths.configPath, "Wrist", false), listOf(sent.sourceNodeId, sent.path, pushed.nickname, pushed.notificationSounds))

        // An acknowledgement on configPath finishes the screen. The new value is then stored under
        // the ion preferences for watch1.
        listener.onMessageReceived(watchMessage("watch1", paths.configPath, ReceiverFlags.acknowledgement()))
        waitUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)
        assertFalse(MonitorConfigStore(EnumPrefs(app, "ion")).getConfig("watch1").notificationSounds)
    }
}
