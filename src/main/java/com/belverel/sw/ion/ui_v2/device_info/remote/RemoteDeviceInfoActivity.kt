/*
 * Shows one remote device, picked by the "device_id" intent extra, in an MVP screen. The presenter
 * pushes data and a Palette through the view methods, and the activity paints the toolbar, details
 * card, action cards and status bar from them. Taps on cards and menu items go to the presenter
 * with the device id, and the presenter answers through view callbacks that open other screens, a
 * rename dialog or a toast. A footer banner ad is loaded, paused and resumed only while the ads
 * initializer allows it, and a chart fragment fills the frame layout. The presenter comes from
 * Koin, and bindDevice runs both during onCreate and on every onResume.
 */
package com.belverel.sw.ion.ui_v2.device_info.remote

import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.report2.AiFeature
import app.report2.AiFeatureGate
import app.report2.FeatureAvailability
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.solar.model.Palette
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.ai_analyst.ZalvoNorActivity
import com.belverel.sw.ion.ui_v2.ai_health_check.AIHealthCheckActivity
import com.belverel.sw.ion.ui_v2.config.ConfigurationActivity
import com.belverel.sw.ion.ui_v2.device_info.chart.ChartAndTickerFragment
import com.belverel.sw.ion.ui_v2.log_viewer.BatteryLogViewerActivity
import app.binding.AdFooterBinding
import app.devices.remote.RemoteDeviceInfoPresenter
import app.devices.remote.RemoteDeviceInfoView
import app.devicelist.DeviceDetailsUiModel
import device.DeviceType
import app.devicesettings.RenameDeviceDialogFragment
import app.ext.applyTint
import app.ext.clearLightStatusBar
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.forEachItem
import app.ext.getDrawableRes
import app.ext.setLightStatusBar
import app.ext.stringExtra
import app.ext.tintCompoundDrawables
import app.format.PercentFormatter
import app.haptics.VibrationHelper
import ui.limits.LimitDialogFragment
import mvp.MvpActivity
import org.koin.android.ext.android.get
import app.solar.ThemeProvider

@Suppress("PrivatePropertyName", "LongMethod")
class RemoteDeviceInfoActivity : MvpActivity<RemoteDeviceInfoView, RemoteDeviceInfoPresenter>(),
    RemoteDeviceInfoView {

    /**
     * Starts as the default dialog style and is replaced by the palette's alertDialogStyle each
     * time showDevice runs.
     */
    private var themeColor = R.style.AlertDialogStyle
    private lateinit var binding: AdFooterBinding

    /**
     * Resolved from Koin by get() in property initializers, so these exist before onCreate and can
     * be used by any lifecycle method.
     */
    private val paletteManager: ThemeProvider = get()
    private val adsConfig: AdsInitializer = get()
    private val adListener: AdAnalyticsListener = get()
    private val viewHelper: VibrationHelper = get()
    /**
     * Queried once per card setup, in setupCardActions, for the Analyst and HealthCheck features.
     */
    private var aiFeatureGate: AiFeatureGate = get()

    /**
     * Read from the launching intent through stringExtra; createIntent writes the same "device_id"
     * key, so the two strings must match.
     */
    private val deviceId by stringExtra("device_id")

    /**
     * A getter rather than a stored view, so it can only be read after onCreate has assigned
     * binding.
     */
    private val toolbar: Toolbar
        get() = binding.includedPanel.root

    /**
     * Records whether setLightStatusBar is in effect, so showDevice calls setLightStatusBar or
     * clearLightStatusBar only when the theme actually switches.
     */
    private var lightStatusBar = false
    /**
     * Both menu items stay null until onCreateOptionsMenu runs; every use goes through ?., so tint
     * and favorite updates before then do nothing.
     */
    private var actionMenuItem: MenuItem? = null
    private var secondActionMenuItem: MenuItem? = null
    /**
     * Invoked after the rename dialog is dismissed and from hideProgress; other classes can read
     * it, but only this class can assign it.
     */
    var onCompleteCallback: (() -> Unit)? = null
        private set

    /**
     * binding must be inflated and set before setupActionBar, because the toolbar getter reads it;
     * setupCardActions then binds the presenter before the ad and chart are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdFooterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupActionBar()
        setupCardActions()
        setupAds()
        addChartFragment(savedInstanceState)
    }

    /**
     * Caches the two items and tints them with the current theme, then asks the presenter for the
     * favorite state, so that setFavoriteState finds actionMenuItem already set.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_remote_device, menu)
        actionMenuItem = menu.findItem(R.id.menu_device_favorite)
        secondActionMenuItem = menu.findItem(R.id.menu_device_rename)
        applyMenuIconTint(paletteManager.theme)
        presenter?.refreshFavoriteState()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only home consumes the event and finishes; rename and favorite forward the device id to the
     * presenter and still fall through to return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.menu_device_rename -> {
                presenter?.onRenamePressed(deviceId)
            }
            R.id.menu_device_favorite -> {
                presenter?.onFavoriteToggled(deviceId)
            }
        }
        return false
    }

    override fun onPause() {
        // The ad is paused only when ads are allowed, and this happens
        // before super.onPause.
        if (adsConfig.canShowAds()) {
            binding.adView.pause()
        }
        super.onPause()
    }

    /**
     * Rebinding on every resume refreshes the device after returning from the screens this
     * activity opens; when ads are not allowed the ad view is faded out instead of resumed.
     */
    override fun onResume() {
        super.onResume()
        presenter?.bindDevice(deviceId)
        if (adsConfig.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    private fun applyMenuIconTint(palette: Palette) {
        actionMenuItem?.icon?.applyTint(palette.foreground)
        secondActionMenuItem?.icon?.applyTint(palette.foreground)
    }

    /**
     * On first creation the chart fragment is placed under its tag. After recreation, such as a
     * rotation, the restored fragment is found by tag and replaced with a fresh
     * newInstance(deviceId); if none was restored, nothing is added.
     */
    private fun addChartFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.ad_footer_frame_layout, chartFragment, chartFragmentTag)
                .commit()
        } else {
            supportFragmentManager.findFragmentByTag(chartFragmentTag)?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.ad_footer_frame_layout, chartFragment, chartFragmentTag)
                    .commit()
            }
        }

    }

    /**
     * The request carries non-personalized extras according to the consent flag; the analytics
     * listener is attached before loadAd so it receives the load events.
     */
    private fun setupAds() {
        if (adsConfig.canShowAds()) {
            val adRequestBuilder = AdRequest.Builder()
            val adRequest = adRequestBuilder.addNonPersonalizedExtras(adsConfig.isConsentEnabled())
                .build()
            binding.adView.adListener = adListener
            binding.adView.loadAd(adRequest)
            binding.adView.fadeInAndVisible()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    private fun setupActionBar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
        }
    }

    /**
     * Launch, restart and troubleshooting are hidden, while share, copy and info get click
     * handlers. For Analyst, Available shows a working card, Hidden removes it, and any other
     * availability shows the card but routes taps to the limit dialog. For HealthCheck only Hidden
     * removes the card; any other value leaves it clickable. The listed buttons are then
     * registered with viewHelper's touch listener.
     */
    private fun setupCardActions() {
        presenter?.bindDevice(deviceId)
        binding.footerPanel.apply {
            launchAppCard.fadeOutAndGone()
            shareButton.setOnClickListener(::onClickPrimaryAction)
            restartButton.fadeOutAndGone()
            restartCard.fadeOutAndGone()
            copyButton.setOnClickListener(::onClickSecondaryAction)
            troubleshootingButton.fadeOutAndGone()
            troubleshootingCard.fadeOutAndGone()
            infoButton.setOnClickListener(::onClickTertiaryAction)
            val zalvoNorAvailability = aiFeatureGate.checkAvailability(AiFeature.Analyst)
            if (zalvoNorAvailability == FeatureAvailability.Available) {
                zalvoNorCard.fadeInAndVisible()
                zalvoNorAction.setOnClickListener(::onAnalystCardClicked)
                zalvoNorAction.fadeInAndVisible()
            } else if (zalvoNorAvailability == FeatureAvailability.Hidden) {
                zalvoNorCard.fadeOutAndGone()
            } else {
                zalvoNorCard.fadeInAndVisible()
                zalvoNorAction.setOnClickListener(::onAnalystLockedClicked)
                zalvoNorAction.fadeInAndVisible()
            }
            val aiHealthAvailability = aiFeatureGate.checkAvailability(AiFeature.HealthCheck)
            if (aiHealthAvailability == FeatureAvailability.Hidden) {
                aiHealthCheckCard.fadeOutAndGone()
            } else {
                aiHealthCheckCard.fadeInAndVisible()
                aiHealthCheckAction.setOnClickListener(::onHealthCheckClicked)
                aiHealthCheckAction.fadeInAndVisible()
            }
            requestUpdateButton.setOnClickListener(::onRequestUpdateClicked)
            requestUpdateCard.fadeInAndVisible()
            viewHelper.attachTouchListener(
                infoButton,
                zalvoNorAction,
                aiHealthCheckAction,
                shareButton,
                favoriteButton,
                requestUpdateButton,
                restartButton,
                copyButton
            )
        }
    }

    /**
     * Each click handler ignores its view and forwards deviceId to one presenter method; for
     * example, the share button calls onForgetDevice and the copy button calls
     * onDeviceNameChanged.
     */
    private fun onClickPrimaryAction(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.onForgetDevice(deviceId)
    }

    private fun onClickSecondaryAction(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.onDeviceNameChanged(deviceId)
    }

    private fun onClickTertiaryAction(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.onDeviceRenamed(deviceId)
    }

    private fun onAnalystCardClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.onDeviceSelected(deviceId)
    }

    /**
     * Used only when the Analyst gate returns neither Available nor Hidden, so the user sees the
     * limit dialog instead of the analyst screen.
     */
    private fun onAnalystLockedClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        showFeatureLimitDialog(AiFeature.Analyst)
    }

    private fun onHealthCheckClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.onDeviceDeselected(deviceId)
    }

    private fun onRequestUpdateClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.onRequestStateUpdate(deviceId)
    }

    private fun showFeatureLimitDialog(feature: AiFeature) {
        LimitDialogFragment.Factory.create(feature).show(supportFragmentManager, "AIFeatureLimitDialogFragment")
    }

    /**
     * Enabled gives foreground text with blue icons; disabled gives grey for both. The background
     * is the list item color in either case, and isEnabled follows the flag.
     */
    override fun setButtonsState(enabled: Boolean, palette: Palette) {
        val textColor = if (enabled) palette.foreground else palette.grey
        val iconColor = if (enabled) palette.blue else palette.grey
        binding.footerPanel.requestUpdateButton.apply {
            setTextColor(textColor)
            tintCompoundDrawables(iconColor)
            setBackgroundColor(palette.listItemBackgroundColor)
            isEnabled = enabled
        }
    }

    override fun showRemoteStatus(deviceType: DeviceType, palette: Palette) {
    }

    /**
     * Repaints the whole screen from the palette and may run many times, so every color is set
     * explicitly rather than relying on the previous state.
     */
    @Suppress("ComplexMethod")
    override fun showDevice(palette: Palette) {
        themeColor = palette.alertDialogStyle
        binding.apply {
            root.setBackgroundColor(palette.backgroundPrimary)
            footerPanel.apply {
                this.root.setBackgroundColor(palette.backgroundPrimary)
                detailsCard.setCardBackgroundColor(palette.listItemBackgroundColor)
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
                ).forEachItem {
                    it.setTextColor(palette.foreground)
                }
                // requestUpdateButton is skipped inside the loop, which leaves the enabled or
                // disabled colors from setButtonsState in place.
                arrayOf(
                    infoButton,
                    headerLabel,
                    subtitleLabel,
                    requestUpdateButton,
                    shareButton,
                    requestUpdateButton,
                    restartButton,
                    copyButton
                ).forEachItem {
                    if (it != requestUpdateButton) {
                        it.setTextColor(palette.foreground)
                        it.tintCompoundDrawables(palette.blue)
                        it.setBackgroundColor(palette.listItemBackgroundColor)
                    }
                }
                arrayOf(
                    zalvoNorAction,
                    aiHealthCheckAction
                ).forEachItem {
                    it.setBackgroundColor(palette.listItemBackgroundColor)
                }
                // Tints the drawables already held by the two image views rather than loading new
                // ones.
                arrayOf(
                    deviceIconView,
                    batteryIconView
                ).forEachItem {
                    it.drawable.applyTint(palette.blue)
                }
            }
            toolbar.setNavigationIcon(
                if (palette.themeSetting.isDark) {
                    R.drawable.ic_arrow_back_dark_24dp
                } else {
                    R.drawable.ic_arrow_back_light_24dp
                }
            )
            applyMenuIconTint(palette)
            toolbar.setBackgroundColor(palette.backgroundPrimary)
            toolbar.setTitleTextColor(palette.foreground)
            toolbar.setSubtitleTextColor(palette.foreground)
        }
        // The status bar color is the same in both branches; only the navigation icon and the
        // light status bar flag depend on the theme. Switching from light to dark, for example,
        // finds lightStatusBar true, clears it and stores false.
        if (palette.themeSetting.isDark) {
            window.statusBarColor = palette.backgroundPrimary
            toolbar.setNavigationIcon(R.drawable.ic_navigation_dark)
            if (lightStatusBar) {
                clearLightStatusBar()
                lightStatusBar = false
            }
        } else {
            window.statusBarColor = palette.backgroundPrimary
            toolbar.setNavigationIcon(R.drawable.ic_navigation_light)
            if (!lightStatusBar) {
                setLightStatusBar()
                lightStatusBar = true
            }
        }
    }

    /**
     * Any null field shows the lazily loaded "unknown" string instead of an empty value.
     */
    override fun showSummary(detailsUiModel: DeviceDetailsUiModel) {
        binding.footerPanel.apply {
            manufacturerValue.text = detailsUiModel.manufacturer ?: unknownLabel
            modelValue.text = detailsUiModel.model ?: unknownLabel
            technologyValue.text = detailsUiModel.technology ?: unknownLabel
            // A null capacityMah also shows the unknown label. Otherwise the number goes through
            // PercentFormatter into the same label the watch screen uses.
            capacityValue.text = detailsUiModel.capacitymAh?.let {
                getString(R.string.label_number_of_percent, PercentFormatter.format(it))
            } ?: unknownLabel
        }
    }

    override fun createPresenter(): RemoteDeviceInfoPresenter = get()

    /**
     * Lazy so that getString runs only after the activity has a context, not during construction.
     */
    private val unknownLabel by lazy { getString(R.string.unknown) }

    /**
     * Created once per activity instance, the first time addChartFragment reads it, with the id
     * from the intent.
     */
    private val chartFragment by lazy { ChartAndTickerFragment.newInstance(deviceId) }

    private val chartFragmentTag = ChartAndTickerFragment::class.java.simpleName

    companion object {
        /**
         * The only shown place that writes the "device_id" extra that deviceId reads.
         */
        fun createIntent(context: Context, deviceId: String) = Intent(context, RemoteDeviceInfoActivity::class.java).apply {
            putExtra("device_id", deviceId)
        }
    }

    /**
     * Presenter subscriptions are disposed before finish, so no further view callbacks are
     * expected after dismissal.
     */
    override fun dismiss() {
        presenter?.disposeSubscriptions()
        finish()
    }

    /**
     * The device name becomes the toolbar title, while showTitle sets the subtitle.
     */
    override fun showDeviceName(deviceName: String) {
        toolbar.title = deviceName
    }

    override fun showTitle(deviceName: CharSequence) {
        toolbar.subtitle = deviceName
    }

    /**
     * A favorite shows the filled heart tinted grey; a non-favorite shows the outline tinted blue.
     * Before the menu exists this does nothing, and onCreateOptionsMenu asks again for the state.
     */
    override fun setFavoriteState(isFavorite: Boolean, palette: Palette) {
        actionMenuItem?.apply {
            icon = this@RemoteDeviceInfoActivity.getDrawableRes(
                if (isFavorite) R.drawable.ic_favorite_24dp else R.drawable.ic_favorite_border_24dp
            )?.also { drawable ->
                drawable.applyTint(
                    if (isFavorite) {
                        palette.grey
                    } else {
                        palette.blue
                    }
                )
            }
        }
    }

    /**
     * Opens the AI health check screen for the given id.
     */
    override fun showDeviceId(deviceId: String) {
        startActivity(AIHealthCheckActivity.createIntent(this, deviceId))
    }

    /**
     * Opens the rename dialog; when it is dismissed, the presenter rebinds the same id so the new
     * name is shown, and onCompleteCallback runs afterwards.
     */
    override fun showAddedDevice(deviceId: String, name: String) {
        RenameDeviceDialogFragment.newInstance(deviceId).apply {
            setDismissCallback {
                presenter?.bindDevice(deviceId)
                onCompleteCallback?.invoke()
            }
        }.also {
            it.show(supportFragmentManager, RenameDeviceDialogFragment::class.java.simpleName)
        }
    }

    override fun showRemovedDevice(deviceId: String, deviceName: String) {
        // Opens the configuration screen for the device with the fixed argument 1.
        startActivity(ConfigurationActivity.newIntent(this, deviceId, 1))
    }

    override fun showRemoveFromGroup(deviceId: String) {
        startActivity(ZalvoNorActivity.createIntent(this, deviceId))
    }

    /**
     * Does nothing else besides invoking the optional completion callback.
     */
    override fun hideProgress() {
        onCompleteCallback?.invoke()
    }

    override fun showDeviceStatus(deviceId: String) {
        startActivity(BatteryLogViewerActivity.newIntent(this, deviceId))
    }

    /**
     * Shows a long toast confirming that the update request was sent.
     */
    override fun clearViews() {
        Toast.makeText(this, R.string.device_request_sent, Toast.LENGTH_LONG).show()
    }
}
