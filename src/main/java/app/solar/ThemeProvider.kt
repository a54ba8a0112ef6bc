/*
 * Chooses the colour palette the app draws with, and maps each theme setting to one colour
 * resource id. The theme getter takes a trial theme from ThemeTrialManager first, or else the
 * saved setting from GeneralConfigRepository. For SYSTEM it reads the device night mode on every
 * access. Each palette is built lazily once per ThemeProvider and then cached. The navy, violet
 * and racing green palettes are copies of the dark one with their backgrounds, dividers, dialog
 * and picker styles swapped, and currentTheme and currentPalette both simply return theme.
 */
package app.solar

import android.content.Context
import android.content.res.Configuration
import app.config2.GeneralConfigRepository
import app.ext.getColorRes
import app.solar.model.Palette
import app.solar.model.SwitchPalette
import app.solar.model.WidgetPalette
import com.belverel.sw.ion.R
import com.belverel.sw.ion.R.color as ColorRes

/**
 * Every colour is read from this context the first time its palette is accessed. This instance
 * does not read it again, so later resource changes leave cached palettes as they were.
 */
class ThemeProvider(
    private val context: Context,
    private val generalConfigRepository: GeneralConfigRepository,
    private val themeTrialManager: ThemeTrialManager
) {
    /**
     * Computed on every read, not cached. A trial theme wins over the stored setting, so the saved
     * choice is ignored while a trial is active. The when is used as a value, so it must cover
     * every ThemeSetting, and a new enum constant will not compile until it gets a branch here.
     * Example: SYSTEM with the device in night mode yields darkTheme; after night mode is turned
     * off, the next read yields lightTheme without rebuilding either palette.
     */
    val theme: Palette
        get() {
            val themeSetting = themeTrialManager.activeTheme ?: resolveThemeSetting()
            return when (themeSetting) {
                ThemeSetting.SYSTEM -> if (isSystemInDarkMode) {
                    darkTheme
                } else {
                    lightTheme
                }
                ThemeSetting.LIGHT -> lightTheme
                ThemeSetting.DARK -> darkTheme
                ThemeSetting.NAVY -> navyTheme
                ThemeSetting.VIOLET -> violetTheme
                ThemeSetting.RACING_GREEN -> racingGreenTheme
            }
        }

    /**
     * Uses the same precedence as theme: the trial theme if one is active, otherwise the setting
     * held by the repository's current config.
     */
    private fun resolveThemeSetting(): ThemeSetting = themeTrialManager.activeTheme ?: generalConfigRepository.current.themeSetting

    /**
     * Returns a colour resource id rather than a resolved colour, with one id per setting. SYSTEM
     * is resolved at call time: it gets the same id as DARK when the device is in night mode and
     * the same id as LIGHT otherwise. The three custom themes each have their own resource.
     */
    fun getThemeResourceId(themeSetting: ThemeSetting): Int {
        return when (themeSetting) {
            ThemeSetting.SYSTEM -> if (isSystemInDarkMode) {
                ColorRes.lightForeground
            } else {
                ColorRes.lightBackgroundPrimary
            }
            ThemeSetting.LIGHT -> ColorRes.lightBackgroundPrimary
            ThemeSetting.DARK -> ColorRes.lightForeground
            ThemeSetting.NAVY -> ColorRes.navyThemeColor
            ThemeSetting.VIOLET -> ColorRes.violetThemeColor
            ThemeSetting.RACING_GREEN -> ColorRes.racingGreenThemeColor
        }
    }

    /**
     * Masks uiMode down to its night bits and compares the result with UI_MODE_NIGHT_YES, so
     * UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both count as light. It reads the context's
     * configuration on each call, so the answer follows whatever configuration that context
     * currently holds.
     */
    val isSystemInDarkMode: Boolean
        get() {
            val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return currentNightMode == Configuration.UI_MODE_NIGHT_YES
        }

    /**
     * Built on first access and cached for the lifetime of this provider. Colour fields are
     * resolved through getColorRes with the context, while the style fields hold style resource
     * ids. foregroundHighlightColor reuses the foregroundDark colour, and the switch track matches
     * the list header background.
     */
    private val lightTheme by lazy {
        // WidgetPalette receives the raw ColorRes ids rather than colours resolved through
        // getColorRes, unlike every other colour field of this Palette.
        Palette(
            themeSetting = ThemeSetting.LIGHT,
            alertDialogStyle = R.style.alertDialogLight,
            warningAlertDialogStyle = R.style.warningAlertDialogLight,
            datePickerStyle = R.style.datePickerLight,
            timePickerStyle = R.style.timePickerLight,
            foreground = getColorRes(context, ColorRes.lightForeground),
            foregroundDark = getColorRes(context, ColorRes.foregroundDark),
            foregroundButtonColor = getColorRes(context, ColorRes.foregroundButton),
            foregroundTopAppBar1 = getColorRes(context, ColorRes.foregroundTopAppBar1),
            foregroundTopAppBar2 = getColorRes(context, ColorRes.foregroundTopAppBar2),
            foregroundButtonTextColor = getColorRes(context, ColorRes.foregroundButtonText),
            foregroundHighlightColor = getColorRes(context, ColorRes.foregroundDark),
            transparent99 = getColorRes(context, ColorRes.transparent99),
            transparent50 = getColorRes(context, ColorRes.transparent50),
            backgroundPrimary = getColorRes(context, ColorRes.lightBackgroundPrimary),
            backgroundPrimaryDark = getColorRes(context, ColorRes.lightBackgroundPrimaryDark),
            backgroundListHeader = getColorRes(context, ColorRes.lightBackgroundListHeader),
            divider = getColorRes(context, ColorRes.lightDivider),
            foregroundDestructive = getColorRes(context, ColorRes.lightForegroundDestructive),
            listItemBackgroundColor = getColorRes(context, ColorRes.lightListItemBackground),
            backgroundFloating = getColorRes(context, ColorRes.lightBackgroundFloating),
            switchPalette = SwitchPalette(
                thumbActive = getColorRes(context, ColorRes.foregroundButton),
                disabled = getColorRes(context, ColorRes.foregroundTopAppBar2),
                track = getColorRes(context, ColorRes.lightBackgroundListHeader),
                thumbInactive = getColorRes(context, ColorRes.foregroundDark)
            ),
            widgetPalette = WidgetPalette(
                background = ColorRes.lightBackgroundPrimaryDark,
                label = ColorRes.lightForeground,
                accent = ColorRes.foregroundButton,
                title = ColorRes.foregroundTopAppBar1,
                button = ColorRes.foregroundButtonText,
                divider = ColorRes.foregroundTopAppBar2
            )
        )
    }

    /**
     * Serves as the base of the navy, violet and racing green palettes, so first reading any of
     * them also builds this one. It shares the accent, top bar, button and transparency colours
     * with the light palette. foregroundDestructive uses the button colour and backgroundFloating
     * uses the button text colour instead of dedicated dark resources.
     */
    private val darkTheme by lazy {
        // The switch track follows darkBackgroundListHeader; the derived themes replace only this
        // track colour in their copies of the switch palette.
        Palette(
            themeSetting = ThemeSetting.DARK,
            alertDialogStyle = R.style.alertDialogDark,
            warningAlertDialogStyle = R.style.warningAlertDialogDark,
            datePickerStyle = R.style.datePickerDark,
            timePickerStyle = R.style.timePickerDark,
            foreground = getColorRes(context, ColorRes.darkForeground),
            foregroundDark = getColorRes(context, ColorRes.foregroundDark),
            foregroundButtonColor = getColorRes(context, ColorRes.foregroundButton),
            foregroundTopAppBar1 = getColorRes(context, ColorRes.foregroundTopAppBar1),
            foregroundTopAppBar2 = getColorRes(context, ColorRes.foregroundTopAppBar2),
            foregroundButtonTextColor = getColorRes(context, ColorRes.foregroundButtonText),
            foregroundHighlightColor = getColorRes(context, ColorRes.foregroundDark),
            transparent99 = getColorRes(context, ColorRes.transparent99),
            transparent50 = getColorRes(context, ColorRes.transparent50),
            backgroundPrimary = getColorRes(context, ColorRes.darkBackgroundPrimary),
            backgroundPrimaryDark = getColorRes(context, ColorRes.darkBackgroundPrimaryDark),
            backgroundListHeader = getColorRes(context, ColorRes.darkBackgroundListHeader),
            divider = getColorRes(context, ColorRes.darkDivider),
            foregroundDestructive = getColorRes(context, ColorRes.foregroundButton),
            listItemBackgroundColor = getColorRes(context, ColorRes.darkListItemBackground),
            backgroundFloating = getColorRes(context, ColorRes.foregroundButtonText),
            switchPalette = SwitchPalette(
                thumbActive = getColorRes(context, ColorRes.foregroundButton),
                disabled = getColorRes(context, ColorRes.foregroundTopAppBar2),
                track = getColorRes(context, ColorRes.darkBackgroundListHeader),
                thumbInactive = getColorRes(context, ColorRes.foregroundDark)
            ),
            widgetPalette = WidgetPalette(
                background = ColorRes.darkBackgroundPrimaryDark,
                label = ColorRes.darkForeground,
                accent = ColorRes.foregroundButton,
                title = ColorRes.foregroundTopAppBar1,
                button = ColorRes.foregroundButtonText,
                divider = ColorRes.foregroundTopAppBar2
            )
        )
    }

    /**
     * A copy of darkTheme, so fields not named here keep darkTheme's values; these include the
     * button, destructive, list item, floating and transparency colours. foreground and
     * foregroundDark are set to the same resources darkTheme already uses. The warning dialog
     * keeps the dark style. Only the background, list header and divider colours, the dialog and
     * picker styles, the switch track and the widget background change.
     */
    private val navyTheme by lazy {
        darkTheme.copy(
            themeSetting = ThemeSetting.NAVY,
            alertDialogStyle = R.style.alertDialogNavy,
            warningAlertDialogStyle = R.style.warningAlertDialogDark,
            datePickerStyle = R.style.datePickerNavy,
            timePickerStyle = R.style.timePickerNavy,
            foreground = getColorRes(context, ColorRes.darkForeground),
            foregroundDark = getColorRes(context, ColorRes.foregroundDark),
            backgroundPrimary = getColorRes(context, ColorRes.navyBackgroundPrimary),
            backgroundPrimaryDark = getColorRes(context, ColorRes.navyBackgroundPrimaryDark),
            backgroundListHeader = getColorRes(context, ColorRes.navyBackgroundListHeader),
            divider = getColorRes(context, ColorRes.navyDivider),
            switchPalette = darkTheme.switchPalette.copy(track = getColorRes(context, ColorRes.navyBackgroundListHeader)),
            widgetPalette = darkTheme.widgetPalette.copy(background = ColorRes.navyBackgroundPrimaryDark)
        )
    }

    /**
     * Derived the same way as navyTheme, except that foreground and foregroundDark are not named
     * here. They therefore come from darkTheme through the copy, so both still resolve to
     * darkForeground and foregroundDark.
     */
    private val violetTheme by lazy {
        darkTheme.copy(
            themeSetting = ThemeSetting.VIOLET,
            alertDialogStyle = R.style.alertDialogViolet,
            warningAlertDialogStyle = R.style.warningAlertDialogDark,
            datePickerStyle = R.style.datePickerViolet,
            timePickerStyle = R.style.timePickerViolet,
            backgroundPrimary = getColorRes(context, ColorRes.violetBackgroundPrimary),
            backgroundPrimaryDark = getColorRes(context, ColorRes.violetBackgroundPrimaryDark),
            backgroundListHeader = getColorRes(context, ColorRes.violetBackgroundListHeader),
            divider = getColorRes(context, ColorRes.violetDivider),
            switchPalette = darkTheme.switchPalette.copy(track = getColorRes(context, ColorRes.violetBackgroundListHeader)),
            widgetPalette = darkTheme.widgetPalette.copy(background = ColorRes.violetBackgroundPrimaryDark)
        )
    }

    /**
     * Derived the same way as navyTheme, using the racing green backgrounds, divider and styles.
     * The switch track takes the racing green list header colour, so it stays matched to
     * backgroundListHeader.
     */
    private val racingGreenTheme by lazy {
        darkTheme.copy(
            themeSetting = ThemeSetting.RACING_GREEN,
            alertDialogStyle = R.style.alertDialogRacingGreen,
            warningAlertDialogStyle = R.style.warningAlertDialogDark,
            datePickerStyle = R.style.datePickerRacingGreen,
            timePickerStyle = R.style.timePickerRacingGreen,
            foreground = getColorRes(context, ColorRes.darkForeground),
            foregroundDark = getColorRes(context, ColorRes.foregroundDark),
            backgroundPrimary = getColorRes(context, ColorRes.racingGreenBackgroundPrimary),
            backgroundPrimaryDark = getColorRes(context, ColorRes.racingGreenBackgroundPrimaryDark),
            backgroundListHeader = getColorRes(context, ColorRes.racingGreenBackgroundListHeader),
            divider = getColorRes(context, ColorRes.racingGreenDivider),
            switchPalette = darkTheme.switchPalette.copy(track = getColorRes(context, ColorRes.racingGreenBackgroundListHeader)),
            widgetPalette = darkTheme.widgetPalette.copy(background = ColorRes.racingGreenBackgroundPrimaryDark)
        )
    }

    // Alternative dark palette; not referenced by [theme].
    private val altDarkTheme by lazy {
        // Differs from darkTheme only in transparent50, the divider and the switch track, which
        // uses the lightForeground colour instead of the list header colour.
        Palette(
            themeSetting = ThemeSetting.DARK,
            alertDialogStyle = R.style.alertDialogDark,
            warningAlertDialogStyle = R.style.warningAlertDialogDark,
            datePickerStyle = R.style.datePickerDark,
            timePickerStyle = R.style.timePickerDark,
            foreground = getColorRes(context, ColorRes.darkForeground),
            foregroundDark = getColorRes(context, ColorRes.foregroundDark),
            foregroundButtonColor = getColorRes(context, ColorRes.foregroundButton),
            foregroundTopAppBar1 = getColorRes(context, ColorRes.foregroundTopAppBar1),
            foregroundTopAppBar2 = getColorRes(context, ColorRes.foregroundTopAppBar2),
            foregroundButtonTextColor = getColorRes(context, ColorRes.foregroundButtonText),
            foregroundHighlightColor = getColorRes(context, ColorRes.foregroundDark),
            transparent99 = getColorRes(context, ColorRes.transparent99),
            transparent50 = getColorRes(context, ColorRes.altDarkTransparent50),
            backgroundPrimary = getColorRes(context, ColorRes.darkBackgroundPrimary),
            backgroundPrimaryDark = getColorRes(context, ColorRes.darkBackgroundPrimaryDark),
            backgroundListHeader = getColorRes(context, ColorRes.darkBackgroundListHeader),
            divider = getColorRes(context, ColorRes.altDarkDivider),
            foregroundDestructive = getColorRes(context, ColorRes.foregroundButton),
            listItemBackgroundColor = getColorRes(context, ColorRes.darkListItemBackground),
            backgroundFloating = getColorRes(context, ColorRes.foregroundButtonText),
            switchPalette = SwitchPalette(
                thumbActive = getColorRes(context, ColorRes.foregroundButton),
                disabled = getColorRes(context, ColorRes.foregroundTopAppBar2),
                track = getColorRes(context, ColorRes.lightForeground),
                thumbInactive = getColorRes(context, ColorRes.foregroundDark)
            ),
            widgetPalette = WidgetPalette(
                background = ColorRes.darkBackgroundPrimaryDark,
                label = ColorRes.darkForeground,
                accent = ColorRes.foregroundButton,
                title = ColorRes.foregroundTopAppBar1,
                button = ColorRes.foregroundButtonText,
                divider = ColorRes.foregroundTopAppBar2
            )
        )
    }

    /**
     * Re-evaluates theme on each read, so it never holds a stale palette; it gives the same result
     * as currentPalette().
     */
    val currentTheme: Palette get() = theme

    /**
     * The function form of the same lookup; each call resolves the trial or stored setting again
     * and, for SYSTEM, the night mode again.
     */
    fun currentPalette(): Palette = theme
}
