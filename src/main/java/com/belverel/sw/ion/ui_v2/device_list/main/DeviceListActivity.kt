/*
 * Runs the device list screen. It shows device items from the presenter in a recycler view,
 * recolors the screen when handed a Palette, and turns presenter requests into dialogs, toasts,
 * in-app review and navigation to other activities. User input flows back the other way: adapter
 * callbacks, menu selections and dialog choices are forwarded to a nullable presenter, so each of
 * them is dropped while no presenter is attached. onCreate must inflate the binding before the
 * toolbar, list and ad setup read it. Ads load only when adsManager allows them, and only after
 * the consent check finishes, whatever its outcome.
 */
package com.belverel.sw.ion.ui_v2.device_list.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.binding.AdListBinding2
import app.connection.DeviceListAdapter
import app.connection.DeviceListItem
import app.core.AppLog
import app.devicelist.DeviceListPresenter
import app.devicelist.DeviceListView
import app.status.MonitorStatus as MonitorWarning
import app.galsalia.purchase.PrivilegeInfoMapper
import app.engagement.SocialLinksDialog
import app.ext.applyTint
import app.ext.asContext
import app.ext.dpToPx
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setLightStatusBar
import app.ext.tintCompoundDrawables
import app.ext.toggleLightStatusBar
import app.haptics.VibrationHelper
import mvp.MvpActivity
import app.remoteconfig.RemoteConfigManager
import app.scope.scopeOf
import app.solar.model.Palette
import app.util.SafeRunner
import com.google.android.gms.ads.AdRequest
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.HandheldMonitorRestartService
import com.belverel.sw.ion.ui_v2.auth.CloudAuthActivity
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import com.belverel.sw.ion.ui_v2.config.ConfigurationActivity
import com.belverel.sw.ion.ui_v2.device_info.host.HostDeviceInfoActivity
import com.belverel.sw.ion.ui_v2.device_info.remote.RemoteDeviceInfoActivity
import com.belverel.sw.ion.ui_v2.device_info.wearable.WearableDeviceInfoActivity
import com.belverel.sw.ion.ui_v2.info.InformationActivity
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingActivity

/**
 * Dependencies come from scopeOf(this) when the activity is constructed, but binding is lateinit
 * and only set in onCreate, so any view callback that touches binding assumes onCreate has already
 * run.
 */
class DeviceListActivity : MvpActivity<DeviceListView, DeviceListPresenter>(), DeviceListView {

    private lateinit var binding: AdListBinding2

    /**
     * Records whether light status-bar mode was last switched on, so removeDevice calls
     * toggleLightStatusBar or setLightStatusBar only when a palette changes between dark and
     * light.
     */
    private var statusBarLight: Boolean = false

    /**
     * Its only use here is reading the flag that decides the adapter's isCompact mode.
     */
    private val billingRepository: RemoteConfigManager = scopeOf(this).get()

    /**
     * Passed to the adapter for its haptics and also used for the light vibration on a sync
     * request.
     */
    private val deviceRepository: VibrationHelper = scopeOf(this).get()

    private val adsManager: AdsInitializer = scopeOf(this).get()

    private val adListener: AdAnalyticsListener = scopeOf(this).get()

    // Dialog theme resource, replaced by the palette's style once applied
    private var paletteColor: Int = 2131951955

    /**
     * The adapter is built on first access, normally in setupRecyclerView. It reads the compact
     * flag once, so that flag stays fixed for the life of this activity. Each callback looks up
     * presenter at click time, so a click made while presenter is null does nothing.
     */
    private val adapterLazy = lazy {
        DeviceListAdapter(
            context = asContext(),
            haptician = deviceRepository,
            deviceClickAction = { id, type -> presenter?.onDeviceTap(id, type) },
            deviceLongClickAction = { id, name -> presenter?.onDeviceLongPress(id, name) },
            deviceLockedAction = { isError -> presenter?.onBillingStateChanged(isError) },
            cloudSignInAction = { presenter?.onLoadComplete() },
            isCompact =
                billingRepository.isDeviceListItemCountdownV44Enabled,
        )
    }

    private val adapter: DeviceListAdapter by adapterLazy

    /**
     * Looked up with findViewById on each access, so it is null before setContentView or if the
     * layout has no R.id.toolbar.
     */
    private val toolbar: Toolbar?
        get() = findViewById(R.id.toolbar)

    /**
     * All three stay null until onCreateOptionsMenu runs, and applyPaletteToMenu skips whichever
     * is still null.
     */
    private var refreshMenuItem: MenuItem? = null
    private var addMenuItem: MenuItem? = null
    private var infoMenuItem: MenuItem? = null

    override fun setButtonsEnabled(
        enabled: Boolean,
        shouldRequestNotificationPermission: Boolean
    ) {
        // The notification permission is added only on API 33 (TIRAMISU) or higher, and only when
        // the caller asks for it.
        val perms = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            shouldRequestNotificationPermission
        ) {
            perms += Manifest.permission.POST_NOTIFICATIONS
        }
        // For example, on API 32, or when shouldRequestNotificationPermission is false, the list
        // stays empty and no request is made.
        if (perms.isEmpty()) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SafeRunner.runSafely {
                // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE,
                // which passes it on to the presenter.
                requestPermissions(perms.toTypedArray(), PERMISSION_REQUEST_CODE)
            }
        }
    }

    override fun createPresenter(): DeviceListPresenter = scopeOf(this).get()

    override fun showDevice(palette: Palette) {
        // A dialog that cannot be cancelled: the negative button, labelled ok, calls
        // finishAffinity, while the positive button, labelled cancel, only closes the dialog.
        AlertDialog.Builder(this, palette.warningAlertDialogStyle)
            .setTitle(R.string.battery_levels)
            .setMessage(getString(R.string.battery_levels_description))
            .setCancelable(false)
            .setNegativeButton(getString(R.string.ok)) { _, _ -> finishAffinity() }
            .setPositiveButton(getString(R.string.cancel), null)
            .create().show()
    }

    override fun showCloudAuth() {
        startActivityForResult(CloudAuthActivity.createIntent(this), CLOUD_AUTH_REQUEST_CODE)
    }

    /**
     * Applies a palette to the adapter, toolbar, status bar, root, title and menu icons, and
     * stores alertDialogStyle so the later option dialogs in openSettings and openUrl are themed
     * to match.
     */
    override fun removeDevice(palette: Palette) {
        adapter.setPalette(palette)
        paletteColor = palette.alertDialogStyle
        toolbar?.apply {
            setBackgroundColor(palette.backgroundPrimary)
            setTitleTextColor(palette.foreground)
            setSubtitleTextColor(palette.foreground)
        }
        // Both branches set the same status-bar color and differ only in light-icon mode. For
        // example, a dark palette arriving after a light one finds statusBarLight true, toggles
        // the mode and sets the flag to false.
        if (palette.isDarkTheme) {
            window.statusBarColor = palette.backgroundPrimary
            if (statusBarLight) {
                toggleLightStatusBar()
                statusBarLight = false
            }
        } else {
            window.statusBarColor = palette.backgroundPrimary
            if (!statusBarLight) {
                setLightStatusBar()
                statusBarLight = true
            }
        }

        binding.root.setBackgroundColor(palette.backgroundPrimary)
        binding.title.tintCompoundDrawables(palette.foreground)
        binding.title.setTextColor(palette.foreground)
        // If the menu has not been created yet this tints nothing, and onCreateOptionsMenu applies
        // the presenter's palette later.
        applyPaletteToMenu(palette)
    }

    override fun updateDevices(devices: List<DeviceListItem>, isLoading: Boolean) {
        // The title is faded out on every update, even when the list is empty or isLoading is
        // true.
        adapter.submitItems(devices, isLoading)
        binding.title.fadeOutAndGone()
    }

    override fun setEmptyVisible(isReviewNeeded: Boolean) {
        // Starts the in-app review flow only when requestReviewFlow succeeds. A failed request is
        // ignored without notice.
        if (isReviewNeeded) {
            val reviewManager = ReviewManagerFactory.create(this)
            val request = reviewManager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    reviewManager.launchReviewFlow(this, reviewInfo)
                }
            }
        }
    }

    override fun setLoadingVisible(isMonitoring: Boolean) {
        // The flag picks which info dialog to show. Both dialogs get the same buttons, and the
        // positive button passes the same flag on to the billing options screen.
        if (isMonitoring) {
            PrivilegeInfoMapper.batteryStatusInfo()
        } else {
            PrivilegeInfoMapper.unlimitedWatchesInfo()
        }
            .withNeutralAction(getString(R.string.cancel)) { }
            .withPositiveAction(getString(R.string.subscription_options)) { showBillingOptions(isMonitoring) }
            .show(supportFragmentManager, "ion4-subscription")
    }

    override fun setRefreshing(isMonitoring: Boolean) {
        // Always shows lowBatteryInfo. The flag here only reaches showBillingOptions.
        PrivilegeInfoMapper.lowBatteryInfo()
            .withNeutralAction(getString(R.string.cancel)) { }
            .withPositiveAction(getString(R.string.subscription_options)) { showBillingOptions(isMonitoring) }
            .show(supportFragmentManager, "ion4-subscription")
    }

    override fun showLocalDeviceInfo(id: String, name: String) {
        // Only the id is passed to the remote device info screen.
        RemoteDeviceInfoActivity.createIntent(this, id)
            .also { startActivity(it) }
    }

    override fun showErrorDevice(id: String, name: String) {
        // Also reached from choice 0 in openSettings.
        WearableDeviceInfoActivity.createIntent(this, id)
            .also { startActivity(it) }
    }

    override fun showDevices(name: String) {
        Toast.makeText(this, getString(R.string.device_removed, name), Toast.LENGTH_LONG).show()
    }

    override fun showLocationPermission() {
        // Always opens billing options with isMonitoring set to true.
        PrivilegeInfoMapper.watchSyncInfo()
            .withNeutralAction(getString(R.string.cancel)) { }
            .withPositiveAction(getString(R.string.subscription_options)) { showBillingOptions(true) }
            .show(supportFragmentManager, "ion4-subscription")
    }

    override fun showDeviceOptions(palette: Palette, monitorWarning: MonitorWarning) {
        // The logs button opens troubleshooting for the presenter's localDeviceId. If presenter or
        // that id is null, the button just closes the dialog.
        AlertDialog.Builder(this, palette.warningAlertDialogStyle)
            .setTitle(monitorWarning.title())
            .setMessage(monitorWarning.message())
            .setCancelable(false)
            .setNegativeButton(getString(R.string.cancel), null)
            .setPositiveButton(getString(R.string.logs)) { _, _ ->
                presenter?.localDeviceId?.let {
                    startActivity(
                        TroubleshootingActivity.createIntent(
                            this,
                            it
                        )
                    )
                }
            }
            .create().show()
    }

    override fun showPairingScreen() {
        // The dialog is tagged with its simple class name in the fragment manager.
        SocialLinksDialog().show(
            supportFragmentManager,
            SocialLinksDialog::class.java.simpleName
        )
    }

    override fun showConfirmation(hostDeviceId: String, hostDeviceName: String) {
        ConfigurationActivity.newIntent(this, hostDeviceId, 0).also { startActivity(it) }
    }

    override fun openSettings(id: String, name: String) {
        // The order of this array is what the which index in setItems refers to, so reordering it
        // means updating the when block below.
        val options = arrayOf<CharSequence>(
            getString(R.string.open),
            getString(R.string.remove_dismiss),
            getString(R.string.device_remove),
        )
        // Until removeDevice has applied a palette, this uses the initial theme resource held in
        // paletteColor.
        AlertDialog.Builder(this, paletteColor)
            .setTitle(
                getString(
                    R.string.device_options,
                    name
                )
            )
            .setItems(options) { _, which ->
                when (which) {
                    // For example, tapping the second row gives which = 1, which dismisses the
                    // device through the presenter. Choice 2 removes it as a wearable device.
                    0 -> showErrorDevice(id, name)
                    1 -> presenter?.onDeviceDismissed(id, name)
                    2 -> presenter?.onWearableDeviceRemoved(id, name)
                    else -> {}
                }
            }
            .show()
    }

    override fun openUrl(id: String, name: String) {
        val options = arrayOf<CharSequence>(
            getString(R.string.open),
            getString(R.string.remove_dismiss),
            getString(R.string.device_remove),
        )
        AlertDialog.Builder(this, paletteColor)
            .setTitle(
                getString(
                    R.string.device_options,
                    name
                )
            )
            .setItems(options) { _, which ->
                when (which) {
                    // Same index mapping as openSettings, but it opens and removes a cloud
                    // device instead of a wearable one.
                    0 -> showLocalDeviceInfo(id, name)
                    1 -> presenter?.onDeviceDismissed(id, name)
                    2 -> presenter?.onCloudDeviceRemoved(id, name)
                    else -> {}
                }
            }
            .show()
    }

    override fun showDialogText(id: String, name: String) {
        // Opens the host device info screen. Only the id is passed on.
        HostDeviceInfoActivity.createIntent(this, id).also { startActivity(it) }
    }

    override fun refreshList() {
        // Despite its name, this only opens InformationActivity.
        startActivity(InformationActivity.createIntent(this))
    }

    override fun renameDevice(
        palette: Palette,
        deviceId: String,
        deviceName: String
    ) {
        // Built the same way as showDeviceOptions but with fixed strings. The palette only
        // supplies the dialog style.
        AlertDialog.Builder(this, palette.warningAlertDialogStyle)
            .setTitle(R.string.request_a_name)
            .setMessage(R.string.no_names_longer_supported)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.cancel), null)
            .setPositiveButton(getString(R.string.logs)) { _, _ ->
                presenter?.localDeviceId?.let {
                    startActivity(
                        TroubleshootingActivity.createIntent(
                            this,
                            it
                        )
                    )
                }
            }
            .create().show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be set before setContentView and before the setup calls, because each
        // of them reads binding.
        binding = AdListBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        setupAds()
    }

    override fun navigateBack() {
        // Starts the restart service and leaves this activity open.
        HandheldMonitorRestartService.start(this)
    }


    override fun onPause() {
        // The ad is paused only when ads are allowed.
        if (adsManager.canShowAds()) {
            binding.adView.pause()
        }
        // Adapter jobs are cancelled on every pause, whether or not ads are allowed.
        adapter.cancelAllJobs()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, so if ads stop being allowed, the ad view is hidden instead
        // of resumed.
        if (adsManager.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults are not read here. The presenter is only told that permissions may have
        // changed.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            presenter?.onPermissionsChanged()
        }
    }

    private fun requestConsent(consentAction: () -> Unit) {
        // The request says the user is not under the age of consent.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        val consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this, params,
            {
                AppLog.logGeneral("Consent status int= ${consentInformation.consentStatus}")
                // A form is loaded only when the status is REQUIRED or UNKNOWN and a form is
                // available. Every other path, including the error callback below, still runs
                // consentAction. For example, a status of OBTAINED runs it at once.
                if (consentInformation.consentStatus == ConsentStatus.REQUIRED ||
                    consentInformation.consentStatus == ConsentStatus.UNKNOWN
                ) {
                    if (consentInformation.isConsentFormAvailable) loadConsentForm(consentAction)
                    else consentAction()
                } else consentAction()
            },
            {
                AppLog.logGeneral("Form error= ${it.message}")
                consentAction()
            }
        )
    }

    private fun loadConsentForm(consentAction: () -> Unit) {
        UserMessagingPlatform.loadConsentForm(
            this,
            {
                // consentAction runs once the shown form is dismissed. If the form fails to load,
                // the second callback still runs it.
                it.show(this) { consentAction() }
            },
            {
                consentAction()
            }
        )
    }

    private fun setupAds() {

        // When ads are not allowed, no consent request is made at all.
        if (adsManager.canShowAds()) {
            requestConsent {
                val adRequest = AdRequest.Builder().build()
                binding.adView.apply {
                    // Inside apply, a bare adListener would refer to the AdView's own property.
                    // The qualified this@ reference is what reaches the activity's injected
                    // listener.
                    adListener = this@DeviceListActivity.adListener
                    loadAd(adRequest)
                    fadeInAndVisible()
                }
            }
        } else {
            binding.adView.fadeOutAndGone()
        }

    }

    private fun setupToolbar() {
        // Without a toolbar in the layout, no action bar, title or padding is set.
        val tb = toolbar ?: return
        setSupportActionBar(tb)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
            setHomeButtonEnabled(false)
        }
        title = getString(R.string.app_name)
        toolbar?.apply {
            // Only the left padding is set, to 12 dp converted to pixels. The other sides keep
            // their current values.
            setPadding(dpToPx(12), paddingTop, paddingRight, paddingBottom)
        }
    }

    private fun setupRecyclerView() {
        val recycler = binding.list
        recycler.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }

        val decorator = DividerItemDecoration(recycler.context, DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(
            recycler.context,
            R.drawable.watchnavy_divider_list_item
        )?.let {
            decorator.setDrawable(it)
        }
        recycler.addItemDecoration(decorator)
        // This first access to adapter creates it through adapterLazy.
        recycler.adapter = adapter
        recycler.setHasFixedSize(true)
    }

    private fun showBillingOptions(isMonitoring: Boolean) {
        SafeRunner.runSafely {
            startActivity(
                BillingOptionsActivity.createIntent(
                    this,
                    isMonitoring
                )
            )
        }
    }

    private fun applyPaletteToMenu(palette: Palette) {
        // The tint is applied to whichever menu icons exist, and missing items or icons are
        // skipped.
        refreshMenuItem?.icon?.applyTint(palette.foreground)
        addMenuItem?.icon?.applyTint(palette.foreground)
        infoMenuItem?.icon?.applyTint(palette.foreground)
    }

    override fun finishScreen() {
        // Only shows a message. The screen itself is not finished.
        Toast.makeText(
            this,
            getString(R.string.you_have_to_be_signed_in_to_use_the_sync_feature),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.option_menu_device_list, menu)
        refreshMenuItem = menu.findItem(R.id.action_sync)
        addMenuItem = menu.findItem(R.id.action_add_device)
        infoMenuItem = menu.findItem(R.id.action_device_info)
        // A menu rebuilt after a palette was applied gets tinted here from the presenter's stored
        // palette.
        presenter?.localBatteryState?.let { palette ->
            applyPaletteToMenu(palette)
        }
        return super.onCreateOptionsMenu(menu)
    }

    @Suppress("ReturnCount")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every branch returns false, including those that handle the item, so no selection is
        // reported as consumed.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return false
            }

            R.id.action_device_info -> {
                presenter?.onDeviceSaved()
                return false
            }

            R.id.action_add_device -> {
                presenter?.onBatteryLogClicked()
                return false
            }

            R.id.action_sync -> {
                presenter?.onSyncRequested()
                // Light haptic feedback follows the sync request, even when presenter is null.
                deviceRepository.vibrateLight()
                return false
            }
        }
        return false
    }

    companion object {
        /**
         * These codes tell the cloud sign-in result apart from the permission result.
         */
        private const val CLOUD_AUTH_REQUEST_CODE = 7711
        private const val PERMISSION_REQUEST_CODE = 7713

        /**
         * The intent carries no extras.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, DeviceListActivity::class.java)
        }
    }

}
