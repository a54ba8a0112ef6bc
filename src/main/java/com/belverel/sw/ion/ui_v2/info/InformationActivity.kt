/*
 * Shows an information screen that hosts an AboutFragment, with a back-navigating toolbar and an
 * optional banner ad. onCreate inflates the binding first because the toolbar, the fragment
 * container and the ad view all read from it. It then sets up the toolbar, adds the fragment and
 * configures the ad. The ad view is paused and resumed with the activity only while ads may be
 * shown; otherwise it is faded out and hidden.
 */
package com.belverel.sw.ion.ui_v2.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.binding.AdIncludeBinding
import app.extensions.getClassName
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.solar.ThemeSetting
import app.ui.about.AboutFragment
import app.ui.toolbar.BaseToolbarActivity
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import org.koin.android.ext.android.get

class InformationActivity : BaseToolbarActivity() {
    /**
     * Assigned in onCreate before anything else reads it, so calling getToolbar earlier would
     * throw.
     */
    private lateinit var binding: AdIncludeBinding

    private lateinit var infoFragment: AboutFragment

    private val adSettings : AdsInitializer = get()
    private val adListener : AdAnalyticsListener = get()

    /**
     * When ads are allowed, builds a request whose non-personalized extras depend on consent,
     * attaches the analytics listener, loads the ad and fades the view in. Otherwise it only hides
     * the view.
     */
    private fun setupAdView() {
        if(adSettings.canShowAds()) {
            val request = AdRequest.Builder().addNonPersonalizedExtras(adSettings.isConsentEnabled()).build()
            val ad = binding.adView
            ad.adListener = adListener
            ad.loadAd(request)
            binding.adView.fadeInAndVisible()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    private fun addInfoFragment() {
        infoFragment = AboutFragment()
        // Using replace swaps out any fragment already in the container, and the fragment is
        // tagged with its class name.
        supportFragmentManager.beginTransaction()
            .replace(binding.frameLayout.id, infoFragment, infoFragment.getClassName())
            .commit()
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, InformationActivity::class.java)
    }

    override fun getToolbar(): Toolbar = binding.includedPanel.root

    override fun applyThemeColors(themeSetting: ThemeSetting, primaryColor: Int, secondaryColor: Int) {
        super.applyThemeColors(themeSetting, primaryColor, secondaryColor)
        binding.root.setBackgroundColor(primaryColor)
        // Dark themes get the outlined arrow and light themes get the solid one.
        navigationIconRes = if(themeSetting.isDark) R.drawable.ic_arrow_left_solid_outline else R.drawable.ic_arrow_left_solid
    }

    override fun setupToolbar() {
        setSupportActionBar(getToolbar())
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeButtonEnabled(true)
        }
        title = getString(R.string.app_info)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdIncludeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        addInfoFragment()
        setupAdView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only home/up is handled, and it closes the screen. Every other item returns false so it
        // is left unconsumed.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return false
    }

    override fun onPause() {
        if(adSettings.canShowAds()) {
            // The ad is paused before the base onPause runs.
            binding.adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Ad permission is checked again on every resume, so a view whose ads became disallowed is
        // hidden rather than resumed.
        if(adSettings.canShowAds()) {
            binding.adView.resume()
        } else
            binding.adView.fadeOutAndGone()
    }
}
