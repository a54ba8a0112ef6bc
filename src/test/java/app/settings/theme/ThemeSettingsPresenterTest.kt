/*
 * Checks the theme step of ThemeSettingsPresenter. Applying the theme should mark onboarding as
 * viewed in preferences and push the theme pages and the current palette to the attached view. The
 * presenter gets a real ThemeProvider, trial manager and broadcast registrar over the ion
 * preferences, plus a tracker that ignores every call and a view that only records what it is
 * shown. Preferences are read back through new AppPreferences objects, so the flag is seen as
 * stored and not only held by the presenter.
 */
package app.settings.theme

import analytics.AnalyticsTracker
import android.app.Application
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.events.AnalyticsEvent
import app.analytics.events.DeviceType
import app.broadcast.BroadcastRegistrar
import app.config.AppPreferences
import app.config2.GeneralConfigRepository
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeTrialManager
import app.solar.model.Palette
import cloud.CloudIntentKeys
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeSettingsPresenterTest {

    @Test
    fun themeStepStoresOnboardingViewedAndShowsTheThemePages() {
        val context: Application = RuntimeEnvironment.getApplication()
        val prefs = EnumPrefs(context, "ion")
        val broadcasts = IonBroadcastMap(context.packageName)
        val themes = ThemeProvider(
            context,
            GeneralConfigRepository(prefs),
            ThemeTrialManager(context, prefs, RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld), broadcasts)
        )
        val registrar = BroadcastRegistrar(
            context, broadcasts, BillingBroadcastMap(context.packageName),
            CloudIntentKeys(context.packageName), LocalBroadcastManager.getInstance(context)
        )
        // Every tracker call is a no-op, and this test checks no events.
        val analytics = object : AnalyticsTracker {
            override fun logException(throwable: Throwable) {}
            override fun logEvents(vararg event: AnalyticsEvent) {}
            override fun logEventWithException(event: AnalyticsEvent, throwable: Throwable) {}
            override fun setUserDeviceType(userDeviceType: DeviceType) {}
        }
        var pages: List<ThemeItem> = emptyList()
        var shownPalette: Palette? = null
        val presenter = ThemeSettingsPresenter(analytics, AppPreferences(prefs), themes, broadcasts, registrar)
        // Attached before applyTheme so the presenter has a view to push to; what showThemes and
        // showPalette receive is kept for the asserts.
        presenter.attach(object : ThemeView {
            override fun showDefaultTheme() {}
            override fun showThemes(items: List<ThemeItem>, palette: Palette) { pages = items }
            override fun showPalette(palette: Palette) { shownPalette = palette }
        })
        // Starts unset, so the later true can only come from applyTheme.
        assertFalse(AppPreferences(EnumPrefs(context, "ion")).isOnboardingViewed)

        presenter.applyTheme()

        assertTrue(AppPreferences(EnumPrefs(context, "ion")).isOnboardingViewed)
        // applyTheme is expected to show six theme items and to show the provider's current
        // palette.
        assertEquals(6, pages.size)
        assertEquals(themes.theme, shownPalette)
    }
}
