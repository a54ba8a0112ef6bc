/*
 * Sends a battery summary request through WelteTroSummaryManager to a local HttpServer, then
 * checks what goes over the wire and what comes back. Two stored states are read from the database
 * and flattened into id,level lines. An AuthRepository obtains a token whose payload expires in an
 * hour. The server records the Authorization and Content-Encoding headers, the query and the
 * gunzipped body, then replies with a JSON message. The manager's reply is expected with the
 * markdown emphasis removed.
 */
package app.weltetro

import android.app.Application
import android.util.Base64
import app.auth.AuthRepository
import app.auth.api.AuthService
import app.battery.repository.BatteryStateRepository
import app.battery.resetMainDatabase
import app.remoteconfig.RemoteConfigManager
import app.weltetro.api.FleetChatsApi
import auth.AccessToken
import auth.AuthTokenPair
import auth.UserCredentials
import battery.BatteryState
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetSocketAddress
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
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
class WelteTroSummaryManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port, read back from server.address when building the API
     * base URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stop() {
        // A delay of 0 stops the server at once; the database is reset so the inserted rows don't
        // reach other tests.
        server.stop(0)
        resetMainDatabase()
    }

    @Test
    fun summaryRequestCarriesTheLogRowsAndTheReplyIsParsed() {
        val now = System.currentTimeMillis()
        val repository = BatteryStateRepository(MainDatabase.getDatabase(context).batteryLogDao)
        // Two hours and one hour before now, both inside the one-day window read below.
        repository.insertStates(listOf(
            BatteryState("a", "phone", now - 7_200_000, 80, 30f, 3900, 2, false, false, null),
            BatteryState("b", "phone", now - 3_600_000, 74, 31f, 3850, 2, false, false, null)
        )).subscribeOn(Schedulers.io()).blockingAwait()
        val rows = repository.getStatesForDays("phone", 1).subscribeOn(Schedulers.io()).blockingGet().states
        // Gives a,80 then b,74, one row per line, as the server side asserts.
        val text = rows.joinToString("\n") { "${it.id},${it.level}" }

        var received = ""
        var headers = ""
        // Stores what it saw in received and headers, which the test reads only after getSummary
        // has returned.
        server.createContext("/summary") { exchange ->
            headers = "${exchange.requestHeaders.getFirst("Authorization")} ${exchange.requestHeaders.getFirst("Content-Encoding")} ${exchange.requestURI.query}"
            // The body must be gzip-compressed, since GZIPInputStream fails on anything else.
            received = GZIPInputStream(exchange.requestBody).readBytes().decodeToString()
            // The double asterisks mark bold text, which the manager is expected to strip.
            val reply = """{"role":"assistant","message":"**Steady** drain"}""".toByteArray()
            // The length is the exact byte count of reply, which is then written in full.
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()

        // A JWT payload is URL-safe base64: this one holds a '-' ("eyJzdWIiOiJ-...").
        val payload = Base64.encodeToString("""{"sub":"~ai","exp":${now / 1000 + 3600}}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // exp is the current time in seconds plus 3600, so the token stays valid for one hour.
        val token = Gson().fromJson("""{"access_token":"h.$payload.s"}""", AuthTokenPair::class.java)
        val auth = object : AuthService {
            override fun login(credentials: UserCredentials) = Observable.just(token)
            override fun register(credentials: UserCredentials) = Observable.just(token)
            // refreshToken yields nothing, so both requests depend on the login token staying
            // valid.
            override fun refreshToken(authToken: String) = Observable.empty<AccessToken>()
        }
        val manager = WelteTroSummaryManager(
            AuthRepository(auth, UserCredentials("ai", "user", "pw")),
            FleetChatsApi.create("http://127.0.0.1:${server.address.port}/"),
            RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld)
        )

        val message = runBlocking { manager.getSummary("handheld", text, 300, "Summarise") }

        assertEquals("a,80\nb,74", received)
        // Expects the bearer token, then gzip, then the query. headers doubles as the failure
        // message.
        assertTrue(headers, headers.startsWith("Bearer h.$payload.s gzip "))
        assertEquals("assistant", message.role)
        assertEquals("Steady drain", message.message)
        // The second request reuses the token after checking its expiry.
        assertEquals("Steady drain", runBlocking { manager.getSummary("handheld", text, 300, "Summarise") }.message)
    }
}
