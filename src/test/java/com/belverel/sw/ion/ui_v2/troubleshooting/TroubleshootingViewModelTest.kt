package com.belverel.sw.ion.ui_v2.troubleshooting

import analytics.AnalyticsTracker
import android.app.Application
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery.repository.SuspendBatteryStateRepository
import app.battery.resetMainDatabase
import app.battery5.DeviceConnectionRegistry
import app.billing.BillingService
import app.broadcast.BroadcastRegistrar
import app.config.AppPreferences
import app.devicedata.WearSyncManager
import app.devices.DeviceDirectory
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import app.scheduling2.ExactAlarmChecker
import app.scheduling2.NotificationPermissionChecker
import app.troubleshooting.StateController
import app.troubleshooting.TroubleshootingReportBuilder
import auth2.GoogleSignInService
import cloud.CloudIntentKeys
import com.belverel.sw.ion.R
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import com.google.android.gms.wearable.Wearable
import device.update.DeviceUpdateStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TroubleshootingViewModelTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @After
    fun reset() = resetMainDatabase()

    @Test
    fun watchReplyToTheStatusCheckBuildsItsReport() {
        val prefs = EnumPrefs(context, "ion")
        val appConfig = AppPreferences(prefs)
        val configs = MonitorConfigStore(prefs)
        val remoteConfig = RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld)
        val analytics = unused<AnalyticsTracker>()
        val broadcasts = IonBroadcastMap(context.packageName)
        val paths = WearablePathMap(context.packageName)
        val database = MainDatabase.getDatabase(context)
        val registry = DeviceConnectionRegistry(
            context, appConfig, ConnectedDeviceRepository(database.connectedDeviceDao),
            CloudDeviceRepository(database.cloudDeviceDao), configs
        )
        registry.registerWearableDevices("watch1")
        Wearable.sentMessages.clear()
        Wearable.addNode("watch1", "Watch")
        val directory = object : DeviceDirectory() {
            override fun stateCache() = mutableMapOf<String, battery.BatteryState>()
            override fun logCache() = mutableMapOf<String, battery.BatteryLog>()
            override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {}
            override fun hasWidgets() = false
            override fun restartWidgets() {}
            override fun scheduleWidget(widgetType: widget.WidgetType, widgetId: Int) {}
        }
        val viewModel = TroubleshootingViewModel(
            SuspendBatteryStateRepository(database.batteryLogDao, configs),
            TroubleshootingReportBuilder(
                context, NotificationPermissionChecker(context, appConfig), ExactAlarmChecker(context, remoteConfig, appConfig),
                configs, appConfig, GoogleSignInService(context), directory, remoteConfig, analytics
            ),
            StateController(context), broadcasts,
            BroadcastRegistrar(context, broadcasts, BillingBroadcastMap(context.packageName), CloudIntentKeys(context.packageName), LocalBroadcastManager.getInstance(context)),
            analytics, remoteConfig, appConfig, Wearable.getMessageClient(context), paths,
            WearSyncManager(context, analytics, configs, DeviceUpdateStore(prefs), broadcasts, paths, remoteConfig, unused<BillingService>()),
            registry
        )

        viewModel.update("watch1")
        repeat(200) { if (Wearable.sentMessages.isEmpty()) Thread.sleep(10) }
        assertEquals("/monitor-status-checks", Wearable.sentMessages.single().path)
        assertEquals(TroubleshootingState.WaitingForWatch, viewModel.uiState.value)

        Wearable.deliverMessage("watch1", paths.monitorStatusChecksPath,
            """{"notification_permission":true,"service_running":false,"battery_optimisation_ignored":true}""".toByteArray())

        val report = (viewModel.uiState.value as TroubleshootingState.Ready).data
        assertEquals(context.getString(R.string.status_summary_problem, 1), report.overviewItems.single().message)
    }
}
