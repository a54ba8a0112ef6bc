/*
 * Hosts the troubleshooting fragment for one device and shows a banner ad beneath it. onCreate
 * puts the fragment into content_layout, built from the device_id and navigation_from_settings
 * extras that createIntent writes. It then loads the ad only when the ad initializer allows ads,
 * and otherwise fades the ad view out. The ad view is paused and resumed with the activity under
 * the same check, and the home button closes the screen.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import app.binding.AdContainerBinding
import app.ext.booleanExtra
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.stringExtra
import org.koin.android.ext.android.get

class TroubleshootingActivity : AppCompatActivity() {

    private val adManager: AdsInitializer = get()
    private val adListener: AdAnalyticsListener = get()
    /**
     * The same tag is used both to add the fragment and to find it again after recreation.
     */
    private val tag = TroubleshootingFragment::class.java.simpleName
    private val deviceId by stringExtra("device_id")
    private val fromSettings by booleanExtra(name = "navigation_from_settings")
    /**
     * Lazy, so a new fragment is only created on a fresh start; after recreation the restored
     * instance is reused instead.
     */
    private val fragment by lazy {
        TroubleshootingFragment.newInstance(
            deviceId = deviceId,
            navigationFromSettings = fromSettings
        )
    }

    private lateinit var binding: AdContainerBinding

    private fun showFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_layout, fragment, tag)
                .commit()
        } else {
            // After recreation only the restored fragment is re-attached
            supportFragmentManager.findFragmentByTag(tag)?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.content_layout, it, tag)
                    .commit()
            }
        }
    }

    private fun loadAd() {
        if (adManager.canShowAds()) {
            AdRequest.Builder()
                .addNonPersonalizedExtras(isAllowPersonalisedAds = adManager.isConsentEnabled())
                .build()
                .run {
                    binding.adView.apply {
                        // The listener is set before loadAd so that it receives the events of this
                        // request.
                        adListener = this@TroubleshootingActivity.adListener
                        loadAd(this@run)
                    }.fadeInAndVisible()
                }
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showFragment(savedInstanceState)
        loadAd()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> false
    }

    override fun onPause() {
        // Pausing is skipped when ads are not allowed, matching loadAd, which never loads the view
        // in that case.
        if (adManager.canShowAds()) {
            binding.adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Checked again on every resume, so a view that was showing fades out once ads are no
        // longer allowed.
        if (adManager.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    companion object {

        fun createIntent(
            context: Context,
            deviceId: String,
            navigationFromSettings: Boolean = false
        ) =
            Intent(context, TroubleshootingActivity::class.java).apply {
                putExtra("device_id", deviceId)
                putExtra("navigation_from_settings", navigationFromSettings)
            }
    }

}
