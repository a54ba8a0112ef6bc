/*
 * Shows one device's details, picked by the "device_id" extra, and acts as the view for a
 * DeviceDetailsPresenter taken from Koin. onCreate inflates the binding, then sets up the toolbar,
 * the footer actions, the ads and the chart fragment, in that order. Footer buttons and menu items
 * pass deviceId to presenter callbacks. The presenter answers through the show* methods, which
 * fill in text, apply a Palette or start other screens. The binding and the lightStatusBarApplied
 * flag are shared by all of these steps.
 */
package com.belverel.sw.ion.ui_v2.device_info.host

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.binding.AdFooterBinding
import app.devicedetails.DeviceDetailsPresenter
import app.devicedetails.DeviceDetailsView
import app.devicelist.DeviceDetailsUiModel
import app.devicesettings.RenameDeviceDialogFragment
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.forEachItem
import app.ext.setLightStatusBar
import app.ext.stringExtra
import app.ext.toggleLightStatusBar
import app.ext.tintCompoundDrawables
import app.haptics.VibrationHelper
import app.report2.AiFeature
import app.report2.AiFeatureGate
import app.report2.FeatureAvailability
import app.solar.ThemeProvider
import app.solar.model.Palette
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.HandheldMonitorRestartService
import com.belverel.sw.ion.ui_v2.ai_analyst.ZalvoNorActivity
import com.belverel.sw.ion.ui_v2.ai_health_check.AIHealthCheckActivity
import com.belverel.sw.ion.ui_v2.config.ConfigurationActivity
import com.belverel.sw.ion.ui_v2.device_info.chart.ChartAndTickerFragment
import com.belverel.sw.ion.ui_v2.log_viewer.BatteryLogViewerActivity
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingActivity
import app.format.PercentFormatter
import ui.limits.LimitDialogFragment
import mvp.MvpActivity
import org.koin.android.ext.android.get

class HostDeviceInfoActivity:
    MvpActivity<DeviceDetailsView, DeviceDetailsPresenter>(), DeviceDetailsView {

   companion object {

      /**
       * The "device_id" key must match the key that deviceId reads through stringExtra, or the
       * activity starts with no device to show.
       */
      fun createIntent(context: Context, deviceId: String): Intent {
         return Intent(context, HostDeviceInfoActivity::class.java).apply {
            putExtra("device_id", deviceId)
         }
      }

   }

   override fun createPresenter() = get<DeviceDetailsPresenter>()

   /**
    * Records whether light status bar styling is on, so showSolarData calls setLightStatusBar or
    * toggleLightStatusBar only when the palette switches between light and dark. It starts false,
    * so the first light palette applies the styling once.
    */
   private var lightStatusBarApplied = false

   /**
    * Both items stay null until onCreateOptionsMenu runs. tintMenuIcon uses safe calls, so a
    * palette that arrives earlier simply tints nothing.
    */
   private var favoriteMenuItem: MenuItem? = null
   private var shareMenuItem: MenuItem? = null

   /**
    * Assigned in onCreate before any setup step runs. The toolbar getter and every show* method
    * read it, so none of them may run before onCreate.
    */
   private lateinit var binding: AdFooterBinding
   /**
    * Invoked with a safe call after the rename dialog closes and in showFavoriteConfirmation.
    * While it is null, both calls do nothing.
    */
   private var onDismissCallback: (() -> Unit)? = null


   private val themeProvider: ThemeProvider = get()
   private val adsInitializer: AdsInitializer = get()
   private val adListener: AdAnalyticsListener = get()
   private val vibrationHelper: VibrationHelper = get()

   private var aiFeatureGate: AiFeatureGate = get()

   /**
    * Read from the extra that createIntent sets, and passed to every presenter call and to the
    * chart fragment.
    */
   private val deviceId by stringExtra("device_id")

   /**
    * Lazy, so getString runs on first use, after the activity exists, not while it is being
    * constructed.
    */
   private val placeholderText by lazy { getString(R.string.table_loading_placeholder) }
   private val chartFragment by lazy { ChartAndTickerFragment.newInstance(deviceId) }

   /**
    * The same tag adds the chart fragment and looks it up again after recreation.
    */
   private val tag = ChartAndTickerFragment::class.java.simpleName

   /**
    * On first creation (null bundle) the chart fragment goes into ad_footer_frame_layout. After
    * recreation, the replace happens only if the fragment manager already holds a fragment under
    * the tag. If no such fragment is found, the frame is left as it is.
    */
   private fun setupChartFragment(savedInstanceState: Bundle?) {

      if (savedInstanceState == null) {
         supportFragmentManager
            .beginTransaction()
            .replace(R.id.ad_footer_frame_layout, chartFragment, tag)
            .commit()
      } else {
         val existing = supportFragmentManager.findFragmentByTag(tag)
         if (existing != null) {
            supportFragmentManager.beginTransaction()
               .replace(R.id.ad_footer_frame_layout, chartFragment, tag)
               .commit()
         }
      }

   }

   /**
    * The ad request carries non-personalized extras that depend on isConsentEnabled. When
    * canShowAds is false, nothing loads and the ad view is hidden. onPause and onResume check the
    * same condition again.
    */
   private fun loadAds() {
      if (adsInitializer.canShowAds()) {
         val adRequest = AdRequest.Builder()
            .addNonPersonalizedExtras(adsInitializer.isConsentEnabled())
            .build()
         with(binding.adView) {
            // The label is needed because, inside with(adView), a bare adListener would refer to
            // the AdView's own property.
            adListener = this@HostDeviceInfoActivity.adListener
            loadAd(adRequest)
         }
         binding.adView.fadeInAndVisible()
      } else {
         binding.adView.fadeOutAndGone()
      }
   }

   /**
    * Reads toolbar through the binding, so it must run after the binding is inflated.
    */
   private fun setupToolbar() {
      setSupportActionBar(toolbar)
      supportActionBar?.run {
         setDisplayHomeAsUpEnabled(true)
         setDisplayShowHomeEnabled(true)
         setHomeButtonEnabled(true)
      }
   }

   /**
    * onDeviceSelected runs first so the presenter starts loading this device before the buttons
    * are wired. Each click only forwards deviceId, and the presenter picks which show* method to
    * call.
    */
   private fun setupActions() {
      presenter?.onDeviceSelected(deviceId)
      with(binding.footerPanel) {
         vibrateCard.fadeOutAndGone()
         launchAppCard.fadeOutAndGone()
         restartButton.setOnClickListener { presenter?.onHelpClicked(deviceId) }
         copyButton.setOnClickListener { presenter?.onCopyClicked(deviceId) }
         settingsButton.setOnClickListener { presenter?.onSettingsClicked(deviceId) }
         infoButton.setOnClickListener { presenter?.onInfoClicked(deviceId) }

         // AI Analyst card
         when (aiFeatureGate.checkAvailability(AiFeature.Analyst)) {
            FeatureAvailability.Available -> {
               zalvoNorCard.fadeInAndVisible()
               zalvoNorAction.setOnClickListener { presenter?.onRemoveClicked(deviceId) }
               zalvoNorAction.fadeInAndVisible()
            }
            FeatureAvailability.Hidden -> zalvoNorCard.fadeOutAndGone()
            else -> {
               zalvoNorCard.fadeInAndVisible()
               zalvoNorAction.setOnClickListener { showFeatureLimit(AiFeature.Analyst) }
               zalvoNorAction.fadeInAndVisible()
            }
         }

         // AI Health Check card
         when (aiFeatureGate.checkAvailability(AiFeature.HealthCheck)) {
            FeatureAvailability.Hidden -> aiHealthCheckCard.fadeOutAndGone()
            else -> {
               aiHealthCheckCard.fadeInAndVisible()
               aiHealthCheckAction.setOnClickListener { presenter?.onEditClicked(deviceId) }
               aiHealthCheckAction.fadeInAndVisible()
            }
         }

         // The icon goes at the start position, and showSolarData later tints it with the palette
         // foreground.
         restartButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_restart, 0, 0, 0)
         requestUpdateCard.fadeOutAndGone()

         // Only the views listed here get the helper's touch listener, so a new footer button must
         // be added here to get the same handling.
         vibrationHelper.attachTouchListener(
            infoButton,
            zalvoNorAction,
            aiHealthCheckAction,
            shareButton,
            favoriteButton,
            requestUpdateButton,
            restartButton,
            copyButton,
            settingsButton,
         )
      }
   }

   /**
    * The tag string is the name under which the dialog is registered in the fragment manager.
    */
   private fun showFeatureLimit(feature: AiFeature) {
      val fragment = LimitDialogFragment.create(feature)
      fragment.show(supportFragmentManager, "AIFeatureLimitDialogFragment")
   }

   /**
    * Only the share item's icon is tinted. The favorite item is hidden in onCreateOptionsMenu.
    */
   private fun tintMenuIcon(palette: Palette) {
      val icon = shareMenuItem?.icon
      icon?.applyTint(palette.foreground)
   }

   override fun showHelpScreen() {
      HandheldMonitorRestartService.start(this)
   }

   /**
    * Recolors every footer view, the toolbar and the status bar from one palette. It can run again
    * whenever the presenter delivers a new palette.
    */
   override fun showSolarData(palette: Palette) {

      binding.root.setBackgroundColor(palette.backgroundPrimary)

      with(binding.footerPanel) {
         root.setBackgroundColor(palette.backgroundPrimary)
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
            batteryValue,
         ).forEachItem {
            it.setTextColor(palette.foreground)
         }
         restartButton.setTextColor(palette.foreground)
         restartButton.tintCompoundDrawables(palette.foreground)

         arrayOf(
            infoButton,
            headerLabel,
            subtitleLabel,
            requestUpdateButton,
            shareButton,
            restartButton,
            copyButton,
            settingsButton,
            favoriteButton,
         ).forEachItem {
            with(it) {
               setTextColor(palette.foreground)
               tintCompoundDrawables(palette.blue)
               setBackgroundColor(palette.listItemBackgroundColor)
            }
         }


         // AI feature action buttons (ConstraintLayout, not TextView)
         arrayOf(zalvoNorAction, aiHealthCheckAction).forEachItem {
            it.setBackgroundColor(palette.listItemBackgroundColor)
         }

         // These icons are tinted through their drawable, so each view must already have a
         // drawable set.
         arrayOf(deviceIconView, batteryIconView).forEachItem {
            it.drawable.applyTint(palette.blue)
         }
      }

      with(toolbar) {
         val arrowDrawableResId = if (palette.themeSetting.isDark) {
            R.drawable.ic_arrow_back_white_24dp
         } else {
            R.drawable.ic_arrow_back_grey_24dp
         }

         // The setNavigationIcon calls in the dark or light branch below run afterwards and
         // replace this icon, so those calls decide which icon is shown.
         setNavigationIcon(arrowDrawableResId)

         tintMenuIcon(palette)
         setBackgroundColor(palette.backgroundPrimary)
         setTitleTextColor(palette.foreground)
         setSubtitleTextColor(palette.foreground)
      }

      // The flag keeps status bar changes in step with the palette. For example, going light, then
      // dark, then light calls setLightStatusBar, then toggleLightStatusBar, then
      // setLightStatusBar again. Repeating the same palette changes nothing.
      if (palette.themeSetting.isDark) {
         window.statusBarColor = palette.backgroundPrimary
         toolbar.setNavigationIcon(R.drawable.ic_nav_back_dark_theme)
         if (lightStatusBarApplied) {
            toggleLightStatusBar()
            lightStatusBarApplied = false
         }
      } else {
         window.statusBarColor = palette.backgroundPrimary
         toolbar.setNavigationIcon(R.drawable.ic_nav_back_light_theme)
         if (!lightStatusBarApplied) {
            setLightStatusBar()
            lightStatusBarApplied = true
         }
      }
   }

   /**
    * A getter rather than a stored field, so it always reads the current binding.
    */
   private val toolbar: Toolbar get() = binding.includedPanel.root

   /**
    * Any null field shows the loading placeholder. Capacity is formatted by PercentFormatter and
    * inserted into the details_capacity_value string.
    */
   override fun showDeviceDetails(detailsUiModel: DeviceDetailsUiModel) {
      with(binding.footerPanel) {
         manufacturerValue.text = detailsUiModel.manufacturer ?: placeholderText
         modelValue.text = detailsUiModel.model ?: placeholderText
         technologyValue.text = detailsUiModel.technology ?: placeholderText
         capacityValue.text = detailsUiModel.capacitymAh?.let {
            getString(R.string.details_capacity_value, PercentFormatter.format(it))
         } ?: placeholderText
      }
   }

   override fun showDeviceName(deviceName: String) {
      toolbar.title = deviceName
   }

   override fun showBatteryLabel(charSequence: CharSequence) {
      toolbar.subtitle = charSequence
   }

   override fun showFavoriteState(isFavorite: Boolean, palette: Palette) {
   }

   override fun showEditScreen(deviceId: String) {
      this.startActivity(AIHealthCheckActivity.createIntent(this, deviceId))
   }

   /**
    * Opens the rename dialog for id. When it is dismissed, onDeviceSelected asks the presenter to
    * reload the device, and then onDismissCallback runs if one is set.
    */
   override fun showShareDialog(id: String, name: String) {
      val renameDeviceDialogFragment = RenameDeviceDialogFragment.newInstance(id).apply {
         setDismissCallback {
            // Uses the activity's own deviceId, not the id parameter of this method.
            presenter?.onDeviceSelected(this@HostDeviceInfoActivity.deviceId)
            onDismissCallback?.invoke()
         }
      }
      renameDeviceDialogFragment.show(
         supportFragmentManager, RenameDeviceDialogFragment::class.java.simpleName
      )
   }

   /**
    * Starts ConfigurationActivity with showDeviceTab set to 0x01. deviceName is not used.
    */
   override fun showCopyDialog(deviceId: String, deviceName: String) {
      this.startActivity(
         ConfigurationActivity.newIntent(
            context = this,
            deviceId = deviceId,
            showDeviceTab = 0x01
         )
      )
   }

   override fun showRemoveDialog(deviceId: String) {
      this.startActivity(ZalvoNorActivity.createIntent(this, deviceId))
   }

   override fun showFavoriteConfirmation() {
      onDismissCallback?.invoke()
   }

   override fun showDetailsScreen(deviceId: String) {
      this.startActivity(BatteryLogViewerActivity.newIntent(this, deviceId))
   }

   override fun showSettingsScreen(deviceId: String) {
      this.startActivity(TroubleshootingActivity.createIntent(this, deviceId))
   }

   /**
    * The setup steps depend on the binding, which is why it is inflated and set as content first.
    */
   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      binding = AdFooterBinding.inflate(layoutInflater)
      setContentView(binding.root)
      setupToolbar()
      setupActions()
      loadAds()
      setupChartFragment(savedInstanceState)
   }

   /**
    * refreshFavoriteState is called after both items are found, so any state the presenter sends
    * back can reach them.
    */
   override fun onCreateOptionsMenu(menu: Menu): Boolean {
      val inflater = menuInflater
      inflater.inflate(R.menu.menu_handheld_info, menu)
      favoriteMenuItem = menu.findItem(R.id.favorite_handheld_menu_item)
      shareMenuItem = menu.findItem(R.id.share_handheld_menu_item)
      favoriteMenuItem?.setVisible(false)
      tintMenuIcon(themeProvider.theme)
      presenter?.refreshFavoriteState()
      return super.onCreateOptionsMenu(menu)
   }

   /**
    * Home finishes the activity and returns true. Share and favorite forward deviceId to the
    * presenter and return false, as does any other item.
    */
   override fun onOptionsItemSelected(item: MenuItem) = with(item) {
      when (itemId) {
         android.R.id.home -> {
            finish()
            true
         }

         R.id.share_handheld_menu_item -> {
            presenter?.onShareClicked(deviceId)
            false
         }

         R.id.favorite_handheld_menu_item -> {
            presenter?.onFavoriteToggled(deviceId)
            false
         }
         else -> {
            false
         }
      }
   }

   override fun onPause() {
      // Pausing happens before super.onPause, and only when ads are allowed.
      if (adsInitializer.canShowAds()) {
         binding.adView.pause()
      }
      super.onPause()
   }

   /**
    * Each resume calls onDeviceSelected again, so returning from another screen reloads the data.
    * On first start it runs twice, once here and once from setupActions. The ad view resumes only
    * when ads are allowed; otherwise it is hidden.
    */
   override fun onResume() {
      super.onResume()
      presenter?.onDeviceSelected(deviceId)
      if (adsInitializer.canShowAds()) {
         binding.adView.resume()
      } else {
         binding.adView.fadeOutAndGone()
      }
   }
}
