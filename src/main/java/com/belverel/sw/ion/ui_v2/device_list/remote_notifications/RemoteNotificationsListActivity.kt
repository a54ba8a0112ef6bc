/*
 * Shows a device list for the notifications screen, where each row can toggle a device's
 * visibility or report a click to a DevicesPresenter. The screen is restyled by palettes through
 * showSolarInfo and has a banner ad below the list. onCreate inflates the layout, sets up the
 * toolbar and the list, then loads the ad, and the presenter then feeds rows through showDevices.
 * The title view works as a message: showLoadError reveals it and showDevices hides it. The ad
 * view is paused and resumed with the activity only while ads are allowed.
 */
package com.belverel.sw.ion.ui_v2.device_list.remote_notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.StyleRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import app.binding.AdListConstraintBinding
import app.connection.DeviceListAdapter
import app.connection.DeviceListItem
import app.ext.asContext
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setLightStatusBar
import app.ext.tintCompoundDrawables
import app.ext.toggleLightStatusBar
import app.haptics.VibrationHelper
import mvp.MvpActivity
import devices2.DeviceListView
import devices2.DevicesPresenter
import org.koin.android.ext.android.get
import app.solar.model.Palette

class RemoteNotificationsListActivity :
    MvpActivity<DeviceListView, DevicesPresenter>(),
    DeviceListView {

    private lateinit var binding: AdListConstraintBinding

    /**
     * Koin resolves these when the activity object is built, before onCreate runs.
     */
    private val vibrationHelper: VibrationHelper = get()
    private val adsInitializer: AdsInitializer = get()
    private val adAnalyticsListener: AdAnalyticsListener = get()

    /**
     * Takes the alert dialog style of the latest palette and starts on the light style.
     */
    @StyleRes
    private var dialogStyle = R.style.AlertDialogTheme_Light
    /**
     * Tracks the status bar mode applied last, so the mode is switched only when the palette's
     * lightness changes.
     */
    private var lightStatusBar = false

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, RemoteNotificationsListActivity::class.java)
        }
    }

    /**
     * The presenter is resolved from Koin and not built here.
     */
    override fun createPresenter(): DevicesPresenter {
        return get()
    }

    /**
     * Created on first use during setupRecyclerView. Row events are ignored while no presenter is
     * attached, because the callbacks use presenter?.
     */
    private val adapter by lazy {
        DeviceListAdapter(
            asContext(),
            vibrationHelper,
            { id, name -> presenter?.toggleDeviceVisibility(id, name) },
            { id, name -> presenter?.onDeviceClicked(id, name) },
            { },
            { },
            false
        )
    }

    /**
     * Recolours the adapter, the toolbar, the status bar and the empty-state views from a single
     * palette, so repeated calls keep the whole screen consistent.
     */
    override fun showSolarInfo(palette: Palette) {
        adapter.setPalette(palette)

        dialogStyle = palette.alertDialogStyle
        findViewById<Toolbar?>(R.id.toolbar)?.apply {
            setBackgroundColor(palette.backgroundPrimary)
            setTitleTextColor(palette.foreground)
            setSubtitleTextColor(palette.foreground)
        }

        // Example: a dark palette while the flag is true clears the flag and calls
        // toggleLightStatusBar once; later dark palettes only set colours.
        if (!palette.themeSetting.isLight()) {
            window.statusBarColor = palette.backgroundPrimary
            findToolbar()?.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
            if (lightStatusBar) {
                lightStatusBar = false
                toggleLightStatusBar()
            }
        } else {
            window.statusBarColor = palette.backgroundPrimary
            findToolbar()?.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
            if (!lightStatusBar) {
                lightStatusBar = true
                setLightStatusBar()
            }
        }

        binding.emptyContainer.setBackgroundColor(palette.backgroundPrimary)
        binding.title.tintCompoundDrawables(palette.foreground)
        binding.title.setTextColor(palette.foreground)
    }
    /**
     * The title view is reused as the error message until showDevices fades it out.
     */
    override fun showLoadError() {
        binding.title.fadeInAndVisible()
    }
    override fun showDevices(items: List<DeviceListItem>, isDemo: Boolean) {
        adapter.submitItems(items, isDemo)
        binding.title.fadeOutAndGone()
    }

    private fun findToolbar(): Toolbar? {
        return findViewById(R.id.toolbar)
    }

    /**
     * The binding is inflated and set as content before the setup calls, because they look up the
     * toolbar and use binding's views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdListConstraintBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        initAds()
    }

    /**
     * The up button finishes the activity, and false is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return false
    }

    /**
     * The consent setting decides whether the request is non-personalized. When ads are
     * disallowed, the ad view is hidden and nothing is loaded.
     */
    private fun initAds() {
        val allowAds = adsInitializer.canShowAds()
        if (allowAds) {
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
        // If the layout has no toolbar, action bar setup and the title are skipped.
        val toolbar = findToolbar() ?: return

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
        }
        title = getString(R.string.notifications_list_header)
    }

    private fun setupRecyclerView() {
        binding.list.apply {
            layoutManager = LinearLayoutManager(asContext()).apply {
                orientation = RecyclerView.VERTICAL
            }
            addItemDecoration(
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                    ContextCompat.getDrawable(context, R.drawable.list_divider)?.let { setDrawable(it) }
                }
            )
            adapter = this@RemoteNotificationsListActivity.adapter
            // A fixed size lets adapter updates avoid re-measuring the list view itself.
            setHasFixedSize(true)
        }
    }

    /**
     * The ad is paused before the activity pauses, and only when ads are allowed.
     */
    override fun onPause() {
        if (adsInitializer.canShowAds()) {
            binding.adView.pause()
        }
        super.onPause()
    }

    /**
     * Ads are checked again on each resume, and the ad view is hidden if ads are no longer
     * allowed.
     */
    override fun onResume() {
        super.onResume()
        if (adsInitializer.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }
}
