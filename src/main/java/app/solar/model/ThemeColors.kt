/*
 * Defines the app's fixed colors as opaque Compose Color constants written as 0xAARRGGBB with full
 * alpha. The light and dark palettes and each tinted palette come as four shades, surface,
 * container, background and surfaceVariant, that GalsaLiaTheme feeds into the matching
 * color-scheme roles. The shared accents are used by both the schemes and Palette's ARGB defaults.
 */
package app.solar.model

import androidx.compose.ui.graphics.Color

object ThemeColors {

    // light theme palette

    val lightSurface = Color(0xFFFFFFFF)
    /**
     * In every four-shade palette the values step down in brightness in this order. In the light
     * palette, for example, they run from FFFFFF to E0DEDE, which keeps the layered surfaces
     * distinguishable.
     */
    val lightContainer = Color(0xFFF5F6F4)
    val lightBackground = Color(0xFFEDEBEB)
    val lightSurfaceVariant = Color(0xFFE0DEDE)

    // dark theme palette

    val darkSurface = Color(0xFF181A1F)
    val darkContainer = Color(0xFF141414)
    val darkBackground = Color(0xFF0F0F0F)
    val darkSurfaceVariant = Color(0xFF080808)

    // navy theme palette

    val navySurface = Color(0xFF13193D)
    val navyContainer = Color(0xFF0D122D)
    val navyBackground = Color(0xFF0A0E24)
    val navySurfaceVariant = Color(0xFF080B1C)

    // violet theme palette

    val violetSurface = Color(0xFF26123D)
    val violetContainer = Color(0xFF1D0D2E)
    val violetBackground = Color(0xFF160A24)
    val violetSurfaceVariant = Color(0xFF11081C)

    // racing green theme palette

    val racingGreenSurface = Color(0xFF004033)
    val racingGreenContainer = Color(0xFF003325)
    val racingGreenBackground = Color(0xFF00291E)
    val racingGreenSurfaceVariant = Color(0xFF001F17)

    val royalBlue = Color(0xFF061A8A)
    /**
     * Holds the same ARGB value as navyBackground. The two are separate constants, so editing one
     * leaves the other unchanged.
     */
    val midnight = Color(0xFF0A0E24)
    val deepNavy = Color(0xFF070A1A)

    // shared

    val black = Color(0xFF000000)
    val white = Color(0xFFFFFFFF)
    val red = Color(0xFFDA3A3F)
    val darkOrange = Color(0xFFC85000)
    val orange = Color(0xFFEC7600)
    val amber = Color(0xFFF3B907)
    val yellow = Color(0xFFDAC73A)
    val darkGreen = Color(0xFF019E06)
    val green = Color(0xFF23BA28)
    /**
     * Used as primary and tertiary in both schemes and as Palette's default blue and chartEnergy,
     * so a change here recolors all of them.
     */
    val blue = Color(0xFF15A5DD)
    val darkBlue = Color(0xFF0071C8)
    val magenta = Color(0xFFBE1892)
    val darkGrey = Color(0xFF5D6466)
    val grey = Color(0xFF697274)
    val blueGrey = Color(0xFF71858C)
    val midGrey = Color(0xFF898989)
    val offWhite = Color(0xFFF5F5F5)
    val lightGrey = Color(0xFFE7E7E7)
    val paleGrey = Color(0xFFF3F3F3)
}
