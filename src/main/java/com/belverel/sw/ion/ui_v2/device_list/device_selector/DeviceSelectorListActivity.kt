/*
 * Lets the user pick one device from a list and returns the choice to the calling screen as an
 * activity result. The presenter, taken from `scopeOf(this)`, drives the screen through the
 * `DeviceListView` callbacks: a palette, a list of items, an empty state, or a chosen device id.
 * The adapter's lambdas send taps back to the presenter. The result starts as canceled and becomes
 * `RESULT_OK` only in `showMessage`. A banner ad loads only when `adsManager.canShowAds()` allows
 * it, and it is paused and resumed with the activity.
 */
package com.belverel.sw.ion.ui_v2.device_list.device_selector

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.binding.AdListConstraintBinding
import app.connection.DeviceListAdapter
import app.connection.DeviceListItem
import app.devices.sync.DeviceListPresenter
import app.devices.sync.DeviceListView
import app.galsalia.purchase.PrivilegeInfoMapper
import app.ext.asContext
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setLightStatusBar
import app.ext.tintCompoundDrawables
import app.ext.toggleLightStatusBar
import app.haptics.VibrationHelper
import mvp.MvpActivity
import app.scope.scopeOf
import app.solar.model.Palette
import app.util.runSafely
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity

class DeviceSelectorListActivity : MvpActivity<DeviceListView, DeviceListPresenter>(), DeviceListView {
    private lateinit var binding: AdListConstraintBinding
    /**
     * Holds the status bar mode last applied, so `showStatus` switches it only when the palette's
     * light/dark setting differs from it.
     */
    private var lightStatusBar = false
    private val billing: VibrationHelper = scopeOf(this).get()
    private val adsManager: AdsInitializer = scopeOf(this).get()
    private val adListener: AdAnalyticsListener = scopeOf(this).get()
    private var accentColor: Int = R.style.AppTheme_Base

    /**
     * Looked up again on every access and may be null, so each caller uses safe calls.
     */
    private val toolbar
        get() = findViewById<Toolbar>(R.id.toolbar)

    /**
     * Built lazily on first use in `setupRecyclerView`, after the activity has a context. The
     * callbacks do nothing while `presenter` is null.
     */
    private val adapter by lazy {
        DeviceListAdapter(
            asContext(),
            billing,
            { id, name -> presenter?.notifyDeviceSelected(id, name) },
            { id, name -> presenter?.selectDevice(id, name) },
            { showSubscriptionDialog() },
            { },
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as the content view before `setupToolbar`, because
        // `setupToolbar` finds the toolbar by id in that view.
        binding = AdListConstraintBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        setupAds()
        // Makes Back or the Up arrow report a cancel unless `showMessage` later replaces this
        // result with a device id.
        setResult(RESULT_CANCELED)
    }

    private fun setupAds() {
        if (adsManager.canShowAds()) {
            val adRequestBuilder =
                AdRequest.Builder().addNonPersonalizedExtras(adsManager.isConsentEnabled())
            val adRequest = adRequestBuilder.build()
            with(binding.adView) {
                // The listener is attached before `loadAd`, so events from this load reach it.
                adListener = this@DeviceSelectorListActivity.adListener
                loadAd(adRequest)
                fadeInAndVisible()
            }
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    private fun setupToolbar() {
        toolbar?.let {
            setSupportActionBar(it)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setHomeButtonEnabled(true)
            }
            title = getString(R.string.title_device_list)
        }
    }

    private fun setupRecyclerView() {
        with(binding.list) {
            layoutManager = LinearLayoutManager(asContext()).apply {
                orientation = RecyclerView.VERTICAL
            }
            // The custom divider drawable is applied only if the resource resolves. Otherwise the
            // decoration keeps its default divider.
            addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL).apply {
                ContextCompat.getDrawable(
                    context,
                    R.drawable.divider_list_item
                )?.let {
                    setDrawable(it)
                }
            })
            adapter = this@DeviceSelectorListActivity.adapter
            setHasFixedSize(true)
        }
    }

    override fun createPresenter() = scopeOf(this).get<DeviceListPresenter>()

    /**
     * Offers a dialog in which only the positive action does anything, opening billing options. It
     * is shown under the tag "ion4-subscription".
     */
    private fun showSubscriptionDialog() {
        val neutral = getString(R.string.later)
        val positive = getString(R.string.network_required_btn_unlock)

        val unlimitedWatchesInfo =
            PrivilegeInfoMapper.unlimitedWatchesInfo().withNeutralAction(neutral) {}
                .withPositiveAction(positive) {
                    openBillingOptions()
                }
        unlimitedWatchesInfo.show(supportFragmentManager, "ion4-subscription")
    }

    private fun openBillingOptions() {
        runSafely {
            startActivity(BillingOptionsActivity.createIntent(this, false))
        }
    }

    /**
     * Recolors the adapter, toolbar, footer icon and empty-state title from the palette. For
     * example, a dark palette arriving while `lightStatusBar` is true calls `toggleLightStatusBar`
     * and clears the flag. A second dark palette then changes only the colors and icon.
     */
    override fun showStatus(palette: Palette) {
        adapter.setPalette(palette)
        accentColor = palette.alertDialogStyle
        toolbar?.apply {
            setBackgroundColor(palette.backgroundPrimary)
            setTitleTextColor(palette.foreground)
            setSubtitleTextColor(palette.foreground)
        }
        // Switch the status bar appearance only when the theme actually changes
        if (!palette.themeSetting.isLight()) {
            window.statusBarColor = palette.backgroundPrimary
            binding.includedFooter.root.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
            if (lightStatusBar) {
                toggleLightStatusBar()
                lightStatusBar = false
            }
        } else {
            window.statusBarColor = palette.backgroundPrimary
            binding.includedFooter.root.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
            if (!lightStatusBar) {
                setLightStatusBar()
                lightStatusBar = true
            }
        }
        binding.emptyContainer.setBackgroundColor(palette.backgroundPrimary)
        binding.title.tintCompoundDrawables(palette.foreground)
        binding.title.setTextColor(palette.foreground)
    }

    override fun showEmptyState() {
        // Only the title is faded in here. `showItems` is what hides it again.
        binding.title.fadeInAndVisible()
    }

    override fun showItems(devices: List<DeviceListItem>, permission: Boolean) {
        // The permission flag is passed on to the adapter along with the items. Any non-empty
        // submission fades out the empty-state title.
        adapter.submitItems(devices, permission)
        binding.title.fadeOutAndGone()
    }

    override fun showMessage(deviceId: String) {
        // Returns the chosen id under the "device_id" extra with `RESULT_OK` and closes the
        // screen, so the caller receives it in its result callback.
        val callingIntent = Intent()
        callingIntent.putExtra("device_id", deviceId)
        setResult(RESULT_OK, callingIntent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow closes the screen and leaves the canceled result set in `onCreate`.
        if (item.itemId == android.R.id.home) finish()
        return false
    }

    override fun onPause() {
        // Pauses only when ads are allowed.
        if (adsManager.canShowAds()) {
            // The ad is paused before `super.onPause`, mirroring `onResume`, which resumes it
            // after `super.onResume`.
            binding.adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Ad permission is checked again on every resume. If ads are no longer allowed, an ad
        // shown earlier is faded out instead of resumed.
        if (adsManager.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }
}
