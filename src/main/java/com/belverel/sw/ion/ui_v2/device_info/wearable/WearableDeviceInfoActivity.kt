/*
 * An Android screen that shows one wearable device, chosen by the "device_id" intent extra, with
 * its details, a chart fragment, footer action buttons and an optional ad banner. onCreate
 * inflates the binding, sets up the toolbar, wires each footer button to a presenter call carrying
 * the device id, loads the ad and attaches the chart fragment. The DevicesView overrides then
 * repaint colours from a Palette, fill the detail fields, update the favorite menu icon, or open
 * another activity or dialog. The binding must be inflated before any of these run, the menu item
 * references stay null until the options menu is created, and isLightStatusBar records the status
 * bar mode last applied.
 */
package com.belverel.sw.ion.ui_v2.device_info.wearable

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdRequest
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.binding.AdFooterBinding
import app.devicelist.DeviceDetailsUiModel
import app.devicesettings.RenameDeviceDialogFragment
import app.ext.applyTint
import app.ext.applyToAll
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.getDrawableRes
import app.ext.setLightStatusBar
import app.ext.stringExtra
import app.ext.toggleLightStatusBar
import app.ext.tintCompoundDrawables
import app.format.PercentFormatter
import app.haptics.VibrationHelper
import app.report2.AiFeature
import app.report2.AiFeatureGate
import app.report2.FeatureAvailability
import app.scope.scopeOf
import app.solar.ThemeProvider
import app.solar.model.Palette
import mvp.MvpActivity
import devices.DevicesPresenter
import devices.DevicesView
import ui.limits.LimitDialogFragment
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.ai_analyst.ZalvoNorActivity
import com.belverel.sw.ion.ui_v2.ai_health_check.AIHealthCheckActivity
import com.belverel.sw.ion.ui_v2.config.ConfigurationActivity
import com.belverel.sw.ion.ui_v2.device_info.chart.ChartAndTickerFragment
import com.belverel.sw.ion.ui_v2.log_viewer.BatteryLogViewerActivity
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingActivity

class WearableDeviceInfoActivity : MvpActivity<DevicesView, DevicesPresenter>(), DevicesView {

    /**
     * Puts the id under the "device_id" key, the same key the deviceId delegate reads, so both
     * must change together.
     */
    companion object Launcher {
        fun createIntent(context: Context, deviceId: String): Intent =
            Intent(context, WearableDeviceInfoActivity::class.java)
                .apply {
                    putExtra("device_id", deviceId)
                }
    }

    /**
     * Assigned in onCreate before any other use; the toolbar getter and every view callback read
     * it, and touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: AdFooterBinding

    /**
     * Each dependency is fetched from scopeOf(this) when the activity object is constructed, not
     * in onCreate.
     */
    private val themeRepository: ThemeProvider = scopeOf(this).get()
    private val adManager: AdsInitializer = scopeOf(this).get()
    private val adListener: AdAnalyticsListener = scopeOf(this).get()
    /**
     * Despite the name, this VibrationHelper attaches touch listeners to the footer buttons and
     * gives a light vibration on the favorite action.
     */
    private val analytics: VibrationHelper = scopeOf(this).get()
    /**
     * Decides in setupClickListeners whether the Analyst and HealthCheck cards are shown and what
     * their clicks do.
     */
    private var aiFeatureManager: AiFeatureGate = scopeOf(this).get()
    /**
     * The delegate reads the "device_id" extra of the launching intent when the property is
     * accessed.
     */
    private val deviceId: String by stringExtra("device_id")

    /**
     * Starts as the dark app theme and is overwritten with the palette's alertDialogStyle in
     * showSolarState.
     */
    private var themeResId: Int = R.style.Theme_App_Dark
    /**
     * Starts false; showSolarState flips it only when it actually changes the status bar mode, so
     * a repeated palette of the same kind makes no status bar call.
     */
    private var isLightStatusBar = false
    /**
     * Lazy, so getString runs on first use in showDeviceState rather than at construction, before
     * resources are attached.
     */
    private val placeholderText: String by lazy { getString(R.string.label_placeholder) }

    /**
     * Lazy, so one fragment instance per activity is created and reused by both branches of
     * showChartFragment.
     */
    private val chartFragment: ChartAndTickerFragment by lazy { ChartAndTickerFragment.newInstance(deviceId) }
    private val chartFragmentTag: String = ChartAndTickerFragment::class.java.simpleName

    /**
     * Run after the rename dialog is dismissed and in showEmpty; while null, both do nothing else.
     */
    var refreshCallback: (() -> Unit)? = null

    /**
     * Null until onCreateOptionsMenu runs, so tintMenuIcons and showSelected do nothing before the
     * menu exists.
     */
    private var firstMenuItem: MenuItem? = null
    private var secondMenuItem: MenuItem? = null

    override fun createPresenter(): DevicesPresenter {
        return scopeOf(this).get()
    }

    private fun tintMenuIcons(theme: Palette) {
        firstMenuItem?.icon?.applyTint(theme.foreground)
        secondMenuItem?.icon?.applyTint(theme.foreground)
    }

    private val toolbar: Toolbar
        get() = binding.includedPanel.root

    /**
     * On a fresh start the fragment is always added. On recreation it is replaced by this
     * activity's new instance only when a restored fragment with the tag exists; otherwise nothing
     * is committed.
     */
    private fun showChartFragment(savedInstanceState: Bundle?) {
        when {
            savedInstanceState == null -> supportFragmentManager.beginTransaction()
                .replace(R.id.ad_footer_frame_layout, chartFragment, chartFragmentTag)
                .commit()

            supportFragmentManager.findFragmentByTag(chartFragmentTag) != null -> supportFragmentManager.beginTransaction()
                .replace(R.id.ad_footer_frame_layout, chartFragment, chartFragmentTag)
                .commit()
        }
    }

    /**
     * When ads are allowed, the request gets non-personalized extras according to the consent
     * flag, the analytics listener is attached and the banner fades in; otherwise the banner fades
     * out and is gone.
     */
    private fun loadAds() {
        if (adManager.canShowAds()) {
            val adRequest = AdRequest.Builder().addNonPersonalizedExtras(adManager.isConsentEnabled()).build()
            binding.adView.run {
                // Inside run, a bare adListener would refer to the AdView's own property, so the
                // activity's field is selected explicitly.
                adListener = this@WearableDeviceInfoActivity.adListener
                loadAd(adRequest)
            }
            binding.adView.fadeInAndVisible()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    /**
     * Makes the included toolbar the action bar with an up button, whose presses reach
     * onOptionsItemSelected as android.R.id.home.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
        }
    }

    /**
     * Each listener forwards deviceId to one presenter method; because presenter is nullable, a
     * click does nothing while it is null.
     */
    private fun setupClickListeners() {
        // select the device passed in the intent
        presenter?.selectDevice(deviceId)

        binding.footerPanel.run {
            shareButton.setOnClickListener {
                presenter?.onDeviceDeleted(deviceId)
            }
            favoriteButton.setOnClickListener {
                presenter?.onDeviceRemoved(deviceId)
            }
            restartButton.apply {
                fadeOutAndGone()
            }
            copyButton.setOnClickListener {
                presenter?.onDeviceHidden(deviceId)
            }
            settingsButton.setOnClickListener {
                presenter?.onDeviceUnhidden(deviceId)
            }
            infoButton.setOnClickListener {
                presenter?.onDeviceMuted(deviceId)
            }

            // Three cases: Available sends clicks to the presenter, Hidden removes the card, and
            // any other value shows the card but opens the limit dialog instead.
            when (aiFeatureManager.checkAvailability(AiFeature.Analyst)) {
                FeatureAvailability.Available -> {
                    zalvoNorCard.fadeInAndVisible()
                    zalvoNorAction.apply {
                        setOnClickListener {
                            presenter?.onDeviceAddedToFavorites(deviceId)
                        }
                        fadeInAndVisible()
                    }
                }

                FeatureAvailability.Hidden -> {
                    zalvoNorCard.fadeOutAndGone()
                }

                else -> {
                    zalvoNorCard.fadeInAndVisible()
                    zalvoNorAction.apply {
                        setOnClickListener {
                            showAiLimitDialog(AiFeature.Analyst)
                        }
                        fadeInAndVisible()
                    }
                }
            }

            // Only Hidden is checked here, so every other value, including a limited one, shows
            // the card and sends clicks to the presenter without a limit dialog.
            if (aiFeatureManager.checkAvailability(AiFeature.HealthCheck) == FeatureAvailability.Hidden) {
                aiHealthCheckCard.fadeOutAndGone()
            } else {
                aiHealthCheckCard.fadeInAndVisible()
                aiHealthCheckAction.apply {
                    setOnClickListener {
                        presenter?.onDeviceRemovedFromFavorites(deviceId)
                    }
                    fadeInAndVisible()
                }
            }
            requestUpdateButton.apply {
                fadeOutAndGone()
            }

            // Listeners go on all nine buttons, including restartButton and requestUpdateButton,
            // which were just faded out.
            analytics.attachTouchListener(
                infoButton,
                zalvoNorAction,
                aiHealthCheckAction,
                shareButton,
                favoriteButton,
                requestUpdateButton,
                restartButton,
                copyButton,
                settingsButton
            )
        }
    }

    private fun showAiLimitDialog(aiFeature: AiFeature) {
        LimitDialogFragment.Factory
            .create(aiFeature).show(supportFragmentManager, "AIFeatureLimitDialogFragment")
    }

    override fun showBatteryState(isCharging: Boolean, theme: Palette) {
        // no-op
    }

    /**
     * While charging, the text uses foreground and the icon blue; otherwise both are white.
     */
    override fun showChargingState(isCharging: Boolean, theme: Palette) {
        binding.footerPanel.restartButton.apply {
            val color = if (isCharging) theme.foreground else theme.white
            val iconColor = if (isCharging) theme.blue else theme.white
            setTextColor(color)
            tintCompoundDrawables(iconColor)
        }
    }

    override fun showSolarState(theme: Palette) {
        binding.root.setBackgroundColor(theme.backgroundPrimary)
        binding.footerPanel.apply {
            themeResId = theme.alertDialogStyle
            root.setBackgroundColor(theme.backgroundPrimary)
            detailsCard.setCardBackgroundColor(theme.listItemBackgroundColor)
            arrayOf(
                manufacturerLabel,
                modelLabel,
                manufacturerValue,
                technologyLabel,
                modelValue,
                capacityLabel,
                technologyValue,
                batteryLabel,
                capacityValue,
                batteryValue
            )
                .applyToAll {
                    setTextColor(theme.foreground)
                }

            arrayOf(
                infoButton,
                headerLabel,
                subtitleLabel,
                requestUpdateButton,
                shareButton,
                restartButton,
                copyButton,
                settingsButton,
                favoriteButton
            )
                .applyToAll {
                    // restartButton keeps the text colour set by showChargingState; it still gets
                    // the blue icon tint and background here.
                    if (this != restartButton) {
                        setTextColor(theme.foreground)
                    }
                    tintCompoundDrawables(theme.blue)
                    setBackgroundColor(theme.listItemBackgroundColor)
                }
            arrayOf(
                zalvoNorAction,
                aiHealthCheckAction
            )
                .applyToAll {
                    setBackgroundColor(theme.listItemBackgroundColor)
                }

            arrayOf(
                deviceIconView,
                batteryIconView
            )
                .applyToAll {
                    drawable.applyTint(theme.blue)
                }
        }
        // The when block below sets the navigation icon again, so its resource is the one left
        // showing.
        val navIcon: Int = if (theme.themeSetting.isDark) R.drawable.ic_white_back_arrow else R.drawable.ic_black_back_arrow
        toolbar.setNavigationIcon(navIcon)
        tintMenuIcons(theme)
        toolbar.apply {
            setBackgroundColor(theme.backgroundPrimary)
            setTitleTextColor(theme.foreground)
            setSubtitleTextColor(theme.foreground)
        }
        when {
            // The status bar is changed only on a mode switch: after a light palette
            // isLightStatusBar is true, so a dark palette calls toggleLightStatusBar and resets it
            // to false, while a second dark palette calls nothing.
            theme.themeSetting.isDark -> {
                window.statusBarColor = theme.backgroundPrimary
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white)
                if (isLightStatusBar) {
                    toggleLightStatusBar()
                    isLightStatusBar = false
                }
            }
            else -> {
                window.statusBarColor = theme.backgroundPrimary
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black)
                if (!isLightStatusBar) {
                    setLightStatusBar()
                    isLightStatusBar = true
                }
            }
        }
    }

    /**
     * Each missing field shows the placeholder text; capacity is converted with toInt and
     * formatted through PercentFormatter into the label string.
     */
    override fun showDeviceState(deviceDetails: DeviceDetailsUiModel) {
        binding.footerPanel.apply {
            manufacturerValue.text = deviceDetails.manufacturer ?: placeholderText
            modelValue.text = deviceDetails.model ?: placeholderText
            technologyValue.text = deviceDetails.technology ?: placeholderText
            capacityValue.text = deviceDetails.capacitymAh?.let { getString(R.string.label_number_of_percent, PercentFormatter.format(it.toInt())) }
                ?: placeholderText
        }
    }

    /**
     * The device name becomes the toolbar title, while showTitle fills the subtitle.
     */
    override fun showDeviceName(deviceName: String) {
        toolbar.title = deviceName
    }

    override fun showTitle(title: CharSequence) {
        toolbar.subtitle = title
    }

    /**
     * Selected shows the filled favorite icon tinted white; unselected shows the outline tinted
     * blue.
     */
    override fun showSelected(isSelected: Boolean, theme: Palette) {
        firstMenuItem?.let {
            var drawable: Drawable? = getDrawableRes(
                    if (isSelected)
                        R.drawable.ic_favorite_selected else R.drawable.ic_favorite_borders
            )
            drawable?.applyTint(if (isSelected) theme.white else theme.blue)
            it.icon = drawable
        }
    }

    /**
     * The binding is inflated first because the toolbar, listeners and ad code all read it; the
     * chart fragment comes last and needs savedInstanceState to pick its branch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdFooterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupClickListeners()
        loadAds()
        showChartFragment(savedInstanceState)
    }

    /**
     * The menu items are stored before refreshSelection is asked for, so a showSelected call that
     * follows can update the favorite icon.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.app_toolbar_menu, menu)

        // Store references to menu items for later adjustments
        firstMenuItem = menu.findItem(R.id.action_favorite)
        secondMenuItem = menu.findItem(R.id.action_rename)

        tintMenuIcons(themeRepository.theme)

        presenter?.refreshSelection()

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every branch returns false, including the handled ones.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_favorite -> {
                // Toggles the device through the presenter and gives a light vibration.
                presenter?.toggleDevice(deviceId)
                analytics.vibrateLight()
                false
            }
            R.id.action_rename -> {
                presenter?.onDeviceRenamed(deviceId)
                false
            }
            android.R.id.home -> {
                finish()
                false
            }
            else -> false
        }
    }

    /**
     * The ad is paused only when ads are allowed, and this happens
     * before super.onPause.
     */
    override fun onPause() {
        if (adManager.canShowAds()) {
            binding.adView.pause()
        }
        super.onPause()
    }

    /**
     * If ads were disallowed after onCreate, the banner is hidden here instead of resumed.
     */
    override fun onResume() {
        super.onResume()
        if (adManager.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    /**
     * Each of these navigation callbacks opens another activity for the given device id.
     */
    override fun showAddedDevice(deviceId: String) {
        startActivity(AIHealthCheckActivity.createIntent(this, deviceId))
    }

    /**
     * When the rename dialog is dismissed, the device is selected again and refreshCallback runs
     * so the screen shows the new state.
     */
    override fun showDeviceDetails(deviceId: String, name: String) {
        // show dialog and when dismissed call the presenter and refresh the current activity views.
        RenameDeviceDialogFragment.newInstance(deviceId).apply {
            setDismissCallback {
                presenter?.selectDevice(deviceId)
                refreshCallback?.invoke()
            }
            show(this@WearableDeviceInfoActivity.supportFragmentManager, RenameDeviceDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Shows a long toast with the device message text.
     */
    override fun refreshList() {
        Toast.makeText(this, R.string.device_message_sent, Toast.LENGTH_LONG).show()
    }

    override fun showDeviceNote(deviceId: String, deviceName: String) {
        startActivity(ConfigurationActivity.newIntent(this, deviceId, 1))
    }

    override fun showRemovedDevice(deviceId: String) {
        startActivity(ZalvoNorActivity.createIntent(this, deviceId))
    }

    override fun showEmpty() {
        refreshCallback?.invoke()
    }

    override fun showRenamedDevice(deviceId: String) {
        startActivity(BatteryLogViewerActivity.newIntent(this, deviceId))
    }

    override fun showHiddenDevice(deviceId: String) {
        startActivity(TroubleshootingActivity.createIntent(this, deviceId))
    }
}
