/*
 * Opens the troubleshooting report on the running application, for the phone and for a watch, and
 * clicks its fix buttons through Compose semantics, checking the intent or service each one
 * starts. The screen is a Compose tree inside the activity's window. The helpers find the first
 * view that is a Compose root, flatten its semantics nodes in pre-order, and match them by text or
 * content description. Every action idles the main looper afterwards, since the report is built
 * off the main thread. A watch's report depends on a reply to the status request, which open lets
 * a test deliver before the screen becomes visible.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.battery5.DeviceConnectionRegistry
import app.config.AppPreferences
import app.sync2.TestAndroidKeyStore
import com.belverel.sw.ion.service.HandheldMonitorRestartService
import com.belverel.sw.ion.ui_v2.config.ConfigurationActivity
import com.google.android.gms.wearable.Wearable
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The report of this phone and of a watch on the real Application, and what each fix button starts. */
@RunWith(RobolectricTestRunner::class)
class TroubleshootingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopApplicationKoin() = stopKoin()

    /**
     * Returns once a line ending in "found", the report's summary, is shown. The loop always makes
     * its 1000 passes but stops idling once that text is present, so the wait lasts at most about
     * 10 seconds.
     */
    private fun open(deviceId: String, reply: () -> Unit = {}): Activity {
        // A watch replies once asked, before the screen shows (a shown wait circle never lets the looper idle).
        val screen = Robolectric.buildActivity(TroubleshootingActivity::class.java,
            TroubleshootingActivity.createIntent(app, deviceId)).create().start().postCreate(null).resume().also { reply() }.visible().get()
        // The report is built off the main thread (a watch's, on its reply).
        repeat(1000) { if (screen.texts().none { it.endsWith("found") }) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        return screen
    }

    /**
     * Depth-first over the view tree: a view that is itself a Compose root wins; otherwise the
     * first child subtree holding one is used. Returns null when there is none.
     */
    private fun View.composeRoot(): RootForTest? =
        this as? RootForTest ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).composeRoot() } }

    /**
     * Pre-order, parents before children, which is why click can match a clickable container
     * before the button inside it.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /**
     * Throws if the window holds no Compose content.
     */
    private fun Activity.nodes() = window.decorView.composeRoot()!!.semanticsOwner.rootSemanticsNode.all()

    /**
     * A node's text values joined with ", ", or empty when it has none.
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString()

    private fun Activity.texts() = nodes().map { it.text() }.filter { it.isNotEmpty() }

    /**
     * Invokes the first clickable node, in pre-order, whose subtree has a node with exactly this
     * text or a content description containing it, then lets the resulting work run. Only nodes
     * present in the tree are searched, which is why the test scrolls before reusing a label.
     */
    private fun Activity.click(label: String) {
        nodes().first { it.config.getOrNull(SemanticsActions.OnClick) != null && it.all().any { n -> n.text() == label || n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The first node offering ScrollToIndex is the report's list, scrolled to the given item
     * index.
     */
    private fun Activity.scrollTo(index: Int) {
        nodes().first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }.config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theReportListsThePhonesAndAWatchsStateAndEachFixStartsWhatItSays() {
        java.security.Security.addProvider(TestAndroidKeyStore())
        // Notifications turned off give the report a permission problem with a Grant button.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The Support button opens this value, so the default set here is what the started intent
        // must carry.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("url_questions" to "https://help.example/ion"))
        val phone = open(GlobalContext.get().get<AppPreferences>().localNodeId)
        // The update state comes first, then the summary counting problems and warnings.
        assertEquals(listOf("No recent update", "3 problems and 1 warnings found"), phone.texts().take(2))
        phone.click("Support")
        assertEquals("https://help.example/ion", shadowOf(phone).nextStartedActivity.dataString)
        // Asked for the notification permission and refused it, the screen sends the user to the app's settings.
        phone.click("Grant")
        val request = shadowOf(phone).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The refusal is fed back by hand, with the same request code and permissions.
        phone.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(phone).nextStartedActivity.action)
        // Drains the services started so far, so the next read returns the one started by the
        // button.
        while (shadowOf(app).nextStartedService != null) Unit
        phone.click("Restart service")
        assertEquals(HandheldMonitorRestartService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // After scrolling, the earlier rows leave the tree, so each "Open app details" below
        // resolves to the row now shown.
        phone.scrollTo(4)
        assertTrue(phone.texts().contains("The monitor checks every 30 minutes, within the recommended 25 to 45 minutes."))
        phone.click("Open app details")
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(phone).nextStartedActivity.action)
        phone.scrollTo(6)
        // Scrolled to index 6, the list now begins with the battery optimization row.
        assertEquals("Battery optimization", phone.texts().first())
        phone.click("Open app details")
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(phone).nextStartedActivity.action)
        phone.scrollTo(9)
        phone.click("APP SETTINGS")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(phone).nextStartedActivity.action)

        GlobalContext.get().get<DeviceConnectionRegistry>().registerWearableDevices("watch1")
        Wearable.addNode("watch1", "Watch")
        // The watch answers the status check, on the main thread as a phone delivers it.
        val asked = { Wearable.sentMessages.any { it.sourceNodeId == "watch1" && it.path == "/monitor-status-checks" } }
        val watch = open("watch1") {
            // Waits up to 1000 passes of 5 ms for the request before answering, all before the
            // screen is made visible.
            repeat(1000) { if (!asked()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) } }
            assertTrue(asked())
            // The reply disallows notifications but has the service running and battery
            // optimisation ignored, so the report counts exactly one problem.
            Wearable.deliverMessage("watch1", "/monitor-status-checks",
                """{"notification_permission":false,"service_running":true,"battery_optimisation_ignored":true}""".toByteArray())
        }
        assertEquals(listOf("1 problems found", "Permission changes", "A permission the app needs has changed.",
            "Notifications are not allowed"), watch.texts().take(4))
        assertTrue(watch.texts().contains("The monitor service is running."))
        watch.nodes().first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(ConfigurationActivity::class.java.name, shadowOf(watch).nextStartedActivity.component!!.className)
    }

    /** An interrupted permission request comes back with empty arrays; the screen takes it and opens nothing. */
    @Test
    fun anInterruptedNotificationRequestIsIgnored() {
        java.security.Security.addProvider(TestAndroidKeyStore())
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val phone = open(GlobalContext.get().get<AppPreferences>().localNodeId)
        phone.click("Grant")
        val request = shadowOf(phone).lastRequestedPermission
        // Drains activities already started, so the final check sees only what the empty result
        // starts.
        while (shadowOf(phone).nextStartedActivity != null) Unit

        // Empty permission and grant arrays, the shape of an interrupted request.
        phone.onRequestPermissionsResult(request.requestCode, emptyArray(), intArrayOf())

        assertNull(shadowOf(phone).nextStartedActivity)
    }
}
