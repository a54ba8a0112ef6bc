/*
 * Drives the theme step of onboarding: it builds a fixed list of six theme items, sends them and
 * the current palette to the attached ThemeView, and logs analytics for viewing, paging and
 * continuing. applyTheme records the view and fills the screen, selectMode only logs, and
 * resetToDefault logs and asks the view to show the default theme. A broadcast receiver repaints
 * the palette when the theme-trial-ended action arrives, and onStart and onStop toggle its
 * registration through the registrar. Every call to the view goes through viewState, so nothing is
 * shown while no view is attached.
 */
package app.settings.theme

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsTracker
import app.analytics.events.OnboardingEvents
import app.broadcast.BroadcastRegistrar
import app.config.AppPreferences
import mvp.BasePresenter
import app.solar.ThemeProvider
import com.belverel.sw.ion.broadcasts.IonBroadcastMap

class ThemeSettingsPresenter(
    private val analytics: AnalyticsTracker,
    private val appPreferences: AppPreferences,
    private val solarRepository: ThemeProvider,
    private val broadcasts: IonBroadcastMap,
    private val broadcastRegistry: BroadcastRegistrar,
) : BasePresenter<ThemeView>() {
    /**
     * Built once in init, this list's order is the order passed to showThemes.
     */
    val themes: List<ThemeItem>

    /**
     * This value is sent with the continue click event.
     */
    private var themeMode: Int = 0

    private val themeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Other actions are ignored. The palette is read again from the provider, so the view
            // gets the theme as it is after the change.
            if (intent.action == broadcasts.themeTrialEndedAction) {
                viewState?.showPalette(solarRepository.theme)
            }
        }
    }

    /**
     * isDaytime is checked when each item is built, so the first argument of every item depends on
     * the theme at construction and doesn't follow later changes.
     */
    init {
        val darkTheme = ThemeItem(
            if (isDaytime()) 2131231320 else 2131231321,
            2131887052,
            2131887046
        )
        val lightTheme = ThemeItem(
            if (isDaytime()) 2131231316 else 2131231317,
            2131887051,
            2131887045
        )
        val funnyTheme = ThemeItem(
            if (isDaytime()) 2131231324 else 2131231325,
            2131887049,
            2131887043
        )
        val pinkTheme = ThemeItem(
            if (isDaytime()) 2131231326 else 2131231327,
            2131887053,
            2131887047
        )
        val gameMakerTheme = ThemeItem(
            if (isDaytime()) 2131231318 else 2131231319,
            2131887048,
            2131887042
        )
        val automaticTheme = ThemeItem(
            if (isDaytime()) 2131231322 else 2131231323,
            2131887050,
            2131887044
        )

        themes = listOf(darkTheme, lightTheme, funnyTheme, pinkTheme, gameMakerTheme, automaticTheme)
    }

    override fun onStart() {
        broadcastRegistry.unregisterReceiver(themeReceiver)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        broadcastRegistry.registerUpdateReceiver(themeReceiver)
    }

    /**
     * Daytime here means the current theme setting is a light one.
     */
    private fun isDaytime() = solarRepository.theme.themeSetting.isLight()

    /**
     * Marks onboarding as viewed and shows the current palette and the themes.
     */
    fun applyTheme() {
        // The event gets true only if onboarding was not yet viewed. It must be logged before the
        // flag is set below, or it would always get false; a first call passes true and later
        // calls pass false.
        analytics.logEvents(OnboardingEvents.viewed(!appPreferences.isOnboardingViewed))
        appPreferences.isOnboardingViewed = true
        viewState?.let { view ->
            view.showPalette(solarRepository.theme)
            view.showThemes(themes, solarRepository.theme)
        }
    }

    /**
     * Logs the continue click for the current mode.
     */
    fun resetToDefault() {
        analytics.logEvents(OnboardingEvents.continueClicked(themeMode))
        viewState?.showDefaultTheme()
    }

    fun selectMode(mode: Int) {
        // Only logs the page view, and the mode isn't stored.
        analytics.logEvents(OnboardingEvents.pageViewed(mode))
    }
}
