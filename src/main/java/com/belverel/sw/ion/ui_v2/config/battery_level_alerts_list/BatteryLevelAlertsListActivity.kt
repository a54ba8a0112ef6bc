/*
 * Shows one device's battery-level alert settings list in either charge or discharge mode, with a
 * banner ad below it. Callers start it through chargeIntent or dischargeIntent, which set the
 * device_id, device_name and mode extras that the stringExtra delegates read back. onCreate
 * inflates the layout, sets up the toolbar, places AlertSettingsListFragment in the container and
 * loads the ad, in that order. The ad view is paused and resumed with the lifecycle only while
 * alertsRepository.canShowAds() is true, and it is hidden otherwise. Both Back and Up are gated by
 * the list fragment.
 */
package com.belverel.sw.ion.ui_v2.config.battery_level_alerts_list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdRequest
import app.alert.AlertProfile
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import com.belverel.sw.ion.R
import app.binding.AdIncludeBinding
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.stringExtra
import app.extensions.getClassName
import org.koin.android.ext.android.get
import app.solar.ThemeSetting
import app.ui.toolbar.BaseToolbarActivity

class BatteryLevelAlertsListActivity : BaseToolbarActivity() {
    private lateinit var binding: AdIncludeBinding
    private val alertsRepository: AdsInitializer = get()
    private val adListener: AdAnalyticsListener = get()

    /**
     * The keys must match the ones written by the companion intent builders.
     */
    private val deviceId by stringExtra("device_id")
    private val deviceName by stringExtra("device_name")
    private val modeArg by stringExtra("mode")
    /**
     * Parsed on every access with valueOf. The extra must exactly match a constant name such as
     * "Charge", or IllegalArgumentException is thrown.
     */
    private val mode: AlertProfile get() = AlertProfile.valueOf(modeArg)

    /**
     * Lazy, so a single fragment is created on first use, after the extras are available. The same
     * instance is shown and queried on Back.
     */
    private val listFragment by lazy {
        AlertSettingsListFragment.newInstance(deviceId, deviceName, mode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =AdIncludeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must follow setContentView, because getToolbar reads binding.
        setupToolbar()
        showListFragment()
        setupAds()
    }

    override fun onPause() {
        // The ad view is paused only when ads are enabled.
        if (alertsRepository.canShowAds())
            binding.adView.pause()
        super.onPause()
    }

    override fun applyThemeColors(
        themeSetting: ThemeSetting,
        backgroundColor: Int,
        foregroundColor: Int
    ) {
        super.applyThemeColors(themeSetting, backgroundColor, foregroundColor)
        with(binding) {
            root.setBackgroundColor(backgroundColor)
            // Uses a white arrow on dark themes and a black one otherwise, so the icon contrasts
            // with the background.
            setNavigationIconRes(
                if (themeSetting.isDark) R.drawable.ic_arrow_back_white_24
                else R.drawable.ic_arrow_back_black_24
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up is routed through onBackPressed, so it passes the same fragment check as the Back
            // key.
            android.R.id.home -> onBackPressed()
        }
        return false
    }

    override fun onBackPressed() {
        // The screen closes only when shouldRetainPresenter returns true. Otherwise the press is
        // consumed and nothing else happens.
        if (listFragment.shouldRetainPresenter()) {
            super.onBackPressed()
        }
    }

    override fun setupToolbar() {
        getToolbar()?.let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(true)
            }
            // Picks one title per AlertProfile value. The when must cover every constant to
            // compile.
            title = when (mode) {
                AlertProfile.Discharge -> getString(R.string.discharge_levels)
                AlertProfile.Charge -> getString(R.string.charge_levels)
            }
        }
    }

    override fun getToolbar(): Toolbar? = binding.includedPanel.root

    private fun setupAds() {
        if (alertsRepository.canShowAds()) {
            // Builds a request only when ads are allowed, passing the consent flag to
            // addNonPersonalizedExtras.
            val request = AdRequest.Builder().addNonPersonalizedExtras(
                alertsRepository.isConsentEnabled()
            ).build()

            with(binding.adView) {
                setAdListener(adListener)
                loadAd(request)
                fadeInAndVisible()
            }
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    // Load the fragment into fragment_container
    private fun showListFragment() {
        // Runs on every onCreate. After re-creation, whatever the container holds is replaced by
        // this activity's lazily created instance, tagged with its class name.
        supportFragmentManager.beginTransaction().replace(
            R.id.ad_frame_layout,
            listFragment,
            listFragment.getClassName()
        ).commit()
    }

    override fun onResume() {
        super.onResume()
        // canShowAds is checked again on each resume, so an ad view that is no longer allowed gets
        // hidden.
        if (alertsRepository.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    companion object {
        fun chargeIntent(context: Context, deviceId: String, deviceName: String): Intent {
            // Stores the enum name in mode so the valueOf call in mode can read it back.
            return Intent(context, BatteryLevelAlertsListActivity::class.java).apply {
                putExtra("device_id", deviceId)
                putExtra("device_name", deviceName)
                putExtra("mode", AlertProfile.Charge.name)
            }
        }

        fun dischargeIntent(context: Context, deviceId: String, deviceName: String): Intent {
            // Same extras as chargeIntent, differing only in the Discharge mode value.
            return Intent(context, BatteryLevelAlertsListActivity::class.java).apply {
                putExtra("device_id", deviceId)
                putExtra("device_name", deviceName)
                putExtra("mode", AlertProfile.Discharge.name)
            }
        }
    }
}
