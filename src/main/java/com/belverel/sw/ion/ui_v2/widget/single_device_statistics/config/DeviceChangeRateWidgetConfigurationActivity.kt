/*
 * Lets the user set up a ChangeRate home-screen widget, and only shows the setup to users who have
 * bought the AdvancedWidgets feature. onCreate reads the widget id from the launching intent and
 * finishes at once if it is invalid. Otherwise it shows either the configuration fragment or
 * UpgradeDialogFragment, depending on the purchase. The dialog can start billing and set
 * awaitingBillingReturn, so onResume checks the purchase again and then shows the fragment or
 * finishes. finish picks the result from whether the fragment has a selected device, and onDestroy
 * broadcasts the widget's type and id, refreshes the widget and sets RESULT_OK.
 */
package com.belverel.sw.ion.ui_v2.widget.single_device_statistics.config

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
import app.billing.BillingService
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import app.binding.AdIncludeBinding
import app.ext.applyTint
import app.ext.intExtraOrDefault
import app.billing3.Feature
import org.koin.android.ext.android.get
import app.remoteconfig.RemoteConfigManager
import widget.WidgetType
import app.solar.ThemeProvider
import app.solar.ThemeSetting
import app.ui.toolbar.BaseToolbarActivity
import widget.updateWidget

/**
 * Configuration screen for the "Change Rate" widget.
 * Hosts the actual configuration fragment for the widget.
 */
class DeviceChangeRateWidgetConfigurationActivity : BaseToolbarActivity() {
    private val themeManager: ThemeProvider = get()
    private val linkProvider: RemoteConfigManager = get()
    private val featureFlags: BillingService = get()
    private val broadcastMap: IonBroadcastMap = get()

    /**
     * A getter rather than a stored value, so each read picks up the theme that is current at that
     * moment.
     */
    private val themeSettings get() = themeManager.theme

    private val appWidgetManager by lazy { AppWidgetManager.getInstance(this) }
    /**
     * This id is the one that createIntent puts in the intent; onCreate treats
     * INVALID_APPWIDGET_ID as missing and closes the screen.
     */
    private val appWidgetId by intExtraOrDefault(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    /**
     * Despite its name, this is the configuration fragment. It is created once, with appWidgetId,
     * and the same instance is used by showConfigFragment, finish and commitAndCloseFromOutside.
     */
    private val viewModel by lazy { DeviceChangeRateWidgetConfigurationFragment.newInstance(appWidgetId) }

    /**
     * Set only in onCreate on the valid-id path, so getToolbar and applyThemeColors must not run
     * before the layout is inflated.
     */
    private lateinit var binding: AdIncludeBinding

    override fun getToolbar(): Toolbar {
        return binding.includedPanel.root
    }

    override fun applyThemeColors(themeSetting: ThemeSetting, subtitleColor: Int, toolbarTextColor: Int) {
        super.applyThemeColors(themeSetting, subtitleColor, toolbarTextColor)
        // The arrow colour follows the theme: a dark theme gets the white arrow and a light theme
        // the black one, so the arrow stays visible against the toolbar.
        val backArrow = if (themeSetting.isDark) R.drawable.ic_arrow_back_white_24dp else R.drawable.ic_arrow_back_black_24dp
        navigationIconRes = backArrow
    }

    override fun setupToolbar() {
        super.setupToolbar()
        title = getString(R.string.title__widget_settings_activity)
        // The subtitle with the widget id is shown only when the package name ends in ".cc".
        if (isCcVariant()) {
            val subtitle = getString(R.string.subtitle__device_change_rate_widget_config_activity, appWidgetId)
            setToolbarSubtitle(subtitle)
        }
    }

    private fun isCcVariant(): Boolean {
        return packageName.endsWith(".cc")
    }

    /**
     * Set to true by UpgradeDialogFragment just before it opens billing; onResume reads it and
     * clears it only once the purchase is found.
     */
    private var awaitingBillingReturn = false

    private fun showConfigFragment() {
        // The fragment is tagged with its simple class name, and replace swaps out whatever is in
        // ad_frame_layout. A second call from onResume therefore puts the same instance back
        // instead of stacking fragments.
        supportFragmentManager.beginTransaction()
            .replace(R.id.ad_frame_layout, viewModel, viewModel.javaClass.simpleName)
            .commit()
    }

    private fun showUpgradeDialog() {
        val dialog = UpgradeDialogFragment.newInstance()
        dialog.show(supportFragmentManager, UpgradeDialogFragment::class.java.name)
    }

    private fun openUrl(url: String) {
        try {
            // If no app can handle the URL, startActivity throws, and the user sees a toast with
            // the URL instead of a crash.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ex: Exception) {
            Toast.makeText(this, getString(R.string.text__generic__could_not_load_url, url), Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The early return skips inflating the layout, so nothing after this point may rely on
        // binding when the id is invalid.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        binding = AdIncludeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // The purchase decides which UI appears: the configuration fragment if bought, otherwise
        // the upgrade dialog over an empty frame.
        if (featureFlags.isPurchased(Feature.AdvancedWidgets)) {
            showConfigFragment()
        } else {
            showUpgradeDialog()
        }
        // Runs after setupToolbar because it colours binding.root and the toolbar that the binding
        // holds.
        applyThemeColors()
    }

    override fun onDestroy() {
        // Announce the configured widget's type and id
        applicationContext.sendBroadcast(Intent(broadcastMap.widgetAddedAction).apply {
            // Receivers get the enum's ordinal, not its name, so changing the order of WidgetType
            // would change the value they receive.
            putExtra(broadcastMap.widgetTypeKey, WidgetType.ChangeRate.ordinal)
            putExtra(broadcastMap.widgetIdKey, appWidgetId)
        })
        updateWidget(this, appWidgetManager, appWidgetId)
        setResult(Activity.RESULT_OK, Intent())
        super.onDestroy()
    }

    override fun finish() {
        // With a device chosen, the result carries EXTRA_APPWIDGET_ID, which the widget host needs
        // in order to keep the new widget, and a running monitor service is told to refresh it.
        if (viewModel.hasSelectedDevice()) {
            val resultValue = Intent().apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            setResult(Activity.RESULT_OK, resultValue)
            EM5CombinedMonitorService.updateWidgetIfRunning(WidgetType.ChangeRate, appWidgetId)
        } else {
            // With no device chosen, the fragment is told to commit and close, and the host gets
            // RESULT_CANCELED.
            viewModel.commitAndCloseFromOutside()
            setResult(Activity.RESULT_CANCELED, Intent())
        }
        super.finish()
    }

    fun applyThemeColors() {
        val themeSettings = themeManager.theme
        binding.root.setBackgroundColor(themeSettings.backgroundPrimary)
        val baseColor = themeSettings.backgroundPrimary
        val textColor = themeSettings.foreground
        // Passes the primary background and foreground colours in as the subtitle and toolbar text
        // colours of the three-argument override.
        applyThemeColors(themeManager.theme.themeSetting, baseColor, textColor)
        // linkMenuItem stays null until onCreateOptionsMenu has run with a setup URL, and the safe
        // calls then skip the tint.
        linkMenuItem?.icon?.applyTint(themeSettings.foreground)
    }

    override fun onResume() {
        super.onResume()
        if (awaitingBillingReturn) {
            if (featureFlags.isPurchased(Feature.AdvancedWidgets)) {
                awaitingBillingReturn = false
                showConfigFragment()
            } else {
                // Coming back from billing without a purchase closes the screen; through finish,
                // this gives RESULT_CANCELED unless a device is already selected.
                finish()
            }
        }
    }

    fun setAwaitingBillingReturn(awaiting: Boolean) {
        awaitingBillingReturn = awaiting
    }

    private var linkMenuItem: MenuItem? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The link menu is inflated only when remote config supplies a setup URL, so without a URL
        // there is no link item to select.
        linkProvider.widgetSetupUrl?.let {
            menuInflater.inflate(R.menu.menu_widget_settings, menu)
            linkMenuItem = menu.findItem(R.id.menu_item__link)
            linkMenuItem?.icon?.applyTint(themeSettings.foreground)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_item__link -> {
                linkProvider.widgetSetupUrl?.let { openUrl(it) }
                false
            }

            // The toolbar's up arrow goes through finish, so it sets the same result as other
            // exits.
            android.R.id.home -> {
                finish()
                true
            }

            else -> false
        }
    }

    companion object {
        /**
         * Builds the launch intent that carries the widget id, which appWidgetId reads back when
         * the activity starts.
         */
        fun createIntent(context: Context, appWidgetId: Int): Intent {
            val intent = Intent(context, DeviceChangeRateWidgetConfigurationActivity::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            return intent
        }
    }
}
