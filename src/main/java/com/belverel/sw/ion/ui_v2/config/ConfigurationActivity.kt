/*
 * Hosts two settings tabs for one device, identified by the intent extras from newIntent, in a
 * ViewPager with a tab strip. onCreate restores the saved page, inflates the layout and then sets
 * up the toolbar, the pager, the theme and the banner ad, in that order. Theme colors are applied
 * again on each resume. On destroy it notifies any running monitor service of config changes. An
 * event from the registered receiver finishes the activity.
 */
package com.belverel.sw.ion.ui_v2.config

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.battery5.DeviceNameRegistry
import app.binding.TabbedAdBinding
import app.broadcast.IonEventReceiver
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.getDrawableRes
import app.ext.intExtra
import app.ext.stringExtra
import config.ConfigurationPagerAdapter
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeSetting
import app.solar.model.Palette
import app.ui.toolbar.BaseToolbarActivity
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import org.koin.android.ext.android.get

class ConfigurationActivity : BaseToolbarActivity(), IonEventReceiver.Listener {

    private lateinit var binding: TabbedAdBinding

    private val adManager: IonEventReceiver = get()
    private val themeManager: ThemeProvider = get()
    private val settingsRepository: RemoteConfigManager = get()
    private val adConfig: AdsInitializer = get()
    private val adListener: AdAnalyticsListener = get()

    private var deviceMenuItem: MenuItem? = null
    /**
     * Both values are read from the launching intent under the keys that newIntent writes.
     */
    private val deviceId: String by stringExtra(DEVICE_ID)
    private val showDeviceTab: Int by intExtra(SHOW_DEVICE_TAB)

    /**
     * Looked up again through the alias registry each time it is read.
     */
    private val deviceName: String
        get() = deviceInfoHelper.getAlias(deviceId)

    /**
     * Set only when a saved page exists, and then it takes precedence over showDeviceTab when the
     * pager opens.
     */
    private var pendingPage: Int? = null
    private val deviceInfoHelper: DeviceNameRegistry = get()

    /**
     * List order sets the tab indices: 0 is general configuration and 1 is monitors, so
     * showDeviceTab = 1 opens the monitors tab.
     */
    private val tabs: List<Pair<BaseConfigFragment, String>> by lazy {
        listOf(
            configViewModel to getString(R.string.configuration_title),
            devicesViewModel to getString(R.string.monitors_title)
        )
    }

    /**
     * The alias is captured when the adapter is first built; selectTab updates it later.
     */
    private val pagerAdapter: ConfigurationPagerAdapter by lazy {
        ConfigurationPagerAdapter(
            context = this,
            fragmentManager = supportFragmentManager,
            fragments = tabs,
            deviceName = deviceName
        )
    }

    override fun getToolbar(): Toolbar = binding.includedPanel.root

    /**
     * Each fragment is created once per activity instance, on first use.
     */
    private val configViewModel: GeneralConfigurationFragment by lazy {
        GeneralConfigurationFragment.newInstance(
            deviceId
        )
    }
    private val devicesViewModel: MonitorConfigurationFragment by lazy {
        MonitorConfigurationFragment.newInstance(deviceId)
    }

    companion object {
        private const val DEVICE_ID = "device_id"
        private const val SHOW_DEVICE_TAB = "show_device_tab"

        fun newIntent(
            context: Context,
            deviceId: String,
            showDeviceTab: Int,
        ) = Intent(context, ConfigurationActivity::class.java).apply {
            putExtra(DEVICE_ID, deviceId)
            putExtra(SHOW_DEVICE_TAB, showDeviceTab)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no saved state, pendingPage stays null; a bundle without the key gives page 0.
        savedInstanceState?.let {
            pendingPage = it.getInt("current_page", 0)
        }

        // Undone by unregister in onDestroy.
        adManager.setListener(this)
        // The binding must exist before setupToolbar, because getToolbar reads it.
        binding = TabbedAdBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupPager()
        applyThemeColors()
        loadAds()
    }

    private fun setupPager() {
        binding.viewPager.apply {
            // The dimension is converted to pixels and truncated to an Int.
            pageMargin = resources.getDimension(R.dimen.gap_50).toInt()
            setPageMarginDrawable(android.R.color.transparent)
            adapter = pagerAdapter
            currentItem = pendingPage ?: showDeviceTab
        }
        // Runs after the adapter is set, so tab titles come from the adapter.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    private fun loadAds() {
        if (adConfig.canShowAds()) {
            val request = AdRequest.Builder()
                .addNonPersonalizedExtras(adConfig.isConsentEnabled())
                .build()
            binding.adView.apply {
                setAdListener(this@ConfigurationActivity.adListener)
                loadAd(request)
                fadeInAndVisible()
            }
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        // Stores the page that onCreate reads back as pendingPage.
        outState.putInt("current_page", binding.viewPager.currentItem)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onDestroy() {
        // The safe call skips notification when no service instance is running.
        EM5CombinedMonitorService.getRunningService()?.onMonitorConfigChanged()
        adManager.unregister()
        super.onDestroy()
    }

    private fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            // Any failure to start a viewer, such as no app for the URL, shows a toast that
            // includes the URL.
            Toast.makeText(this, getString(R.string.url_open_error, url), Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun applyThemeColors(
        themeSetting: ThemeSetting,
        backgroundColor: Int,
        foregroundColor: Int
    ) {
        super.applyThemeColors(themeSetting, backgroundColor, foregroundColor)
        setNavigationIconRes(if (themeSetting.isDark) R.drawable.ic_x_top_dark else R.drawable.ic_x_top)
    }

    override fun setupToolbar() {
        super.setupToolbar()
        val title = getString(R.string.settings_title)
        setTitle(title)
        // Shows the device alias under the settings title.
        setToolbarSubtitle(deviceName)
    }

    fun selectTab(name: String) {
        // Setting the tabs up again rebuilds their titles from the adapter after its device name
        // changes.
        pagerAdapter.setDeviceName(name)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * Called from onCreate and from every onResume, so palette changes made elsewhere show when
     * the user returns.
     */
    fun applyThemeColors() {
        val theme = themeManager.theme

        binding.root.setBackgroundColor(theme.backgroundPrimary)
        binding.frameLayout.setBackgroundColor(theme.backgroundPrimaryDark)
        binding.dividerView.setBackgroundColor(theme.foreground)

        // Dark, navy, violet and racing green each get a matching shadow; any other setting falls
        // back to the light shadow.
        binding.dividerView.foreground = when (themeManager.theme.themeSetting) {
            ThemeSetting.DARK -> getDrawableRes(R.drawable.panel_bottom_shadow_dark)
            ThemeSetting.NAVY -> getDrawableRes(R.drawable.panel_bottom_shadow_navy)
            ThemeSetting.VIOLET -> getDrawableRes(R.drawable.panel_bottom_shadow_violet)
            ThemeSetting.RACING_GREEN -> getDrawableRes(R.drawable.panel_bottom_shadow_green)
            else -> getDrawableRes(R.drawable.panel_bottom_shadow_light)
        }

        binding.tabLayout.run {
            tabTextColors = ColorStateList.valueOf(theme.foreground)
            setSelectedTabIndicatorColor(theme.foreground)
        }

        // Passes the palette to the base overload, which also picks the dark or light close icon.
        applyThemeColors(themeManager.theme.themeSetting, theme.backgroundPrimary, theme.foreground)

        // Null until the menu exists and when the info URL is missing, so no tint is applied in
        // those cases.
        deviceMenuItem?.icon?.applyTint(theme.foreground)

        // Only the monitors tab is asked to restyle here.
        devicesViewModel.applyTheme()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Without an info URL the menu is not inflated and deviceMenuItem stays null.
        if (settingsRepository.monitorTypesInfoUrl != null) {
            menuInflater.inflate(R.menu.menu_config, menu)
            deviceMenuItem = menu.findItem(R.id.config_sensor_info)
            deviceMenuItem?.icon?.applyTint(themeSettings.foreground)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // The toolbar home button goes through the same checks as the system back press.
            onBackPressed()
            true
        }

        R.id.config_sensor_info -> {
            // Opens the URL when it is set and returns false rather than true.
            settingsRepository.monitorTypesInfoUrl?.let(::openUrl)
            false
        }

        else -> false
    }

    override fun onBackPressed() {
        // The activity closes only when both checks pass; because of short-circuiting,
        // applyPendingChanges is not called when shouldShowBackButton is false.
        if (configViewModel.shouldShowBackButton && devicesViewModel.applyPendingChanges()) {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        // The ad view is paused only when ads are allowed.
        if (adConfig.canShowAds()) {
            binding.adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        applyThemeColors()
        // When ads become disallowed, the ad view is hidden instead of resumed.
        if (adConfig.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    private val themeSettings: Palette
        get() = themeManager.theme

    override fun onIonEvent() {
        // Any event from the receiver closes the activity, which then runs onDestroy's unregister
        // and service notification.
        finish()
    }
}
