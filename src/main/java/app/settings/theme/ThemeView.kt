/*
 * Lists what the theme settings presenter asks its screen to display.
 */
package app.settings.theme

import mvp.BaseView
import app.solar.model.Palette

interface ThemeView : BaseView {
    fun showDefaultTheme()
    fun showThemes(items: List<ThemeItem>, palette: Palette)
    fun showPalette(palette: Palette)
}
