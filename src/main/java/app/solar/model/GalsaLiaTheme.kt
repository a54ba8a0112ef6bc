/*
 * Builds the Material 3 color schemes for each theme choice and applies the one a ThemeSetting
 * selects. One dark scheme is the base. The navy, violet and racing-green schemes copy it and swap
 * only the container, background and surface shades, while the light scheme is defined on its own.
 * GalsaLiaTheme maps the setting to a scheme, paints the system bars with that scheme's background
 * through Accompanist's system UI controller, and then wraps the content in MaterialTheme.
 */
package app.solar.model

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.solar.ThemeSetting
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Base dark scheme with near-black containers and white "on" colors. The tinted themes inherit
 * every role they do not override from here, including the blue primary, red error and blue-grey
 * outline.
 */
private val darkColors =
    darkColorScheme(
        primary = ThemeColors.blue,
        onPrimary = ThemeColors.white,

        primaryContainer = ThemeColors.darkContainer,
        onPrimaryContainer = ThemeColors.white,

        inversePrimary = ThemeColors.darkBlue,

        secondary = ThemeColors.grey,
        onSecondary = Color.Black,

        secondaryContainer = ThemeColors.darkContainer,
        onSecondaryContainer = ThemeColors.white,

        tertiary = ThemeColors.blue,
        onTertiary = ThemeColors.white,

        tertiaryContainer = ThemeColors.darkContainer,
        onTertiaryContainer = ThemeColors.white,

        background = ThemeColors.darkBackground,
        onBackground = ThemeColors.white,

        surface = ThemeColors.darkSurface,
        onSurface = ThemeColors.white,

        surfaceVariant = ThemeColors.darkSurfaceVariant,
        onSurfaceVariant = ThemeColors.white,

        inverseSurface = ThemeColors.white,
        inverseOnSurface = ThemeColors.black,

        error = ThemeColors.red,
        onError = ThemeColors.white,

        errorContainer = ThemeColors.darkContainer,
        onErrorContainer = ThemeColors.white,

        outline = ThemeColors.blueGrey
    )

private val alertDialogColors =
    darkColors.copy(
        primaryContainer = ThemeColors.black,
        secondaryContainer = ThemeColors.black,
        tertiaryContainer = ThemeColors.black,
        background = ThemeColors.black,
        surface = ThemeColors.black,
        surfaceVariant = ThemeColors.darkBackground,
        errorContainer = ThemeColors.black
    )

/**
 * Only the container, background, surface and surfaceVariant roles change. Text colors stay white
 * from darkColors, so the new shades must stay dark enough for white text.
 */
private val navyColors =
    darkColors.copy(
        primaryContainer = ThemeColors.navyContainer,
        secondaryContainer = ThemeColors.navyContainer,
        tertiaryContainer = ThemeColors.navyContainer,
        background = ThemeColors.navyBackground,
        surface = ThemeColors.navySurface,
        surfaceVariant = ThemeColors.navySurfaceVariant,
        errorContainer = ThemeColors.navyContainer
    )

/**
 * Same overrides as the navy scheme, using the violet shades from ThemeColors.
 */
private val violetColors =
    darkColors.copy(
        primaryContainer = ThemeColors.violetContainer,
        secondaryContainer = ThemeColors.violetContainer,
        tertiaryContainer = ThemeColors.violetContainer,
        background = ThemeColors.violetBackground,
        surface = ThemeColors.violetSurface,
        surfaceVariant = ThemeColors.violetSurfaceVariant,
        errorContainer = ThemeColors.violetContainer
    )

/**
 * Same overrides again, using the racing-green shades.
 */
private val racingGreenColors =
    darkColors.copy(
        primaryContainer = ThemeColors.racingGreenContainer,
        secondaryContainer = ThemeColors.racingGreenContainer,
        tertiaryContainer = ThemeColors.racingGreenContainer,
        background = ThemeColors.racingGreenBackground,
        surface = ThemeColors.racingGreenSurface,
        surfaceVariant = ThemeColors.racingGreenSurfaceVariant,
        errorContainer = ThemeColors.racingGreenContainer
    )

/**
 * Stands apart from darkColors and mirrors it with black "on" colors. Unlike the dark scheme,
 * onTertiary is the light container shade and tertiaryContainer is the background shade.
 */
private val lightColors =
    lightColorScheme(
        primary = ThemeColors.blue,
        onPrimary = ThemeColors.white,

        primaryContainer = ThemeColors.lightContainer,
        onPrimaryContainer = ThemeColors.black,

        inversePrimary = ThemeColors.darkBlue,

        secondary = ThemeColors.grey,
        onSecondary = Color.Black,

        secondaryContainer = ThemeColors.lightContainer,
        onSecondaryContainer = ThemeColors.black,

        tertiary = ThemeColors.blue,
        onTertiary = ThemeColors.lightContainer,

        tertiaryContainer = ThemeColors.lightBackground,
        onTertiaryContainer = ThemeColors.black,

        background = ThemeColors.lightBackground,
        onBackground = ThemeColors.black,

        surface = ThemeColors.lightSurface,
        onSurface = ThemeColors.black,

        surfaceVariant = ThemeColors.lightSurfaceVariant,
        onSurfaceVariant = ThemeColors.black,

        inverseSurface = ThemeColors.black,
        inverseOnSurface = ThemeColors.white,

        error = ThemeColors.red,
        onError = ThemeColors.white,

        errorContainer = ThemeColors.lightContainer,
        onErrorContainer = ThemeColors.black,

        outline = ThemeColors.blueGrey
    )

/**
 * The setting defaults to SYSTEM, so callers that pass nothing follow the device's dark-mode flag.
 */
@Composable
fun GalsaLiaTheme(
    themeSetting: ThemeSetting = ThemeSetting.SYSTEM,
    content: @Composable () -> Unit,
) {

    // The when covers every ThemeSetting entry without an else branch, so adding an enum value
    // stops this from compiling until a scheme is chosen for it.
    val colorScheme = when (themeSetting) {
        ThemeSetting.SYSTEM -> {
            // isSystemInDarkTheme is read during composition, so toggling device dark mode
            // recomposes and switches between the dark and light schemes. The tinted schemes are
            // only reached through explicit settings.
            if (isSystemInDarkTheme()) {
                darkColors
            } else
                lightColors
        }
        ThemeSetting.DARK -> darkColors
        ThemeSetting.LIGHT -> lightColors
        ThemeSetting.NAVY -> navyColors
        ThemeSetting.VIOLET -> violetColors
        ThemeSetting.RACING_GREEN -> racingGreenColors

    }

    // This runs on every recomposition, so the status and navigation bars track the chosen
    // scheme's background. For NAVY, for example, that is navyBackground.
    rememberSystemUiController().apply {
        setSystemBarsColor(
            color = colorScheme.background
        )
    }

    // Content below reads these colors through MaterialTheme.colorScheme, so screens pick up theme
    // changes without naming a specific scheme.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
