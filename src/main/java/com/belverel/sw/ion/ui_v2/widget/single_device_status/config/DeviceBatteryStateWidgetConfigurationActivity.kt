/*
 * Configuration screen for one battery-state widget, opened with the widget id as an intent extra.
 * onCreate leaves at once when the id is missing; otherwise it inflates the layout, then sets up
 * the toolbar, hosts the settings fragment and applies the theme, in that order, because the
 * toolbar and theme code read the binding. The overridden finish() asks the fragment whether a
 * device was chosen and reports OK or CANCELED to the widget host. onDestroy then broadcasts that
 * a widget was added and redraws it through WidgetUpdater.
 */
package com.belverel.sw.ion.ui_v2.widget.single_device_status.config

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.ui.toolbar.BaseToolbarActivity
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import app.binding.AdIncludeBinding
import app.ext.applyTint
import app.ext.intExtraOrDefault
import org.koin.android.ext.android.get
import app.solar.model.Palette
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeSetting
import app.widget.WidgetUpdater
import widget.WidgetType

class DeviceBatteryStateWidgetConfigurationActivity : BaseToolbarActivity() {

    private val themeManager: ThemeProvider = get()
    private val linkProvider: RemoteConfigManager = get()
    private val broadcastMap: IonBroadcastMap = get()

    /**
     * Resolved on first use, which is in onDestroy, after the Activity has its context.
     */
    private val appWidgetManager: AppWidgetManager by lazy { AppWidgetManager.getInstance(this) }
    /**
     * The key matches the value of AppWidgetManager.EXTRA_APPWIDGET_ID, which createIntent uses; a
     * missing extra yields INVALID_APPWIDGET_ID.
     */
    private val appWidgetId: Int by intExtraOrDefault("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID)

    private val themeConfig: Palette
        get() = themeManager.theme

    /**
     * A fragment despite the name, built lazily for this widget id, and the same instance is shown
     * by showFragment and queried by finish().
     */
    private val viewModel: DeviceBatteryStateWidgetConfigurationFragment by lazy {
        DeviceBatteryStateWidgetConfigurationFragment.create(appWidgetId)
    }

    /**
     * Assigned in onCreate; getToolbar and applyTheme read it, so they must run only after
     * inflation.
     */
    private lateinit var binding: AdIncludeBinding
    /**
     * Stays null when no help URL is configured, so applyTheme then has no icon to tint.
     */
    private var menuItem: MenuItem? = null

    override fun getToolbar(): Toolbar
        = binding.includedPanel.root

    private val isCcPackage: Boolean
        get() = packageName.endsWith(".cc")

    /**
     * Picks the back-arrow drawable that contrasts with the dark or light theme.
     */
    override fun applyThemeColors(themeSetting: ThemeSetting, backgroundColor: Int, foregroundColor: Int) {
        super.applyThemeColors(themeSetting, backgroundColor, foregroundColor)
        setNavigationIconRes(
            iconRes = if (themeSetting.isDark) {
                R.drawable.vc_arrow_left_dark
            } else {
                R.drawable.vc_arrow_left_light
            }
        )
    }

    override fun setupToolbar() {
        super.setupToolbar()
        setTitle(getString(R.string.widget_battery_state_config_title))
        // Only builds whose package name ends in ".cc" show the id, e.g. widget 42 is formatted
        // into the subtitle string.
        if (isCcPackage)
            setToolbarSubtitle(getString(R.string.widget_config_toolbar_subtitle, appWidgetId))
    }

    private fun showFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.ad_frame_layout, viewModel, viewModel.javaClass.simpleName)
            .commit()
    }

    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (ex: Exception) {
            Toast.makeText(this, getString(R.string.browser_not_found, url), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * If the menu is not yet created, menuItem is null and onCreateOptionsMenu tints the icon
     * itself.
     */
    fun applyTheme() {
        val colorPallet = themeManager.theme
        binding.root.setBackgroundColor(colorPallet.backgroundPrimary)
        applyThemeColors(
            themeSetting = themeManager.theme.themeSetting,
            backgroundColor = colorPallet.backgroundPrimary,
            foregroundColor = colorPallet.foreground
        )
        menuItem?.apply {
            icon?.applyTint(colour = colorPallet.foreground)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() is overridden below, so this early exit still reports a result to the host.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        binding = AdIncludeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        showFragment()
        applyTheme()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Show help menu item (if a url is set)
        linkProvider.widgetSetupUrl?.also {
            menuInflater.inflate(R.menu.help_menu, menu)
            menuItem = menu.findItem(R.id.info)
            menuItem?.icon?.applyTint(colour = themeConfig.foreground)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            // Returns false even after the link is opened.
            R.id.info -> {
                linkProvider.widgetSetupUrl
                    ?.also {
                        openUrl(it)
                    }

                false
            }

            else -> false
        }
    }

    /**
     * The widget host keeps a newly placed widget only on RESULT_OK carrying its id; on cancel the
     * fragment's stored state is cleared first.
     */
    override fun finish() {
        if (viewModel.hasDevice()) {
            val resultValue = Intent().also {
                it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            setResult(Activity.RESULT_OK, resultValue)

            EM5CombinedMonitorService.updateWidgetIfRunning(
                widgetType = WidgetType.BatteryState,
                linFillInt = appWidgetId,
            )
        } else {
            viewModel.clearWidgetState()
            setResult(Activity.RESULT_CANCELED, Intent())
        }

        super.finish()
    }

    /**
     * Runs whenever the Activity is destroyed, whichever result finish() reported, so the
     * broadcast carries the type ordinal and id either way.
     */
    override fun onDestroy() {
        val widgetAddedBroadcast = Intent(broadcastMap.widgetAddedAction)
        widgetAddedBroadcast.putExtra(broadcastMap.widgetTypeKey, WidgetType.BatteryState.ordinal)
        widgetAddedBroadcast.putExtra(broadcastMap.widgetIdKey, appWidgetId)
        applicationContext.sendBroadcast(widgetAddedBroadcast)

        WidgetUpdater.updateAppWidget(
            context = this,
            appWidgetManager = appWidgetManager,
            widgetId = appWidgetId,
        )

        super.onDestroy()
    }

    companion object {
        /**
         * Puts the id under the same key that onCreate reads.
         */
        fun createIntent(context: Context, appWidgetId: Int): Intent {
            return Intent(context, DeviceBatteryStateWidgetConfigurationActivity::class.java).apply {
                this.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
        }
    }
}
