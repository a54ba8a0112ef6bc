/*
 * An activity that lists active widgets for an MVP presenter, restyles itself from palettes the
 * presenter pushes, and shows a banner ad when ads are allowed. onCreate inflates the binding and
 * then wires the toolbar, the list and the ad, so the binding must exist before setPalette or
 * showWidgets touch it. Row clicks go back to the presenter's onWidgetClick, which can open one of
 * two widget configuration screens. The ad view is paused and resumed with the activity only while
 * ads may be shown.
 */
package com.belverel.sw.ion.ui_v2.widget.active_widgets_list

import milelin.MileLinPresenter
import milelin.MileLinView
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.widget.single_device_statistics.config.DeviceChangeRateWidgetConfigurationActivity
import com.belverel.sw.ion.ui_v2.widget.single_device_status.config.DeviceBatteryStateWidgetConfigurationActivity
import app.binding.AdListBinding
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
import app.milelin.ActiveWidgetAdapter
import app.milelin.ActiveWidgetModel

class MileLinListActivity : MvpActivity<MileLinView, MileLinPresenter>(), MileLinView {

    companion object {
        fun createIntent(context : Context) : Intent {
            return Intent(context, MileLinListActivity::class.java)
        }
    }

    /**
     * Resolved through Koin when the activity is constructed, then handed to the adapter.
     */
    private val widgetRepository : VibrationHelper = get()
    private val adManager : AdsInitializer = get()
    private val adListener : AdAnalyticsListener = get()
    /**
     * Starts at the app's alert dialog style and is replaced with the palette's alertDialogStyle
     * on each setPalette call.
     */
    private var paletteId = R.style.AppTheme_AlertDialog
    private lateinit var binding : AdListBinding
    /**
     * Records whether the light status bar style is applied, so each palette switch toggles it
     * only when the light or dark state actually changes.
     */
    private var statusBarLight = false
    
    /**
     * The click callback uses presenter?., so a click that arrives while no presenter is attached
     * is dropped.
     */
    private val adapter : ActiveWidgetAdapter by lazy {
        ActiveWidgetAdapter(
                asContext(),
                widgetRepository
        ) { widgetType, widgetId ->
            presenter?.onWidgetClick(widgetType, widgetId)
        }
    }

    /**
     * The toolbar is looked up on every access. It is null when the layout has none, and then all
     * toolbar setup and styling is skipped.
     */
    private val toolbar : Toolbar?
        get() = findViewById<Toolbar>(R.id.toolbar)

    override fun createPresenter() : MileLinPresenter =
            get()

    private fun loadAds() {
        if (adManager.canShowAds()) {
            // The consent flag decides which extras addNonPersonalizedExtras puts on the request.
            val adRequest = AdRequest.Builder().addNonPersonalizedExtras(
                    adManager.isConsentEnabled()
            ).build()
            binding.adView.apply {
                // The qualified this is needed because a bare adListener inside apply would name
                // the AdView's own property.
                adListener = this@MileLinListActivity.adListener
                loadAd(adRequest)
                fadeInAndVisible()
            }
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    private fun setupToolbar() {
        toolbar?.let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(true)
            }
            title = getString(R.string.title_active_widgets)
        }
    }

    private fun setupRecyclerView() {
        binding.itemList.apply {
            layoutManager = LinearLayoutManager(asContext()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            val decoration = DividerItemDecoration(
                    context,
                    LinearLayoutManager.VERTICAL
            )
            val divider = ContextCompat.getDrawable(
                    context,
                    R.drawable.divider_vertical_recycler_view
            )
            // If the drawable cannot be resolved, the decoration keeps its default divider.
            if (divider != null) {
                decoration.setDrawable(divider)
            }
            addItemDecoration(decoration)
            // The qualified this is needed because inside apply, adapter names the RecyclerView's
            // property.
            adapter = this@MileLinListActivity.adapter
            setHasFixedSize(true)
        }
    }

    override fun setPalette(palette : Palette) {
        adapter.setPalette(palette)
        paletteId = palette.alertDialogStyle
        toolbar?.apply {
            setBackgroundColor(palette.backgroundPrimary)
            setTitleTextColor(palette.foreground)
            setSubtitleTextColor(palette.foreground)
        }
        // Example: a light palette sets the light status bar and the flag to true. A later dark
        // palette toggles it back and clears the flag. Further dark palettes then leave the status
        // bar alone.
        if (palette.themeSetting.isDark) {
            window.statusBarColor = palette.backgroundPrimary
            toolbar?.apply {
                setNavigationIcon(R.drawable.ic_toolbar_arrow_back_night)
            }
            if (statusBarLight) {
                toggleLightStatusBar()
                statusBarLight = false
            }
        } else {
            window.statusBarColor = palette.backgroundPrimary
            toolbar?.apply {
                setNavigationIcon(R.drawable.ic_toolbar_arrow_back)
            }
            if (!statusBarLight) {
                setLightStatusBar()
                statusBarLight = true
            }
        }
        binding.contentLayout.setBackgroundColor(palette.backgroundPrimary)
        binding.titleText.apply {
            tintCompoundDrawables(palette.foreground)
            setTextColor(palette.foreground)
        }
    }

    /**
     * The title text serves as the empty-list message.
     */
    override fun showEmptyView() = binding.titleText.fadeInAndVisible()

    override fun showWidgets(widgets : List<ActiveWidgetModel>, editMode : Boolean) {
        // An empty list also empties the adapter, then shows the empty view.
        adapter.updateItems(widgets, editMode)
        if (widgets.isNotEmpty()) {
            binding.titleText.fadeOutAndGone()
        } else {
            showEmptyView()
        }
    }

    override fun openBatteryStateConfig(appWidgetId : Int) {
        startActivity(DeviceBatteryStateWidgetConfigurationActivity.createIntent(this, appWidgetId))
    }

    override fun openChangeRateConfig(appWidgetId : Int) {
        startActivity(DeviceChangeRateWidgetConfigurationActivity.createIntent(this, appWidgetId))
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        loadAds()
        // The result defaults to cancelled, so leaving by back or up reports RESULT_CANCELED.
        // Nothing shown here sets another result.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        // Up finishes the activity. The method returns false in every case, so normal menu
        // handling still continues.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return false
    }

    override fun onPause() {
        // Pauses only when ads are allowed.
        if (adManager.canShowAds()) {
            binding.adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // canShowAds is checked again on each resume. If it is now false, the ad view is hidden
        // even though onCreate may have shown it.
        if (adManager.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

}
