package com.belverel.sw.ion.ui_v2.ai_analyst

import analytics.AnalyticsTracker
import android.app.Application
import android.util.Base64
import app.analytics.events.AnalyticsEvent
import app.auth.AuthRepository
import app.auth.KeyStoreCipher
import app.auth.api.AuthService
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery.resetMainDatabase
import app.battery5.DeviceConnectionRegistry
import app.billing.BillingRepository
import app.billing3.PlanLabelProvider
import app.billing3.ProductCatalog
import app.billing3.ProductIdCatalogue
import app.config.AppPreferences
import app.core.AppVersionInfo
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.prefs.SharedPrefs
import app.billing.PurchaseStore
import app.remoteconfig.RemoteConfigManager
import app.report2.AiFeatureGate
import app.weltetro.FleetChatsManager
import app.weltetro.ResourceFormatter
import app.weltetro.api.FleetChatsApi
import auth.AccessToken
import auth.AuthTokenPair
import auth.UserCredentials
import billing6.BillingEvent
import billing6.BillingListener
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.billing.database.BillingDatabase
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import conversation.ui.ChatMessage
import io.reactivex.rxjava3.core.Observable
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZalvoNorViewModelTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stop() {
        server.stop(0)
        resetMainDatabase()
    }

    private fun answer(path: String, json: String) = server.createContext(path) { exchange ->
        val body = json.toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    @Test
    fun sentMessageShowsTheAnalystsReply() {
        answer("/chats/phone-1", """{"messages":[{"role":"assistant","message":"Ask me."}]}""")
        answer("/chats/phone-1/messages", """{"chat_id":"phone-1","message":{"role":"assistant","message":"Screen on."}}""")
        server.start()
        val payload = Base64.encodeToString("""{"exp":${System.currentTimeMillis() / 1000 + 3600}}""".toByteArray(), Base64.NO_WRAP)
        val token = Gson().fromJson("""{"access_token":"h.$payload.s"}""", AuthTokenPair::class.java)
        val auth = object : AuthService {
            override fun login(credentials: UserCredentials) = Observable.just(token)
            override fun register(credentials: UserCredentials) = Observable.just(token)
            override fun refreshToken(authToken: String) = Observable.empty<AccessToken>()
        }
        val remoteConfig = RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld)
        val database = MainDatabase.getDatabase(context)
        val prefs = EnumPrefs(context, "test")
        val listener = object : BillingListener {
            override fun onFailure(exception: Exception) {}
            override fun onResult(event: BillingEvent) {}
            override fun onBillingError(exception: Exception) {}
            override fun onMessage(message: String?) {}
            override fun onDismissed() {}
        }
        val billing = BillingRepository(
            context, PurchaseStore(context, KeyStoreCipher(context, SharedPrefs(context, "cipher"), "billing"), listener),
            ProductIdCatalogue(emptyList(), ProductCatalog.unlimitedSkus, emptyList(), ProductCatalog.licenseSkus, ProductCatalog.themeSkus),
            BillingBroadcastMap(context.packageName), remoteConfig, listener,
            BillingDatabase.getDatabase(context).getBillingDao(), PlanLabelProvider(context)
        )
        val analytics = object : AnalyticsTracker {
            override fun logException(throwable: Throwable) {}
            override fun logEvents(vararg event: AnalyticsEvent) {}
            override fun logEventWithException(event: AnalyticsEvent, throwable: Throwable) {}
            override fun setUserDeviceType(userDeviceType: app.analytics.events.DeviceType) {}
        }
        val viewModel = ZalvoNorViewModel(
            FleetChatsManager(
                AuthRepository(auth, UserCredentials("ai", "user", "pw")),
                FleetChatsApi.create("http://127.0.0.1:${server.address.port}/"),
                remoteConfig, ResourceFormatter(context)
            ),
            AiFeatureGate(AppVersionInfo(context), remoteConfig, prefs, billing),
            remoteConfig, ResourceFormatter(context), analytics,
            DeviceConnectionRegistry(
                context, AppPreferences(prefs), ConnectedDeviceRepository(database.connectedDeviceDao),
                CloudDeviceRepository(database.cloudDeviceDao), MonitorConfigStore(prefs)
            )
        )

        viewModel.startOrResumeChat("phone-1")
        val deadline = System.currentTimeMillis() + 5_000
        while (viewModel.chatStatus.value != ZalvoNorViewState.ActiveChat && System.currentTimeMillis() < deadline) Thread.sleep(20)
        viewModel.sendMessage("Why so fast?")
        while (viewModel.messages.value.messages.size < 3 && System.currentTimeMillis() < deadline) Thread.sleep(20)

        assertEquals(ZalvoNorViewState.ActiveChat, viewModel.chatStatus.value)
        assertEquals(
            listOf(ChatMessage("assistant", "Ask me."), ChatMessage("user", "Why so fast?"), ChatMessage("assistant", "Screen on.")),
            viewModel.messages.value.messages
        )
    }
}
