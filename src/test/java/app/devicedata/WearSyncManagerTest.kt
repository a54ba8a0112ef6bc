/*
 * Checks that WearSyncManager sends a stored monitor config to a paired watch node over the
 * /ion-config path, encoded so that MonitorConfigGzipDecoder restores the nickname and low-battery
 * level. The config comes from a MonitorConfigStore over the "ion" prefs, and the node is
 * registered on Wearable first. Analytics and billing are null-returning proxies. Sending
 * completes off the test thread, so the test polls the recorded messages before reading them.
 */
package app.devicedata

import analytics.AnalyticsTracker
import android.app.Application
import app.billing.BillingService
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import com.google.android.gms.wearable.Wearable
import device.update.DeviceUpdateStore
import monitor.config.codec.MonitorConfigGzipDecoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WearSyncManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Each method of the proxy returns null, which only works for collaborators the tested path
     * never calls; a method with a primitive return type would throw once its null is unboxed.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Test
    fun storedMonitorConfigReachesTheWatchNode() {
        val prefs = EnumPrefs(context, "ion")
        val configs = MonitorConfigStore(prefs)
        val config = configs.getConfig("watch1").apply { nickname = "Wrist"; notifyLowBattery = 20 }
        // Wearable.sentMessages is shared across tests, so it is cleared here so that only this
        // send is counted.
        Wearable.sentMessages.clear()
        Wearable.addNode("watch1", "Watch")
        val wear = WearSyncManager(context, unused<AnalyticsTracker>(), configs, DeviceUpdateStore(prefs),
            IonBroadcastMap(context.packageName), WearablePathMap(context.packageName),
            RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld), unused<BillingService>())

        wear.sendMonitorConfig("watch1", config)
        // Polls up to 200 times at 10 ms, about two seconds, and goes on at once when a message
        // appears; single() then requires exactly one.
        repeat(200) { if (Wearable.sentMessages.isEmpty()) Thread.sleep(10) }

        val sent = Wearable.sentMessages.single()
        // The recorded message carries the node id watch1 and the /ion-config path.
        assertEquals("watch1" to "/ion-config", sent.sourceNodeId to sent.path)
        // Decoding the sent bytes proves the round trip: the values set on the config at the start
        // come back unchanged.
        val received = MonitorConfigGzipDecoder.apply(sent.data)
        assertEquals("Wrist" to 20, received.nickname to received.notifyLowBattery)
    }
}
