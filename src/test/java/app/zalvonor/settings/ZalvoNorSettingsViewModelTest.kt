/*
 * Tests ZalvoNorSettingsViewModel's AI settings against stored preferences. A fresh view model
 * shows the stored data sharing limit capped by remote config. The setters write to
 * AIConfigRepository, and a later view model shows the stored values. Each step builds a new view
 * model over the same ion file, so state carries over only through preferences. The shared tracker
 * collects every logged event key for the count at the end.
 */
package app.zalvonor.settings

import aiconfig.AIConfigRepository
import android.app.Application
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import analytics.AnalyticsTracker
import app.analytics.events.AnalyticsEvent
import app.analytics.events.DeviceType
import app.broadcast.BroadcastRegistrar
import app.config2.GeneralConfigRepository
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import cloud.CloudIntentKeys
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZalvoNorSettingsViewModelTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Shared by every view model the test builds, so the final count covers all steps.
     */
    private val events = mutableListOf<String>()
    private val tracker = object : AnalyticsTracker {
        override fun logException(throwable: Throwable) {}
        override fun logEvents(vararg event: AnalyticsEvent) { event.forEach { events += it.key } }
        override fun logEventWithException(event: AnalyticsEvent, throwable: Throwable) {}
        override fun setUserDeviceType(userDeviceType: DeviceType) {}
    }

    private fun newViewModel(): ZalvoNorSettingsViewModel {
        val id = context.packageName
        val ion = IonBroadcastMap(id)
        return ZalvoNorSettingsViewModel(
            GeneralConfigRepository(EnumPrefs(context, "ion")),
            BroadcastRegistrar(context, ion, BillingBroadcastMap(id), CloudIntentKeys(id), LocalBroadcastManager.getInstance(context)),
            ion,
            tracker,
            RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld),
            AIConfigRepository(EnumPrefs(context, "ion")),
        )
    }

    @Test
    fun aiSettingsAreStoredAndShownAgain() {
        // The stored 28 days lie above the remote maximum of 14, so the screen shows 14.
        assertEquals(14f, newViewModel().uiState.value.dataSharingLimit.valueAsFloat)

        // Both setters run on one view model; the stored result is then read through a new
        // AIConfigRepository.
        newViewModel().apply {
            setKeepChatSessions(false)
            setDataSharingLimit(7)
        }

        val stored = AIConfigRepository(EnumPrefs(context, "ion")).getConfig()
        assertFalse(stored.keepChatSessions)
        assertEquals(7L, stored.dataSharingLimitDays)
        val shown = newViewModel().uiState.value
        // 7 lies under the cap of 14, so it is shown unchanged.
        assertEquals(7f, shown.dataSharingLimit.valueAsFloat)
        assertFalse(shown.chatSessionTimeout.keepChatSessions)
        // The whole test, three view models and two setter calls, must log exactly two events.
        assertEquals(2, events.size)
    }
}
