/*
 * Shows the accuracy-and-efficiency settings screen for one device, whose id comes from the intent
 * extra that createIntent sets. onCreate inflates the shared ad layout and sets up the toolbar,
 * with the device alias as the subtitle. It then places the fragment built from that id into the
 * ad frame and loads or hides the banner ad. The binding must be inflated before any toolbar or
 * theme call, because getToolbar and applyThemeColors read it. A help action appears only when
 * remote config supplies a URL, and actionItem keeps its icon tint in step with theme changes.
 */
package com.belverel.sw.ion.ui_v2.config.accuracy_and_efficiency

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdRequest
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.battery5.DeviceNameRegistry
import app.binding.AdIncludeBinding
import app.extensions.getClassName
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.stringExtra
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeSetting
import app.solar.model.Palette
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.EMBaseActivity
import org.koin.android.ext.android.get

class AccuracyAndEfficiencyActivity: EMBaseActivity() {

    private val settingsRepository: AdsInitializer = get()
    private val consentManager: AdAnalyticsListener = get()
    private val featureFlags: RemoteConfigManager = get()
    private val themeManager: ThemeProvider = get()
    private val deviceRepository: DeviceNameRegistry = get()

    /**
     * Read from the launching intent under KEY_DEVICE_ID, where createIntent stores it.
     */
    private val deviceId: String by stringExtra(KEY_DEVICE_ID)
    private lateinit var binding: AdIncludeBinding

    /**
     * Created lazily from deviceId on first access, which happens in commitFragment during
     * onCreate.
     */
    private val fragmentModel: AccuracyAndEfficiencyFragment by lazy {
        AccuracyAndEfficiencyFragment.createFragment(deviceId)
    }

    /**
     * Stays null until onCreateOptionsMenu finds a help item, and applyThemeColors skips tinting
     * while it is null.
     */
    private var actionItem: MenuItem? = null
    /**
     * Valid only after onCreate assigns binding; an earlier call throws because binding is
     * lateinit.
     */
    override fun getToolbar(): Toolbar = binding.includedPanel.root

    private val palette: Palette get() = themeManager.theme

    companion object {
        private const val KEY_DEVICE_ID = "device_id"

        fun createIntent(context: Context, deviceId: String): Intent =
            Intent(context, AccuracyAndEfficiencyActivity::class.java).apply {
                putExtra(KEY_DEVICE_ID, deviceId)
            }
    }

    override fun applyThemeColors(
        themeSetting: ThemeSetting,
        @ColorInt backgroundColor: Int,
        @ColorInt toolbarItemTint: Int,
    ) {
        super.applyThemeColors(themeSetting, backgroundColor, toolbarItemTint)
        binding.root.setBackgroundColor(backgroundColor)
        // Uses the dark back-arrow drawable when the theme setting is dark and the plain one
        // otherwise.
        val navIconRes = if (themeSetting.isDark) R.drawable.abc_ic_ab_back_material_dark else R.drawable.abc_ic_ab_back_material
        setNavigationIconRes(navIconRes)
        actionItem?.icon?.applyTint(toolbarItemTint)
    }

    override fun setupToolbar() {
        setSupportActionBar(getToolbar())
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
        }
        title = getString(R.string.accuracy_and_efficiency)
        setToolbarSubtitle(deviceRepository.getAlias(deviceId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdIncludeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Toolbar setup follows setContentView because getToolbar reads the inflated binding.
        setupToolbar()
        commitFragment()
        loadAds()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // With no configured URL, no help item is inflated and actionItem stays null.
        featureFlags.accuracyAndEfficiencyUrl?.let {
            menuInflater.inflate(R.menu.menu_help, menu)
            actionItem = menu.findItem(R.id.action_help)
            actionItem?.icon?.applyTint(palette.foreground)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return false
            }
            // The URL is read again at click time instead of being kept from menu creation.
            R.id.action_help -> featureFlags.accuracyAndEfficiencyUrl?.let { openUrl(it) }
        }
        return false
    }

    private fun commitFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.ad_frame_layout, fragmentModel, fragmentModel.getClassName())
            .commit()
    }

    private fun openUrl(url: String) {
        // Any failure to start a viewer, such as no app handling the URI, falls back to a long
        // toast that shows the URL as text.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(this@AccuracyAndEfficiencyActivity, getString(R.string.go_to_, url), Toast.LENGTH_LONG).show()
        }
    }

    private fun loadAds() {
        // When ads are allowed, the view gets the consent listener and a request whose extras
        // depend on isConsentEnabled, then fades in; otherwise it fades out and leaves the layout.
        if (settingsRepository.canShowAds()) {
            val request = AdRequest.Builder().addNonPersonalizedExtras(settingsRepository.isConsentEnabled()).build()
            binding.adView.apply {
                adListener = consentManager
                loadAd(request)
                fadeInAndVisible()
            }
        }
        else {
            binding.adView.fadeOutAndGone()
        }
    }

    override fun onResume() {
        super.onResume()
        // canShowAds is checked again on each resume, so the banner is hidden if ads became
        // disallowed after creation.
        if (settingsRepository.canShowAds()) {
            binding.adView.resume()
        }
        else {
            binding.adView.fadeOutAndGone()
        }
    }

    override fun onPause() {
        // Pausing happens only while ads are allowed, and always before
        // super.onPause.
        if (settingsRepository.canShowAds()) {
            binding.adView.pause()
        }
        super.onPause()
    }
}
