/*
 * Robolectric tests that drive the AI health check screen against a local HTTP server. Each test
 * registers its own handler on server and calls serveAsAiBackEnd. It then seeds repositories taken
 * from the global Koin container, goes online and launches the activity. ComposeScreen helpers
 * wait for text, click, type and tap card icons by index. The first test follows a new check from
 * the upload of logged battery levels to saved notes, a clipboard copy and deletion. The second
 * reports a stored check across a recreation of the activity.
 */
package com.belverel.sw.ion.ui_v2.ai_health_check

import android.app.Application
import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.battery.repository.BatteryStateRepository
import app.battery.repository.SummaryRepository
import app.config.AppPreferences
import app.summary.EnergySummary
import app.time.TimeFormatter
import battery.BatteryState
import io.reactivex.rxjava3.schedulers.Schedulers
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.ComposeScreen
import com.belverel.sw.ion.ui_v2.goOnline
import com.belverel.sw.ion.ui_v2.serveAsAiBackEnd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Date
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AIHealthCheckActivityTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Bound to loopback on port 0 so the system picks a free port. A backlog of 0 leaves the queue
     * length to the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stop() {
        // Compose's main dispatcher outlives the test: work it still has queued runs now, before the
        // looper is cleared, or the next test's screens never recompose.
        shadowOf(Looper.getMainLooper()).idle()
        // stop(0) closes the server without waiting for exchanges still in progress. stopKoin
        // drops the global container so the next test does not find this test's instances.
        server.stop(0)
        stopKoin()
    }

    /** Closes the intro that a first visit shows over the screen's fragment. */
    private fun ComposeScreen.closeIntro(fragment: Fragment) {
        // waitFor polls because the intro may be added after setup returns. Clicking its primary
        // button closes it, so later clicks reach the screen beneath.
        waitFor("the intro") { fragment.childFragmentManager.findFragmentByTag("ZalvoNorIntroDialogFragment") != null }
        (fragment.childFragmentManager.findFragmentByTag("ZalvoNorIntroDialogFragment") as DialogFragment)
            .requireDialog().findViewById<android.view.View>(R.id.primary_button).performClick()
    }

    @Test
    fun storedChecksListAndANewOneIsRunNotedCopiedAndDeleted() {
        // Written by the /summary handler on the server's thread. The test reads it only after the
        // answer has appeared on screen.
        var logRows = ""
        server.createContext("/summary") { exchange ->
            logRows = java.util.zip.GZIPInputStream(exchange.requestBody).readBytes().decodeToString()
            // A length of 0 announces a chunked body, so the JSON answer can follow at any length.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write("""{"role":"assistant","message":"Charge before 20 %."}""".toByteArray()) }
        }
        server.serveAsAiBackEnd()
        val koin = GlobalContext.get()
        val deviceId = koin.get<AppPreferences>().localNodeId
        val now = System.currentTimeMillis()
        // Two states, two hours and one hour old, at 80 and 74 percent. blockingAwait holds the
        // test until both are stored, so the screen can read them.
        koin.get<BatteryStateRepository>().insertStates(listOf(
            BatteryState("a", deviceId, now - 7_200_000, 80, 30f, 3900, 2, false, false, null),
            BatteryState("b", deviceId, now - 3_600_000, 74, 31f, 3850, 2, false, false, null)
        )).subscribeOn(Schedulers.io()).blockingAwait()
        val summaries = koin.get<SummaryRepository>()
        // 7 × 86,400,000 ms is seven days, so the stored summary predates the check the test
        // creates.
        val weekAgo = Date(now - 7 * 86_400_000L)
        // Stored under id old before launch, so its text "Drain was steady." shows as soon as the
        // screen opens.
        runBlocking { summaries.updateSummary(EnergySummary("old", deviceId, 1, weekAgo.time, weekAgo, weekAgo, "Drain was steady.", "")) }

        goOnline(context)
        val activity = Robolectric.buildActivity(AIHealthCheckActivity::class.java, AIHealthCheckActivity.createIntent(context, deviceId)).setup().get()
        val screen = ComposeScreen { activity.window.decorView }
        screen.waitForText("Drain was steady.")
        // single() requires the activity to host exactly one fragment: the screen that owns the
        // intro.
        screen.closeIntro(activity.supportFragmentManager.fragments.single())

        screen.click(context.getString(R.string.str_healthCheckRoutine_new))
        screen.waitForText("Charge before 20 %.")
        // The new check is the one summary whose id is not old. single fails if the run stored
        // none, or more than one.
        val new = runBlocking { summaries.getSummaries(deviceId) }.single { it.summaryId != "old" }
        // 74 is the newer state's level, so finding it shows the upload carried the logged rows.
        assertTrue("the check sends the logged levels", "74" in logRows)

        // done = true submits the typed notes. waitFor then polls the stored summary until the
        // notes appear there.
        screen.type("Charger was slow.", done = true)
        screen.waitFor("the saved notes") { runBlocking { summaries.getSummaryById(new.summaryId) }?.notes == "Charger was slow." }

        // The new check's card shows delete, report and copy.
        screen.clickIcon("Charge before 20 %.", 2)
        // The expected clip joins the formatted creation time, the answer and the notes, separated
        // by blank lines.
        val clip = context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertEquals("${TimeFormatter.formatTime(new.dateCreated)}\n\nCharge before 20 %.\n\nCharger was slow.", clip)

        // Icon 0 on the new card is delete. Its confirmation is the latest dialog, and its
        // positive button confirms it.
        screen.clickIcon("Charge before 20 %.", 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until no text on screen still holds the answer before checking storage.
        screen.waitFor("the deletion") { screen.texts().none { "Charge before 20 %." in it } }
        assertNull(runBlocking { summaries.getSummaryById(new.summaryId) })
        // Only the summary seeded before launch is left for this device.
        assertEquals(listOf("old"), runBlocking { summaries.getSummaries(deviceId) }.map { it.summaryId })
    }

    @Test
    fun aCheckReportedAfterRotationSendsTheCheckInstructionsAndIsDeleted() {
        var report = ""
        // Captures the raw report body and answers 200 with length -1, which means no response
        // body, then closes the exchange.
        server.createContext("/feedback") { report = it.requestBody.readBytes().decodeToString(); it.sendResponseHeaders(200, -1); it.close() }
        server.serveAsAiBackEnd()
        // What the remote config server would send: health checks on instructions of their own.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("ai_summary_handheld_instructions_id" to 7))
        val koin = GlobalContext.get()
        val deviceId = koin.get<AppPreferences>().localNodeId
        val summaries = koin.get<SummaryRepository>()
        val weekAgo = Date(System.currentTimeMillis() - 7 * 86_400_000L)
        runBlocking { summaries.updateSummary(EnergySummary("old", deviceId, 1, weekAgo.time, weekAgo, weekAgo, "Drain was steady.", "")) }

        goOnline(context)
        val controller = Robolectric.buildActivity(AIHealthCheckActivity::class.java, AIHealthCheckActivity.createIntent(context, deviceId)).setup()
        val screen = ComposeScreen { controller.get().window.decorView }
        screen.waitForText("Drain was steady.")
        screen.closeIntro(controller.get().supportFragmentManager.fragments.single())

        // A stored check's card shows report and copy.
        screen.clickIcon("Drain was steady.", 0)
        // Recreating right after the click checks that the report dialog survives. The restored
        // activity's fragment is looked up again because the old instance is gone.
        controller.recreate()
        val restored = controller.get().supportFragmentManager.fragments.single()
        screen.waitFor("the restored report dialog") { restored.childFragmentManager.findFragmentByTag("ReportError") != null }
        // A second ComposeScreen reads the dialog's own window, whose views are not under the
        // activity's decor view.
        val dialog = ComposeScreen { (restored.childFragmentManager.findFragmentByTag("ReportError") as DialogFragment).requireDialog().window!!.decorView }
        dialog.type("The check missed the charger.")
        dialog.click(context.getString(R.string.button_submit))
        screen.waitFor("the report") { report.isNotEmpty() }
        // The report must hold both the typed text and instructions id 7 set as the remote config
        // default. The report itself is the failure message.
        assertTrue(report, "The check missed the charger." in report && "\"instructions_id\":7" in report)
        // A reported check is also removed from storage.
        screen.waitFor("the deletion") { runBlocking { summaries.getSummaryById("old") } == null }
    }
}
