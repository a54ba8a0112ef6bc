/*
 * Shows a themed list of devices where each row's hide and toggle actions are forwarded to the
 * injected DeviceListPresenter, which in turn pushes a palette, the device items or a load error
 * back through the DeviceListView callbacks. Those callbacks style the toolbar, status bar and
 * empty-state title, feed the lazily built adapter, and show or hide the title. The binding is
 * assigned in onCreate, so any callback that touches it needs to arrive after that. A banner ad is
 * loaded, paused, resumed or hidden, each time gated by adsInitializer.canShowAds().
 */
package com.belverel.sw.ion.ui_v2.device_list.visibility

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.binding.AdListConstraintBinding
import app.connection.DeviceListAdapter
import app.connection.DeviceListItem
import app.devices.list2.DeviceListPresenter
import app.devices.list2.DeviceListView
import app.galsalia.purchase.PrivilegeInfoMapper
import app.ext.asContext
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setLightStatusBar
import app.ext.tintCompoundDrawables
import app.ext.toggleLightStatusBar
import app.haptics.VibrationHelper
import mvp.MvpActivity
import app.solar.model.Palette
import app.util.runSafely as safely
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import org.koin.android.ext.android.get

class DeviceVisibilityListActivity : MvpActivity<DeviceListView, DeviceListPresenter>(), DeviceListView {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, DeviceVisibilityListActivity::class.java)
    }

    private val haptics: VibrationHelper = get()
    private val adsInitializer: AdsInitializer = get()
    private val adAnalyticsListener: AdAnalyticsListener = get()
    /**
     * Built on first use, when the list is set up or a palette arrives. The row callbacks go
     * through presenter?., so a tap made while no presenter is attached is dropped. The premium
     * callback opens the subscription dialog, and the fourth callback does nothing.
     */
    private val adapter: DeviceListAdapter by lazy {
        DeviceListAdapter(
            asContext(),
            haptics,
            { hardwareId, stringIdentifier -> presenter?.setDeviceHidden(hardwareId, stringIdentifier) },
            { hardwareId, stringIdentifier ->
                presenter?.toggleDevice(
                    hardwareId,
                    stringIdentifier
                )
            },
            { showSubscriptionDialog() },
            { },
            false
        )
    }
    private lateinit var binding: AdListConstraintBinding
    /**
     * Records whether the light status bar style is currently applied, so toggleLightStatusBar
     * runs only when that style really has to flip. For example, a light palette followed by two
     * dark ones toggles once on the first dark palette and not again on the second.
     */
    private var lightStatusBar = false
    private var alertDialogStyle: Int = R.style.AlertDialog

    override fun createPresenter(): DeviceListPresenter = get()

    /**
     * Applies one palette to the adapter, the toolbar, the status bar and the empty-state title,
     * and may be called again whenever the theme changes.
     */
    override fun showLocalDevice(palette: Palette) {
        adapter.setPalette(palette)
        alertDialogStyle = palette.alertDialogStyle
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setBackgroundColor(palette.backgroundPrimary)
            setTitleTextColor(palette.foreground)
            setSubtitleTextColor(palette.foreground)
        }

        // Both branches set the same status bar colour; they differ only in the back arrow colour
        // and in the light status bar state.
        if (palette.themeSetting.isDark) {
            window.statusBarColor = palette.backgroundPrimary
            findViewById<Toolbar>(R.id.toolbar)?.apply {
                setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
            }
            if (lightStatusBar) {
                toggleLightStatusBar()
                lightStatusBar = false
            }
        } else {
            window.statusBarColor = palette.backgroundPrimary
            findViewById<Toolbar>(R.id.toolbar)?.apply {
                setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
            }
            if (!lightStatusBar) {
                setLightStatusBar()
                lightStatusBar = true
            }
        }
        binding.emptyContainer.setBackgroundColor(palette.backgroundPrimary)
        binding.title.tintCompoundDrawables(palette.foreground)
        binding.title.setTextColor(palette.foreground)
    }

    /**
     * Reveals the empty-state title over the list.
     */
    override fun showLoadError() {
        binding.title.fadeInAndVisible()
    }

    /**
     * showAll is passed to the adapter unchanged; the title is hidden once items have been
     * submitted.
     */
    override fun showDevices(devices: List<DeviceListItem>, showAll: Boolean) {
        adapter.submitItems(devices, showAll)
        binding.title.fadeOutAndGone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdListConstraintBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupList()
        setupAds()
    }

    /**
     * Returns false even after finishing on the home arrow, so the event is still reported as
     * unconsumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return false
    }

    /**
     * The ad is paused before super.onPause and only when ads are allowed, which matches the
     * condition under which it was loaded.
     */
    override fun onPause() {
        if (adsInitializer.canShowAds()) {
            binding.adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // canShowAds is checked again here, so a banner is faded out if ads stopped being allowed
        // while the screen was paused.
        if (adsInitializer.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    private fun setupAds() {
        if (adsInitializer.canShowAds()) {
            // Whether non-personalized extras are requested depends on the consent flag. The
            // listener is attached before loadAd so the analytics listener receives that load's
            // events.
            val adRequest = AdRequest.Builder()
                .addNonPersonalizedExtras(adsInitializer.isConsentEnabled())
                .build()
            binding.adView.adListener = adAnalyticsListener
            binding.adView.loadAd(adRequest)
            binding.adView.fadeInAndVisible()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    private fun setupToolbar() {
        // The toolbar lookup is nullable; without a toolbar no action bar, up arrow or title is
        // set up.
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return
        val thisActivity = this
        toolbar.apply {
            setSupportActionBar(this)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(true)
            }
            thisActivity.setTitle(thisActivity.getString(R.string.visible_units))
        }
    }

    private fun setupList() {
        binding.list.run {
            layoutManager = LinearLayoutManager(asContext()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // If the divider resource cannot be loaded, getDrawable returns null and the
            // decoration keeps its default drawable.
            val dividerDrawable = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                ContextCompat.getDrawable(context, R.drawable.list_item_divider)
                    ?.let(::setDrawable)
            }
            addItemDecoration(dividerDrawable)

            adapter = this@DeviceVisibilityListActivity.adapter
            setHasFixedSize(true)
        }
    }

    /**
     * Offers a cancel action that does nothing and a subscribe action that opens the billing
     * options, under a fixed fragment tag.
     */
    private fun showSubscriptionDialog() =
        PrivilegeInfoMapper
            .unlimitedWatchesInfo()
            .withNeutralAction(getString(R.string.cancel)) {}
            .withPositiveAction(getString(R.string.subscribe)) { openBillingOptions() }
            .show(supportFragmentManager, "ion4-subscription")

    private fun openBillingOptions() {
        // The billing screen is opened with cloud features excluded.
        safely { startActivity(BillingOptionsActivity.createIntent(this, includeCloudFeatures = false)) }
    }
}
