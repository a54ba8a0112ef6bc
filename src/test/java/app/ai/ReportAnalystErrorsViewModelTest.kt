/*
 * Runs the error report flow end to end under Robolectric. An in-process HTTP server answers the
 * feedback path and keeps the body it receives, and a real FleetChatsManager talks to it with an
 * auth service that always hands out a token. A conversation is cached first and a report is made
 * for it. The test then polls until the state is Success and an event is logged, and checks that
 * the body holds both the description and the cached message, and that exactly one event was
 * logged.
 */
package app.ai

import analytics.AnalyticsTracker
import android.app.Application
import android.util.Base64
import app.ai.report_errors.ErrorReportState
import app.ai.report_errors.ReportAnalystErrorsViewModel
import app.ai.storage.ConversationCache
import app.analytics.events.AnalyticsEvent
import app.auth.AuthRepository
import app.auth.api.AuthService
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery.resetMainDatabase
import app.battery5.DeviceConnectionRegistry
import app.config.AppPreferences
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import app.report.ReportMessage
import app.report2.AiFeature
import app.weltetro.FleetChatsManager
import app.weltetro.ResourceFormatter
import app.weltetro.api.FleetChatsApi
import auth.AccessToken
import auth.AuthTokenPair
import auth.UserCredentials
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.core.Observable
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportAnalystErrorsViewModelTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system choose a free port, and the API base URL reads it back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stop() {
        // Stops the server and closes the shared database, so the next test does not share this
        // test's database instance.
        server.stop(0)
        resetMainDatabase()
    }

    @Test
    fun reportWithItsConversationReachesTheBackEnd() {
        // Holds the request body the server received; it stays empty if no request arrives, which
        // fails the contains check.
        var report = ""
        server.createContext("/feedback") { exchange ->
            report = exchange.requestBody.readBytes().decodeToString()
            // A 204 status with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        // The claims carry an expiry one hour ahead, in seconds: if now is 5_000_000 ms, exp is
        // 5_000 + 3600 = 8_600; NO_WRAP keeps the Base64 free of line breaks.
        val payload = Base64.encodeToString("""{"exp":${System.currentTimeMillis() / 1000 + 3600}}""".toByteArray(), Base64.NO_WRAP)
        // Three dot-separated parts with the claims in the middle, parsed into a token pair by
        // Gson.
        val token = Gson().fromJson("""{"access_token":"h.$payload.s"}""", AuthTokenPair::class.java)
        val auth = object : AuthService {
            override fun login(credentials: UserCredentials) = Observable.just(token)
            override fun register(credentials: UserCredentials) = Observable.just(token)
            // Refresh emits nothing, while login and register both return the same token.
            override fun refreshToken(authToken: String) = Observable.empty<AccessToken>()
        }
        val remoteConfig = RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld)
        val database = MainDatabase.getDatabase(context)
        val prefs = EnumPrefs(context, "test")
        val registry = DeviceConnectionRegistry(
            context, AppPreferences(prefs), ConnectedDeviceRepository(database.connectedDeviceDao),
            CloudDeviceRepository(database.cloudDeviceDao), MonitorConfigStore(prefs)
        )
        // A copy-on-write list, because events can be logged on another thread while the test
        // thread polls the list.
        val events = java.util.concurrent.CopyOnWriteArrayList<String>()
        val analytics = object : AnalyticsTracker {
            override fun logException(throwable: Throwable) {}
            // Only event keys are recorded; exceptions are ignored.
            override fun logEvents(vararg event: AnalyticsEvent) { event.forEach { events += it.key } }
            override fun logEventWithException(event: AnalyticsEvent, throwable: Throwable) {}
            override fun setUserDeviceType(userDeviceType: app.analytics.events.DeviceType) {}
        }
        val fleetChats = FleetChatsManager(
            AuthRepository(auth, UserCredentials("ai", "user", "pw")),
            FleetChatsApi.create("http://127.0.0.1:${server.address.port}/"),
            remoteConfig, ResourceFormatter(context)
        )
        // The test expects this cached message, stored under chat-1, to appear in the request
        // body.
        ConversationCache.saveConversation("chat-1", listOf(ReportMessage("user", "Why so fast?")))
        val viewModel = ReportAnalystErrorsViewModel(fleetChats, analytics, remoteConfig, registry)

        viewModel.reportError("phone-1", "Wrong drain rate", AiFeature.Analyst, "chat-1")
        // A five-second cap, so a stalled flow ends in failing asserts rather than a hang.
        val deadline = System.currentTimeMillis() + 5_000
        // The event is logged just after the state turns to Success, so both are awaited.
        while ((viewModel.uiState.value !is ErrorReportState.Success || events.isEmpty()) && System.currentTimeMillis() < deadline) Thread.sleep(20)

        assertEquals(ErrorReportState.Success, viewModel.uiState.value)
        assertTrue(report, report.contains("\"description\":\"Wrong drain rate\"") && report.contains("Why so fast?"))
        // One report must log exactly one event.
        assertEquals(1, events.size)
    }
}
