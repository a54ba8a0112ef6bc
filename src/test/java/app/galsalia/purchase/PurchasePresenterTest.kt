package app.galsalia.purchase

import analytics.AnalyticsTracker
import android.app.Application
import android.os.Looper
import app.analytics.events.AnalyticsEvent
import app.analytics.events.DeviceType
import app.auth.KeyStoreCipher
import app.billing.BillingRepository
import app.billing.PurchaseStore
import app.billing3.Feature
import app.billing3.PlanLabelProvider
import app.billing3.ProductCatalog
import app.billing3.ProductIdCatalogue
import app.config2.GeneralConfigRepository
import app.premium.PremiumCategory
import app.premium.PremiumFeatureModel
import app.prefs.EnumPrefs
import app.prefs.SharedPrefs
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeTrialManager
import billing6.BillingEvent
import billing6.BillingListener
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.billing.database.BillingDatabase
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import dalraTro.ResourceStrings
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchasePresenterTest {
    @Test
    fun plansShowAndWithoutAPurchaseNothingIsUnlocked() {
        val context: Application = RuntimeEnvironment.getApplication()
        val prefs = EnumPrefs(context, "ion")
        val remoteConfig = RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld)
        val listener = object : BillingListener {
            override fun onFailure(exception: Exception) {}
            override fun onResult(event: BillingEvent) {}
            override fun onBillingError(exception: Exception) {}
            override fun onMessage(message: String?) {}
            override fun onDismissed() {}
        }
        val catalogue = ProductIdCatalogue(emptyList(), ProductCatalog.unlimitedSkus, emptyList(), ProductCatalog.licenseSkus, ProductCatalog.themeSkus)
        val billing = BillingRepository(
            context, PurchaseStore(context, KeyStoreCipher(context, SharedPrefs(context, "cipher"), "billing"), listener),
            catalogue, BillingBroadcastMap(context.packageName), remoteConfig, listener,
            BillingDatabase.getDatabase(context).getBillingDao(), PlanLabelProvider(context)
        )
        val themes = ThemeProvider(
            context, GeneralConfigRepository(prefs),
            ThemeTrialManager(context, prefs, remoteConfig, IonBroadcastMap(context.packageName))
        )
        val analytics = object : AnalyticsTracker {
            override fun logException(throwable: Throwable) {}
            override fun logEvents(vararg event: AnalyticsEvent) {}
            override fun logEventWithException(event: AnalyticsEvent, throwable: Throwable) {}
            override fun setUserDeviceType(userDeviceType: DeviceType) {}
        }
        val calls = mutableMapOf<String, List<Any?>>()
        val view = Proxy.newProxyInstance(PurchaseView::class.java.classLoader, arrayOf(PurchaseView::class.java)) { _, method, args ->
            calls[method.name] = args?.toList().orEmpty()
            null
        } as PurchaseView
        val presenter = PurchasePresenter(themes, catalogue, PlanLabelProvider(context), ResourceStrings(context), billing, remoteConfig, analytics)
        presenter.attach(view)

        presenter.initialize(PremiumCategory.Subscriptions, false)
        shadowOf(Looper.getMainLooper()).idle()
        presenter.onResume()

        @Suppress("UNCHECKED_CAST")
        val plans = calls.getValue("showPlans")[0] as List<PremiumFeatureModel>
        assertTrue(plans.any { it.id == "ai_capabilities" })
        assertEquals(listOf(false), calls["setButtonEnabled"])
        assertFalse(presenter.isLicensed())
        assertFalse(billing.isPurchased(Feature.AIServices))
    }
}
