/*
 * Runs the daily AI summary through the real Application against a loopback HttpServer acting as
 * the AI back end. The test seeds two battery states, starts the monitor service, then fires the
 * summary receiver three times in order. Unpaid, it posts the subscription notice. After a
 * purchase, the scheduled alarm posts the server's summary, and the report action posts to
 * /report. Offline, it posts the no-connection notice and still schedules another alarm. Every
 * result is read from notification 1313, and waitFor polls between main-looper steps because the
 * server answers on its own threads.
 */
package com.belverel.sw.ion.monitors.ai_summary

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.battery.repository.BatteryStateRepository
import app.billing.BillingService
import app.billing3.Feature
import app.config.AppPreferences
import battery.BatteryState
import com.android.billingclient.api.BillingClient
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import com.belverel.sw.ion.ui_v2.goOnline
import com.belverel.sw.ion.ui_v2.serveAsAiBackEnd
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class AIDailySummaryAlarmReceiverTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system choose a free port; serveAsAiBackEnd puts the bound port into remote
     * config.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stop() {
        server.stop(0)
        stopKoin()
    }

    /**
     * The text of notification 1313, or null while it is not posted.
     */
    private fun shownSummary(): String? = shadowOf(context.getSystemService(NotificationManager::class.java))
        .getNotification(1313)?.extras?.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString()

    /**
     * Advances the main looper 50 ms at a time and sleeps 20 ms of real time so server threads can
     * finish. It fails after 10 s of wall time, naming what it waited for and the text then shown.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "no $what; shown: ${shownSummary()}" }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    @Test
    fun alarmAsksForTheSubscriptionUnpaidPostsTheDaysSummaryOnceBoughtAndKeepsTheDailyAlarmOffline() {
        var logRows = ""
        server.createContext("/summary") { exchange ->
            logRows = java.util.zip.GZIPInputStream(exchange.requestBody).readBytes().decodeToString()
            exchange.sendResponseHeaders(200, 0)
            // The reply's bold markers must be gone from the notification, as the exact-text
            // assert below requires.
            exchange.responseBody.use { it.write("""{"role":"assistant","message":"**Quiet day**, 6 % used."}""".toByteArray()) }
        }
        var report = ""
        server.createContext("/report") { exchange ->
            report = exchange.requestBody.readBytes().decodeToString()
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        // The summary and report paths are created first; serveAsAiBackEnd then adds login, starts
        // the server and points remote config at it.
        server.serveAsAiBackEnd()
        goOnline(context)
        val koin = GlobalContext.get()
        val deviceId = koin.get<AppPreferences>().localNodeId
        val now = System.currentTimeMillis()
        // Two states, two hours and one hour old at 80 and 74, give the day a drop to summarise;
        // 74 is later looked for in the sent rows.
        koin.get<BatteryStateRepository>().insertStates(listOf(
            BatteryState("a", deviceId, now - 7_200_000, 80, 30f, 3900, 2, false, false, null),
            BatteryState("b", deviceId, now - 3_600_000, 74, 31f, 3850, 2, false, false, null)
        )).subscribeOn(Schedulers.io()).blockingAwait()
        Robolectric.buildService(EM5CombinedMonitorService::class.java).create().startCommand(0, 1)

        // This first alarm comes before any purchase, so the receiver posts the subscription
        // notice instead of a summary.
        context.sendBroadcast(Intent(context, AIDailySummaryAlarmReceiver::class.java))
        waitFor("the subscription notice") { shownSummary() == context.getString(R.string.daily_summary_subscription_required) }

        // Adds a subscription purchase; the billing service must report AIServices as bought
        // before alarms are refreshed.
        BillingClient.addPurchase("energy_monitor_unlimited_12mo", "subs")
        waitFor("the purchase") { koin.get<BillingService>().isPurchased(Feature.AIServices) }
        // Refreshing with the purchase known reschedules the alarms; the test sends the next
        // scheduled alarm's PendingIntent directly as the summary alarm.
        EM5CombinedMonitorService.getRunningService()!!.refreshAlertState()
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        alarm.operation!!.send()
        waitFor("the day's summary") { shownSummary()?.startsWith("Quiet day") == true }
        assertEquals("Quiet day, 6 % used.", shownSummary())
        assertTrue("the summary request sends the day's levels", "74" in logRows)

        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(1313)
        // The report action sends the shown summary to /report; the wait ends once the report body
        // contains it.
        notification.actions.single { it.title == context.getString(R.string.action_report_error) }.actionIntent.send()
        waitFor("the error report") { "Quiet day" in report }

        // The next day's alarm finds the phone offline: it says so and still sets the day after's alarm.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Capabilities without INTERNET make the active network count as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // The summary alarm is the one whose PendingIntent targets AIDailySummaryAlarmReceiver;
        // when two such alarms exist, singleOrNull returns null.
        fun summaryAlarm() = alarms.scheduledAlarms.singleOrNull {
            shadowOf(it.operation).savedIntent.component?.className == AIDailySummaryAlarmReceiver::class.java.name
        }
        alarms.fireAlarm(summaryAlarm()!!)
        waitFor("the offline notice") { shownSummary() == context.getString(R.string.daily_summary_no_connection) }
        assertNotNull("the next summary alarm", summaryAlarm())
    }
}
