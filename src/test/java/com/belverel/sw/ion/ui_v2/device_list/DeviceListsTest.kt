/*
 * Runs the settings lists that act on a paired watch, each with this phone and that watch. A
 * device-data message is delivered straight to the wearable listener service, and the test waits
 * until the watch is registered. The watch is then switched off in the cloud sharing list, hidden
 * in the visibility list and picked in the selector. Finally the general config is read back from
 * the "ion" preferences, and the selector's activity result is checked.
 */
package com.belverel.sw.ion.ui_v2.device_list

import android.app.Activity
import app.battery5.DeviceConnectionRegistry
import app.config2.GeneralConfigRepository
import app.prefs.EnumPrefs
import app.sync2.TestAndroidKeyStore
import com.belverel.sw.ion.comms.WearablePathMap
import com.belverel.sw.ion.service.HandheldWearableListenerService
import com.belverel.sw.ion.ui_v2.config.idle
import com.belverel.sw.ion.ui_v2.config.list
import com.belverel.sw.ion.ui_v2.config.rows
import com.belverel.sw.ion.ui_v2.config.tap
import com.belverel.sw.ion.ui_v2.config.texts
import com.belverel.sw.ion.ui_v2.config.waitUntil
import com.belverel.sw.ion.ui_v2.config.watchMessage
import com.belverel.sw.ion.ui_v2.device_list.device_selector.DeviceSelectorListActivity
import com.belverel.sw.ion.ui_v2.device_list.remote_device_enablement.RemoteDeviceEnablementListActivity
import com.belverel.sw.ion.ui_v2.device_list.visibility.DeviceVisibilityListActivity
import com.google.android.gms.wearable.Wearable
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
import java.io.ByteArrayOutputStream
import java.security.Security
import java.util.zip.GZIPOutputStream

/** The settings' device lists with this phone and a paired watch: each saves its choice where a restarted app reads it. */
@RunWith(RobolectricTestRunner::class)
class DeviceListsTest {
    private val app = RuntimeEnvironment.getApplication().also { Security.addProvider(TestAndroidKeyStore()) }

    @After
    fun stopApplicationKoin() = stopKoin()

    /**
     * Builds and sets up the activity, then idles for the full five seconds so its asynchronous
     * loading lands before rows are read.
     */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get().also { waitUntil { false } }

    @Test
    fun aWatchIsKeptFromTheCloudHiddenAndPicked() {
        Wearable.addNode("watch1", "Watch")
        // The device info is sent as JSON, gzip-compressed into the message bytes below.
        val info = """{"deviceName":"Pixel Watch","boardModel":"r11","serialNumber":"S1","productName":"eos","manufacturer":"Google"}"""
        // The listener service is created directly and handed the message as the platform would
        // deliver it on the device-data path.
        Robolectric.buildService(HandheldWearableListenerService::class.java).create().get().onMessageReceived(
            watchMessage("watch1", GlobalContext.get().get<WearablePathMap>().deviceDataPath,
                ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(info.toByteArray()) } }.toByteArray()))
        // Nothing in the lists below shows the watch until the registry holds it.
        waitUntil { GlobalContext.get().get<DeviceConnectionRegistry>().isRegistered("watch1") }

        val sharing = open(RemoteDeviceEnablementListActivity::class.java)
        // The sharing list shows this phone as "This device" next to the watch.
        assertTrue(sharing.window.decorView.list().rows().flatMap { it.texts() }.containsAll(listOf("This device", "Pixel Watch")))
        sharing.window.decorView.list().tap("Pixel Watch")
        sharing.finish()
        // A single tap in the visibility list hides the watch.
        open(DeviceVisibilityListActivity::class.java).window.decorView.list().tap("Pixel Watch")
        val selector = open(DeviceSelectorListActivity::class.java)
        selector.window.decorView.list().tap("Pixel Watch")
        idle()

        val stored = GeneralConfigRepository(EnumPrefs(app, "ion")).current
        // One tap in each list left watch1 as the only disabled cloud device and the only hidden
        // device.
        assertEquals(listOf(setOf("watch1"), setOf("watch1")), listOf(stored.disabledCloudDeviceIds, stored.hiddenDeviceIds))
        // Picking the watch in the selector finishes with RESULT_OK and the watch's id in the
        // device_id extra.
        assertEquals(Activity.RESULT_OK to "watch1", shadowOf(selector).resultCode to shadowOf(selector).resultIntent.getStringExtra("device_id"))
    }
}
