/*
 * Shows a list of devices whose enablement the user toggles, restyled by palettes from a
 * DeviceListPresenter, with a banner ad below the list. onCreate inflates the layout, sets up the
 * toolbar and the list, then loads the ad. After that the presenter drives the screen through
 * showState, showLoading and showDevices. Each row's toggle and click events go back to the
 * presenter through the adapter's callbacks, and finish asks the presenter to sync device changes
 * before the screen closes. The ad view is paused and resumed with the activity only while ads are
 * allowed.
 */
package com.belverel.sw.ion.ui_v2.device_list.remote_device_enablement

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
import app.devices.list.DeviceListPresenter
import app.devices.list.DeviceListView
import app.ext.asContext
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setLightStatusBar
import app.ext.tintCompoundDrawables
import app.ext.toggleLightStatusBar
import app.haptics.VibrationHelper
import mvp.MvpActivity
import org.koin.android.ext.android.get
import app.solar.model.Palette

class RemoteDeviceEnablementListActivity :
    MvpActivity<DeviceListView, DeviceListPresenter>(),
    DeviceListView {

    private lateinit var binding: AdListConstraintBinding

    /**
     * Koin resolves these when the activity object is built, before onCreate runs, so they are
     * ready for the adapter and for initAds.
     */
    private val vibrationHelper: VibrationHelper = get()
    private val adsInitializer: AdsInitializer = get()
    private val adAnalyticsListener: AdAnalyticsListener = get()

    /**
     * Takes the alert dialog style of the latest palette; it stays on the light style until
     * showState runs.
     */
    @StyleRes
    private var dialogStyle = R.style.AlertDialogTheme_Light
    /**
     * Records the status bar mode applied last, so the status bar calls in showState run only when
     * the palette's lightness changes.
     */
    private var lightStatusBar = false

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, RemoteDeviceEnablementListActivity::class.java)
        }
    }

    /**
     * The presenter comes from Koin and is not built here.
     */
    override fun createPresenter(): DeviceListPresenter {
        return get()
    }


    /**
     * Built on first use, in setupRecyclerView during onCreate. Because the callbacks use
     * presenter?., a row event is dropped if no presenter is attached.
     */
    private val adapter by lazy {
        DeviceListAdapter(
            asContext(),
            vibrationHelper,
            { id, name -> presenter?.toggleDevice(id, name) },
            { id, name -> presenter?.onDeviceToggled(id, name) },
            { },
            { },
            false
        )
    }

    /**
     * Runs on every palette the presenter sends. It recolours the adapter, the toolbar, the status
     * bar and the empty-state views together, so all of them match the current theme.
     */
    override fun showState(palette: Palette) {
        adapter.setPalette(palette)

        dialogStyle = palette.alertDialogStyle
        findViewById<Toolbar?>(R.id.toolbar)?.apply {
            setBackgroundColor(palette.backgroundPrimary)
            setTitleTextColor(palette.foreground)
            setSubtitleTextColor(palette.foreground)
        }

        // Example: a light palette then a dark one sets the flag true and then false, so
        // toggleLightStatusBar runs once; a second dark palette changes only the colours.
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
     * The title view doubles as the loading message, and showDevices hides it again.
     */
    override fun showLoading() {
        binding.title.fadeInAndVisible()
    }
    /**
     * Passes the demo flag to the adapter together with the items.
     */
    override fun showDevices(items: List<DeviceListItem>, isDemo: Boolean) {
        adapter.submitItems(items, isDemo)
        binding.title.fadeOutAndGone()
    }
    /**
     * Every route through finish, including the toolbar's up button, syncs pending toggles before
     * the activity closes.
     */
    override fun finish() {
        presenter?.syncDeviceChanges()
        super.finish()
    }

    private fun findToolbar(): Toolbar? {
        return findViewById(R.id.toolbar)
    }

    /**
     * The binding must be inflated and set as content first, because setupToolbar finds the
     * toolbar by id and the later steps use binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdListConstraintBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        presenter
        initAds()
    }

    /**
     * The home (up) item closes the screen, and the method returns false for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return false
    }

    /**
     * The request carries the non-personalized extras according to the consent setting. When ads
     * are not allowed, the ad view is hidden and no request is made.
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
        // With no toolbar in the layout, the action bar and title setup is skipped.
        val toolbar = findToolbar() ?: return

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
        }
        title = getString(R.string.device_enablement_title)
    }

    private fun setupRecyclerView() {
        binding.list.apply {
            layoutManager = LinearLayoutManager(asContext()).apply {
                orientation = RecyclerView.VERTICAL
            }
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                ContextCompat.getDrawable(context, R.drawable.list_divider)?.let { setDrawable(it) }
            })
            adapter = this@RemoteDeviceEnablementListActivity.adapter
            // A fixed size lets item changes skip re-measuring the RecyclerView itself.
            setHasFixedSize(true)
        }
    }

    /**
     * The ad is paused before super.onPause, and only while ads are allowed.
     */
    override fun onPause() {
        if (adsInitializer.canShowAds()) {
            binding.adView.pause()
        }
        super.onPause()
    }

    /**
     * Ads are checked again on each resume, so if they are no longer allowed the ad view is
     * hidden.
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
