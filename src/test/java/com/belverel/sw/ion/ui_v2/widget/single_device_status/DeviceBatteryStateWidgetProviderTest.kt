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
import app.battery5.DeviceNameRegistry
import app.billing.BillingService
import app.billing3.Feature
import app.config.AppPreferences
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** On the real Application, with the phone's monitor service running, as a user adds widgets. */
@RunWith(RobolectricTestRunner::class)
class DeviceBatteryStateWidgetProviderTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    @After
    fun stopApplicationKoin() = stopKoin()

    private fun shown(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits up to 10 s of real time, idling the main looper, for the condition. */
    private fun <T> await(what: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            what()?.let { return it }
            Thread.sleep(50)
        }
        error("timed out")
    }

    private fun RecyclerView.clickRow(position: Int) {
        scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aWidgetSetUpForThePhoneShowsItsLevelAndNameKeepsThemAfterAnUpdateAndIsListed() {
        java.security.Security.addProvider(app.sync2.TestAndroidKeyStore())
        // A phone hands an explicit broadcast to the named provider only; Robolectric also hands it
        // to every other receiver whose filter takes its action.
        shadowOf(context).registeredReceivers.filter { it.broadcastReceiver is AppWidgetProvider }.forEach {
            context.unregisterReceiver(it.broadcastReceiver)
            context.registerReceiver(it.broadcastReceiver, IntentFilter())
        }
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64))
        Robolectric.buildService(EM5CombinedMonitorService::class.java).create().startCommand(0, 1)
        val phone = GlobalContext.get().get<AppPreferences>().localNodeId
        val widgetId = widgets.createWidget(DeviceBatteryStateWidgetProvider::class.java, R.layout.widget)

        val config = Robolectric.buildActivity(DeviceBatteryStateWidgetConfigurationActivity::class.java,
            DeviceBatteryStateWidgetConfigurationActivity.createIntent(context, widgetId)).setup()
        val rows = config.get().findViewById<RecyclerView>(R.id.list)
        rows.clickRow(0)
        val picker = shadowOf(config.get()).nextStartedActivityForResult
        assertEquals(DeviceSelectorListActivity::class.java.name, picker.intent.component?.className)
        config.pause().stop()
        shadowOf(config.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("device_id", phone))
        config.restart().resume()
        rows.clickRow(rows.adapter!!.itemCount - 1)
        config.pause().stop().destroy()

        val name = GlobalContext.get().get<DeviceNameRegistry>().getAlias(phone)
        await { shown(widgets.getViewFor(widgetId)).takeIf { it.containsAll(listOf(name, "64%")) } }
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, DeviceBatteryStateWidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
        ShadowLooper.idleMainLooper()
        assertTrue(shown(widgets.getViewFor(widgetId)).containsAll(listOf(name, "64%")))

        val list = Robolectric.buildActivity(MileLinListActivity::class.java).setup().get()
        assertTrue(await { shown(list.window.decorView).takeIf { name in it } }.contains("Battery state"))
    }

    @Test
    fun theChangeRateWidgetIsConfiguredOnlyOnceAdvancedWidgetsIsBought() {
        java.security.Security.addProvider(app.sync2.TestAndroidKeyStore())
        val widgetId = widgets.createWidget(DeviceChangeRateWidgetProvider::class.java, R.layout.widget_managed_layout)
        fun open() = Robolectric.buildActivity(DeviceChangeRateWidgetConfigurationActivity::class.java,
            DeviceChangeRateWidgetConfigurationActivity.createIntent(context, widgetId)).setup().get()
            .supportFragmentManager.fragments.map { it.javaClass }

        assertEquals(listOf(UpgradeDialogFragment::class.java), open())
        BillingClient.addPurchase("energy_monitor_unlimited_12mo", "subs")
        await { GlobalContext.get().get<BillingService>().takeIf { it.isPurchased(Feature.AdvancedWidgets) } }
        assertEquals(listOf(DeviceChangeRateWidgetConfigurationFragment::class.java), open())
    }
}
