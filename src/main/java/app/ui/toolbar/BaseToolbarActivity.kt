/*
 * Toolbar helpers that all go through getToolbar, which may return null; a null toolbar makes each
 * helper skip the toolbar. setupToolbar makes the toolbar the action bar and shows the up arrow.
 * applyThemeColors also recolours the status bar.
 */
package app.ui.toolbar

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowCompat
import app.solar.ThemeSetting

/**
 * An activity with a toolbar that the subclass names, themed by applyThemeColors.
 */
abstract class BaseToolbarActivity : AppCompatActivity() {

    /**
     * Kept so the icon id can be read back, because the toolbar itself is only ever written to.
     */
    @DrawableRes
    private var navigationIcon = 0

    var navigationIconRes: Int
        get() = navigationIcon
        /**
         * The JvmName stops the generated setter from clashing with setNavigationIconRes, which
         * has the same JVM signature.
         */
        @JvmName("assignNavigationIconRes")
        set(value) = setNavigationIconRes(value)

    abstract fun getToolbar(): Toolbar?

    open fun setupToolbar() {
        setSupportActionBar(getToolbar())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The id is stored even when there is no toolbar yet.
     */
    fun setNavigationIconRes(@DrawableRes iconRes: Int) {
        navigationIcon = iconRes
        getToolbar()?.setNavigationIcon(iconRes)
    }

    fun setToolbarSubtitle(subtitle: CharSequence?) {
        getToolbar()?.subtitle = subtitle
    }

    /**
     * Colours the toolbar and the status bar; a light theme gets dark status bar icons.
     */
    open fun applyThemeColors(
        theme: ThemeSetting,
        @ColorInt paletteBackground: Int,
        @ColorInt paletteForeground: Int
    ) {
        getToolbar()?.apply {
            setBackgroundColor(paletteBackground)
            setTitleTextColor(paletteForeground)
            setSubtitleTextColor(paletteForeground)
        }
        window.statusBarColor = paletteBackground
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = !theme.isDark
    }
}
