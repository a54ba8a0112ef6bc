/*
 * Robolectric tests drive home-screen widget setup end to end on the app's own Application.
 * startPhoneMonitor posts a sticky battery level and starts the monitor service; a widget id is
 * created on the shadow AppWidgetManager; a configuration activity is built for that id; and
 * configureFor picks a device through the selector's result and presses the last row. Each test
 * then reads the widget's visible text through shown, waiting with await for updates that arrive
 * asynchronously. Both tests call startPhoneMonitor first, because it reads the phone id from the
 * global Koin context and assigns monitor. The @After step stops Koin and clears Wearable nodes so
 * that the next test starts fresh.
 */
package com.belverel.sw.ion.ui_v2.widget.single_device_status

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.battery5.DeviceNameRegistry
import app.billing.BillingService
import app.billing3.Feature
import app.devicelist.NewUserDevices
import app.config.AppPreferences
import app.sync2.await
import com.android.billingclient.api.BillingClient
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import com.belverel.sw.ion.ui_v2.device_list.device_selector.DeviceSelectorListActivity
import com.belverel.sw.ion.ui_v2.widget.active_widgets_list.MileLinListActivity
import com.belverel.sw.ion.ui_v2.widget.single_device_statistics.DeviceChangeRateWidgetProvider
import com.belverel.sw.ion.ui_v2.widget.single_device_statistics.config.DeviceChangeRateWidgetConfigurationActivity
import com.belverel.sw.ion.ui_v2.widget.single_device_statistics.config.DeviceChangeRateWidgetConfigurationFragment
import com.belverel.sw.ion.ui_v2.widget.single_device_statistics.config.UpgradeDialogFragment
import com.belverel.sw.ion.ui_v2.widget.single_device_status.config.DeviceBatteryStateWidgetConfigurationActivity
import com.belverel.sw.ion.widget.DeviceWidgetUpdateWorker
import com.google.android.gms.wearable.Wearable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowLooper

/** On the real Application, with the phone's monitor service running, as a user adds widgets. */
@RunWith(RobolectricTestRunner::class)
class DeviceBatteryStateWidgetProviderTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * This is the shadow of the app's AppWidgetManager, so createWidget and getViewFor work on the
     * views the providers push.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    /**
     * It is assigned only by startPhoneMonitor, and reading it before that throws
     * UninitializedPropertyAccessException. The second test destroys it to stand for the service
     * stopping.
     */
    private lateinit var monitor: ServiceController<EM5CombinedMonitorService>

    @After
    fun stopApplicationKoin() {
        // Koin is stopped so that the next test's Application can start the global context again,
        // and Wearable.nodes is cleared so that nodes from one test do not carry into the next.
        stopKoin()
        Wearable.nodes.clear()
    }

    /**
     * Collects the text of visible TextViews depth first, in child order. A view that is INVISIBLE
     * or GONE hides its whole subtree, because the recursion stops there. For example, a visible
     * group holding a TextView "64%" and a GONE TextView gives ["64%"]. Views that are neither
     * text nor groups give nothing.
     */
    private fun shown(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun RecyclerView.clickRow(position: Int) {
        // Scrolling first and then idling lets layout attach the row. Otherwise
        // findViewHolderForAdapterPosition returns null and the !! throws.
        scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Idling after the click runs whatever work the click posted to the main looper.
        ShadowLooper.idleMainLooper()
    }

    /** Starts the phone's monitor service on a battery at 64% and returns the phone's id. */
    private fun startPhoneMonitor(): String {
        // Security.addProvider returns -1 when a provider of the same name is already installed,
        // so calling this in every test adds it once.
        java.security.Security.addProvider(app.sync2.TestAndroidKeyStore())
        // A phone hands an explicit broadcast to the named provider only; Robolectric also hands it
        // to every other receiver whose filter takes its action.
        shadowOf(context).registeredReceivers.filter { it.broadcastReceiver is AppWidgetProvider }.forEach {
            context.unregisterReceiver(it.broadcastReceiver)
            // An empty IntentFilter matches no action, so each provider stays registered but no
            // longer takes a broadcast just because its action matches.
            context.registerReceiver(it.broadcastReceiver, IntentFilter())
        }
        // Sent sticky before the service starts, so a receiver registered later for
        // ACTION_BATTERY_CHANGED still receives it. The tests expect "64%" because of this level.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64))
        monitor = Robolectric.buildService(EM5CombinedMonitorService::class.java).create().startCommand(0, 1)
        // GlobalContext.get() needs Koin to be started already, which by this point the
        // Application and service have done.
        return GlobalContext.get().get<AppPreferences>().localNodeId
    }

    /** Picks the device through the device selector from the first row. */
    private fun pick(device: String, config: ActivityController<out Activity>, rows: RecyclerView) {
        rows.clickRow(0)
        val picker = shadowOf(config.get()).nextStartedActivityForResult
        // Row 0 must start the device selector for a result. A missing started activity makes
        // picker null and fails here.
        assertEquals(DeviceSelectorListActivity::class.java.name, picker.intent.component?.className)
        // Pausing and stopping before the result is delivered, then restarting and resuming,
        // follows the lifecycle of a real round trip to another activity and back.
        config.pause().stop()
        shadowOf(config.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("device_id", device))
        config.restart().resume()
    }

    /** Picks the phone, then presses the last row. */
    private fun configureFor(phone: String, config: ActivityController<out Activity>, rows: RecyclerView) {
        pick(phone, config, rows)
        // The last row is counted from the adapter at the moment of the click. An empty adapter
        // gives position -1, and clickRow fails on !!.
        rows.clickRow(rows.adapter!!.itemCount - 1)
        config.pause().stop().destroy()
    }

    @Test
    fun aWidgetSetUpForThePhoneShowsItsLevelAndNameKeepsThemAfterAnUpdateIsListedAndDropsTheLevelForAWatch() {
        val phone = startPhoneMonitor()
        // Registers a widget for the provider with this layout and returns its id. That id is
        // passed to every configuration screen below.
        val widgetId = widgets.createWidget(DeviceBatteryStateWidgetProvider::class.java, R.layout.widget)

        val config = Robolectric.buildActivity(DeviceBatteryStateWidgetConfigurationActivity::class.java,
            DeviceBatteryStateWidgetConfigurationActivity.createIntent(context, widgetId)).setup()
        configureFor(phone, config, config.get().findViewById(R.id.list))

        // The name expected on the widget is the alias the registry gives the phone id, not a
        // fixed string.
        val name = GlobalContext.get().get<DeviceNameRegistry>().getAlias(phone)
        // takeIf turns a view still missing the name or level into null for await.
        await { shown(widgets.getViewFor(widgetId)).takeIf { it.containsAll(listOf(name, "64%")) } }
        // An explicit update for just this widget id. Idling the looper runs the provider, and the
        // assertion checks that the update keeps both name and level.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, DeviceBatteryStateWidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
        ShadowLooper.idleMainLooper()
        assertTrue(shown(widgets.getViewFor(widgetId)).containsAll(listOf(name, "64%")))

        val listScreen = Robolectric.buildActivity(MileLinListActivity::class.java).setup()
        val list = listScreen.get()
        // Waits until the widget's name shows on the list screen, then checks that the same screen
        // shows the "Battery state" label.
        assertTrue(await { shown(list.window.decorView).takeIf { name in it } }.contains("Battery state"))

        // Switched to a watch that has sent no state yet, the screen no longer shows the phone's level.
        NewUserDevices.pairWatch("watch1", "Watch", null)
        val edit = Robolectric.buildActivity(DeviceBatteryStateWidgetConfigurationActivity::class.java,
            DeviceBatteryStateWidgetConfigurationActivity.createIntent(context, widgetId)).setup()
        // Reopened for the same widget id, the configuration screen still shows the phone's saved
        // level before anything is picked.
        assertTrue("64%" in shown(edit.get().window.decorView))
        pick("watch1", edit, edit.get().findViewById(R.id.list))
        assertFalse("the phone's level shown for the watch", "64%" in shown(edit.get().window.decorView))

        // Once the widget is removed from the home screen, the list shows it no more.
        (ShadowAppWidgetManager::class.java.getDeclaredField("widgetInfos").apply { isAccessible = true }
            .get(widgets) as MutableMap<*, *>).remove(widgetId)
        // Once the id is out of the shadow's private widgetInfos map, the shadow no longer reports
        // the widget. Pausing and resuming the list screen, then idling, lets it rebuild from that
        // state.
        listScreen.pause().resume()
        ShadowLooper.idleMainLooper()
        assertFalse("a removed widget listed", name in shown(list.window.decorView))
    }

    @Test
    fun theChangeRateWidgetIsConfiguredOnlyOnceBoughtAndItsUpdateWorkerRefreshesThePhonesLevelAlsoAfterARestart() {
        val phone = startPhoneMonitor()
        val widgetId = widgets.createWidget(DeviceChangeRateWidgetProvider::class.java, R.layout.widget_managed_layout)
        // Each call builds a new configuration activity for the same widget id, so the check
        // before purchase and the one after see fresh fragments.
        fun open() = Robolectric.buildActivity(DeviceChangeRateWidgetConfigurationActivity::class.java,
            DeviceChangeRateWidgetConfigurationActivity.createIntent(context, widgetId)).setup()
        fun ActivityController<DeviceChangeRateWidgetConfigurationActivity>.shows() =
            get().supportFragmentManager.fragments.map { it.javaClass }

        // Before any purchase, the only fragment shown is the upgrade dialog.
        assertEquals(listOf(UpgradeDialogFragment::class.java), open().shows())
        BillingClient.addPurchase("energy_monitor_unlimited_12mo", "subs")
        // The purchase is only added above, so this polls until the billing service reports
        // AdvancedWidgets as bought before the screen is reopened.
        await { GlobalContext.get().get<BillingService>().takeIf { it.isPurchased(Feature.AdvancedWidgets) } }
        val config = open()
        assertEquals(listOf(DeviceChangeRateWidgetConfigurationFragment::class.java), config.shows())
        configureFor(phone, config, config.get().findViewById(R.id.recycler_view))

        // The widget's one-time work asks for the phone's log, whose load updates the widget.
        await {
            // singleOrNull gives null for zero or for two or more succeeded runs, so waiting goes
            // on unless exactly one run with this tag has succeeded.
            WorkManager.getInstance(context).getWorkInfosByTag(DeviceWidgetUpdateWorker::class.java.name).get()
                .singleOrNull { it.state == WorkInfo.State.SUCCEEDED }
        }
        await {
            // The worker's load then has to send an explicit update to the change-rate provider
            // before the widget view is read.
            shadowOf(context).broadcastIntents.find { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE &&
                it.component?.className == DeviceChangeRateWidgetProvider::class.java.name }
        }
        val name = GlobalContext.get().get<DeviceNameRegistry>().getAlias(phone)
        ShadowLooper.idleMainLooper()
        val widget = shown(widgets.getViewFor(widgetId))
        // The text starting with "64% / " carries the level from the sticky broadcast, followed by
        // more text after the slash.
        assertTrue(name in widget && widget.any { it.startsWith("64% / ") })

        // Once the monitor is stopped and started again, the widget's refresh button still updates it.
        monitor.destroy()
        // The new service is not stored in monitor, so monitor keeps pointing to the destroyed
        // instance.
        Robolectric.buildService(EM5CombinedMonitorService::class.java).create().startCommand(0, 1)
        // Recorded broadcasts are cleared so that the find below can only match an update sent
        // after the refresh click.
        shadowOf(context).clearBroadcastIntents()
        widgets.getViewFor(widgetId).findViewById<View>(R.id.widgetRefresh).performClick()
        await {
            shadowOf(context).broadcastIntents.find { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE &&
                it.component?.className == DeviceChangeRateWidgetProvider::class.java.name }
        }
    }
}
