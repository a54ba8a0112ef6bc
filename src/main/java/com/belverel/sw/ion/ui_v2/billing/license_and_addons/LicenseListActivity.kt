/*
 * Hosts the license list fragment under a themed toolbar and routes toolbar actions to that
 * fragment. onCreate registers the activity as the event receiver's listener, sets the layout and
 * toolbar, then places the fragment; onDestroy unregisters it. The two menu items are shown or
 * hidden each time the menu is built, from the billing service's pending state and a remote config
 * flag. Redeeming a promo code only sets a flag, and the next onResume turns it into a fragment
 * refresh. Any event from the receiver finishes the screen.
 */
package com.belverel.sw.ion.ui_v2.billing.license_and_addons

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.ui.toolbar.BaseToolbarActivity
import app.billing.BillingService
import app.broadcast.IonEventReceiver
import com.belverel.sw.ion.R
import app.ext.applyTint
import app.extensions.getClassName
import app.solar.model.Palette
import org.koin.android.ext.android.get
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeSetting

class LicenseListActivity : BaseToolbarActivity(), IonEventReceiver.Listener {

    companion object {

        fun createIntent(context: Context): Intent =
            Intent(context, LicenseListActivity::class.java)

    }

    private val themeManager: IonEventReceiver = get()
    private val licenseManager: BillingService = get()
    private val themeRepository: ThemeProvider = get()
    private val entitlements: RemoteConfigManager = get()

    /**
     * Built once, on first use; listFragment returns this same instance, so the transaction and
     * the later restorePurchases and refreshLicenses calls all reach the one fragment.
     */
    private val fragment by lazy { LicenseListFragment.newInstance() }

    private val palette: Palette get() = themeRepository.theme
    private val listFragment get() = fragment

    private var themeItem: MenuItem? = null
    private var billingItem: MenuItem? = null

    private val isAddonsAvailable get() = entitlements.isFeaturePlayPromoCodeDeeplinkEnabled
    private val isLicenseAvailable get() = licenseManager.isPending

    // Set once the promo code dialog completes; the list reloads on the next resume.
    private var pendingRefresh = false

    override fun getToolbar(): Toolbar
        = findViewById<Toolbar>(R.id.toolbar)

    /**
     * Called by the fragment once it has the palette; it picks the back icon from the theme mode,
     * so a dark setting gets the light arrow and a light setting the dark one.
     */
    override fun applyThemeColors(
        themeSetting: ThemeSetting,
        backgroundColor: Int,
        foregroundColor: Int
    ) {
        super.applyThemeColors(themeSetting, backgroundColor, foregroundColor)
        // themeItem is still null until the options menu is built, so an early call skips this
        // tint.
        themeItem?.icon?.applyTint(foregroundColor)

        val resId = when {
            themeSetting.isDark -> R.drawable.ic_back_light
            else -> R.drawable.ic_back_dark
        }
        navigationIconRes = resId
    }

    override fun setupToolbar() {
        super.setupToolbar()
        title = getString(R.string.license_and_addons_title)
        // This plain icon only lasts until applyThemeColors swaps in the dark or light variant.
        navigationIconRes = R.drawable.ic_back
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeManager.setListener(this)
        setContentView(R.layout.activity_license_list)
        setupToolbar()
        showListFragment()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_licenses, menu)

        themeItem = menu.findItem(R.id.menuItemTheme)
        // Visibility is read fresh on every menu creation, so a change in the pending state only
        // shows after the menu is rebuilt.
        when {
            isLicenseAvailable -> {
                themeItem?.icon?.applyTint(palette.foreground)
                themeItem?.isVisible = true
            }

            else -> themeItem?.isVisible = false

        }

        // Same pattern as above, keyed on the remote config flag rather than the billing state.
        billingItem = menu.findItem(R.id.menuItemBilling)
        when {
            isAddonsAvailable -> {
                billingItem?.icon?.applyTint(palette.foreground)
                billingItem?.isVisible = true
            }

            else -> billingItem?.isVisible = false
        }


        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        themeManager.unregister()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            // Up navigation closes the screen and reports the event as handled.
            android.R.id.home -> {
                finish()
                return true
            }

            // These branches do their work but still return false, so the event is not reported as
            // consumed.
            R.id.menuItemBilling -> {
                showAddonsDialog()
                false
            }

            R.id.menuItemTheme -> {
                listFragment.restorePurchases()
                false
            }

            else -> false
        }
    }

    override fun onResume() {
        super.onResume()
        // The refresh waits until the screen is back in front, then the flag is cleared so it runs
        // only once per redeemed code.
        when {
            pendingRefresh -> {
                listFragment.refreshLicenses()
                pendingRefresh = false
            }
        }
    }

    /**
     * Any event from the registered receiver closes this screen.
     */
    override fun onIonEvent() {
        finish()
    }

    private fun showListFragment() {
        // Replaces whatever is in the content container and tags the fragment with its class name.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layoutContent, listFragment, listFragment.getClassName())
            .commit()
    }

    private fun showAddonsDialog() {
        // The callback only records that a refresh is due; onResume performs it.
        RedeemPromoCodeDialogFragment
            .newInstance {
                pendingRefresh = true
            }
            .show(
                supportFragmentManager,
                RedeemPromoCodeDialogFragment::class.java.name
            )
    }
}
