/*
 * Checks that the device-details presenter, once started, shows the local phone's nickname, and
 * that toggling favourite on that phone reports true to the view, confirms it, and stores the id
 * among the hidden device ids. Every store reads the one EnumPrefs file "ion", so the nickname
 * written at the start and the hidden ids read at the end go through the same preferences the
 * presenter uses. The analytics tracker ignores every call. The view records only name,
 * favourite-state and confirmation calls, in the order they arrive.
 */
package app.devicedetails

import analytics.AnalyticsTracker
import android.app.Application
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.events.AnalyticsEvent
import app.analytics.events.DeviceType
import app.battery.labels.BatteryStatusText
import app.battery3.BatteryStateReader
import app.battery5.BatteryInfoProvider
import app.broadcast.BroadcastRegistrar
import app.config.AppPreferences
import app.config2.GeneralConfigRepository
import app.devicelist.DeviceDetailsUiModel
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeTrialManager
import app.solar.model.Palette
import cloud.CloudIntentKeys
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceDetailsPresenterTest {

    @Test
    fun hidingThisPhoneIsStoredAndShownWithItsNickname() {
        val context: Application = RuntimeEnvironment.getApplication()
        val prefs = EnumPrefs(context, "ion")
        // localNodeId makes phone1 the local device, whose nickname the presenter shows.
        val appPreferences = AppPreferences(prefs).apply { localNodeId = "phone1" }
        // The nickname is written through a separate MonitorConfigStore instance; the presenter
        // gets another one, so only the prefs storage is shared.
        MonitorConfigStore(prefs).updateConfig("phone1") { it.nickname = "Desk phone" }
        val broadcasts = IonBroadcastMap(context.packageName)
        val remoteConfig = RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld)
        val general = GeneralConfigRepository(prefs)
        val themes = ThemeProvider(context, general, ThemeTrialManager(context, prefs, remoteConfig, broadcasts))
        val analytics = object : AnalyticsTracker {
            override fun logException(throwable: Throwable) {}
            override fun logEvents(vararg event: AnalyticsEvent) {}
            override fun logEventWithException(event: AnalyticsEvent, throwable: Throwable) {}
            override fun setUserDeviceType(userDeviceType: DeviceType) {}
        }
        // The registrar is given the app, billing and cloud broadcast maps plus the local
        // broadcast manager.
        val registrar = BroadcastRegistrar(
            context, broadcasts, BillingBroadcastMap(context.packageName),
            CloudIntentKeys(context.packageName), LocalBroadcastManager.getInstance(context)
        )
        val presenter = DeviceDetailsPresenter(
            analytics, themes, BatteryStateReader(context, analytics, appPreferences),
            BatteryInfoProvider(context, appPreferences, analytics), appPreferences, general,
            MonitorConfigStore(prefs), broadcasts, registrar, BatteryStatusText(context, general, remoteConfig, themes)
        )
        // Collects what the view was told, so the assertion checks both content and order.
        val shown = mutableListOf<String>()
        presenter.attach(object : DeviceDetailsView {
            override fun showDeviceName(deviceName: String) { shown += "name $deviceName" }
            override fun showBatteryLabel(status: CharSequence) {}
            // The favourite state is recorded as "hidden", since the test expects a toggle to hide
            // the device.
            override fun showFavoriteState(isFavorite: Boolean, styles: Palette) { shown += "hidden $isFavorite" }
            override fun showDetailsScreen(nodeId: String) {}
            override fun showSettingsScreen(nodeId: String) {}
            override fun showEditScreen(nodeId: String) {}
            override fun showShareDialog(nodeId: String, deviceLabel: String) {}
            override fun showCopyDialog(nodeId: String, deviceLabel: String) {}
            override fun showRemoveDialog(nodeId: String) {}
            override fun showHelpScreen() {}
            override fun showFavoriteConfirmation() { shown += "confirmed" }
            override fun showSolarData(solar: Palette) {}
            override fun showDeviceDetails(details: DeviceDetailsUiModel) {}
        })

        presenter.onStart()
        presenter.onFavoriteToggled("phone1")

        // The name comes from onStart; the state true and the confirmation come from the toggle,
        // in that order.
        assertEquals(listOf("name Desk phone", "hidden true", "confirmed"), shown)
        // A fresh GeneralConfigRepository reads straight from prefs, so this proves the hidden id
        // was stored, not just held in memory.
        assertTrue("phone1" in GeneralConfigRepository(prefs).current.hiddenDeviceIds)
    }
}
