/*
 * Shows a purchase dialog for one colour theme, picked by the "product_id" argument, alongside an
 * all-themes bundle, a theme trial and an optional pricing link. onCreate asks the billing service
 * to restore purchases. onViewCreated reads formatted prices from purchaseManager.allProducts and
 * shows each purchase button only when its price exists; if neither price exists it shows an error
 * toast and dismisses. Clicks pass through the small on* handlers to helpers that launch the
 * billing flow or start a trial, log analytics and dismiss. Build instances with newInstance so
 * the product id argument is present.
 */
package teltelin

import com.belverel.sw.ion.R

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.analytics.events.AddOnEvents
import app.binding.ButtonRowBinding3
import app.billing.BillingService
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.extensions.withArguments
import app.extensions.lazyStringArgument
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeSetting
import app.solar.ThemeTrialManager
import analytics.AnalyticsTracker
import com.android.billingclient.api.ProductDetails
import org.koin.android.ext.android.get

class TelteLinDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateView, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ButtonRowBinding3

    private val pricingInfo: RemoteConfigManager = get()
    private val analytics: AnalyticsTracker = get()

    private val themeManager: ThemeProvider = get()
    private val buttonStyler: VibrationHelper = get()
    private val purchaseManager: BillingService = get()
    private val themeStore: ThemeTrialManager = get()

    /**
     * Holds the argument that newInstance stores under the same "product_id" key.
     */
    private val productIdArg by lazyStringArgument("product_id")

    private val allThemesProductId = "energy_monitor_all_themes"

    /**
     * Any product id other than the three listed gives null, which leaves the trial caption
     * disabled in onViewCreated.
     */
    private val currentTheme by lazy {
        when (productIdArg) {
            "energy_monitor_racing_green_theme" -> ThemeSetting.RACING_GREEN
            "energy_monitor_navy_theme" -> ThemeSetting.NAVY
            "energy_monitor_violet_theme" -> ThemeSetting.VIOLET
            else -> {
                null
            }
        }
    }

    /**
     * Unknown themes give an empty name, and that empty name still goes into button text and
     * analytics events.
     */
    private val singleThemeName by lazy {
        when (currentTheme) {
            ThemeSetting.RACING_GREEN -> {
                getString(R.string.theme_racing_green)
            }

            ThemeSetting.NAVY -> {
                getString(R.string.navy)
            }

            ThemeSetting.VIOLET -> {
                getString(R.string.violet)
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Used as the plural quantity for the caption; the remote config value is converted with
     * toInt().
     */
    private val themeCount: Int by lazy {
        pricingInfo.telteLinAddOnTrialLengthMinutes.toInt()
    }

    /**
     * A getter rather than a stored value, so each read queries the current product map; it is
     * null when the product or its one-time offer is missing.
     */
    private val allThemesToken: String?
        get() = purchaseManager.allProducts[allThemesProductId]
            ?.oneTimePurchaseOfferDetails
            ?.formattedPrice

    private val singleThemeToken: String?
        get() = purchaseManager.allProducts[productIdArg]
            ?.oneTimePurchaseOfferDetails
            ?.formattedPrice

    companion object {

        /**
         * withArguments returns a value that is cast back to this type.
         */
        fun newInstance(productId: String): TelteLinDialogFragment =
            TelteLinDialogFragment().withArguments {
                putString("product_id", productId)
            } as TelteLinDialogFragment
    }

    /**
     * Reads themeManager.theme at call time, so the colours match the theme that is active when
     * the view is built.
     */
    private fun applyTheme(binding: ButtonRowBinding3) {
        val theme = themeManager.theme
        binding.bodyLayout.setBackgroundColor(theme.backgroundPrimary)
        binding.footerText.setTextColor(theme.foreground)
        binding.messageText.setTextColor(theme.foreground)
        binding.captionText.setTextColor(theme.foreground)
    }

    private fun onBuySingleTheme(view: View) {
        purchaseSingleTheme()
    }

    private fun onBuyAllThemes(view: View) {
        purchaseAllThemes()
    }

    private fun onApplyTheme(view: View) {
        // checkNotNull throws if currentTheme is null; the caption listener that leads here is
        // attached only when currentTheme is non-null and its trial is valid.
        themeStore.startTrial(checkNotNull(currentTheme))
        analytics.logEvents(AddOnEvents.addOnThemeTrialStarted(singleThemeName))
        dismiss()
    }

    private fun onLearnMore(
        url: String,
        view: View,
    ) {
        openUrl(url)
        analytics.logEvents(AddOnEvents.addOnSubscriptionsViewed())
    }

    private fun purchaseAllThemes() {
        // A missing product leads to logging "All themes" as unavailable and showing the error
        // toast.
        val product: ProductDetails? = purchaseManager.allProducts[allThemesProductId]
        if (product != null) {
            purchaseManager.launchBillingFlow2(
                requireActivity(),
                product,
                null,
            )
            analytics.logEvents(AddOnEvents.addOnGetAllThemesClicked())
            dismiss()
        } else {
            analytics.logEvents(AddOnEvents.addOnProductUnavailable("All themes"))
            showPurchaseError()
        }
    }

    private fun purchaseSingleTheme() {
        val product: ProductDetails? = purchaseManager.allProducts[productIdArg]
        if (product != null) {
            purchaseManager.launchBillingFlow2(
                requireActivity(),
                product,
                null,
            )
            // singleThemeName was already resolved in onViewCreated at the view event log, so
            // reading it after dismiss() does not call getString again.
            dismiss()
            analytics.logEvents(AddOnEvents.addOnGetSingleThemesClicked(singleThemeName))
        } else {
            analytics.logEvents(AddOnEvents.addOnProductUnavailable(singleThemeName))
            showPurchaseError()
        }
    }

    /**
     * Dismisses after showing the toast; when reached from onViewCreated, the dialog closes as
     * soon as its view is created.
     */
    private fun showPurchaseError() {
        Toast.makeText(
            requireContext(),
            R.string.purchase_error,
            Toast.LENGTH_LONG,
        ).show()
        dismiss()
    }

    private fun openUrl(url: String) {
        // Any exception, for example when no app can handle the URI, is logged and reported in a
        // toast that includes the url.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url),
                ),
            )
        } catch (e: Exception) {
            analytics.logException(e)
            Toast
                .makeText(
                    requireActivity(),
                    getString(
                        R.string.sorry_the_viewer_app_url_does_not_seem_to_be_working_check_you_have_a_default_browser,
                        url,
                    ),
                    Toast.LENGTH_LONG,
                ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the view exists, so the prices read in onViewCreated come from whatever
        // products the billing service already holds.
        purchaseManager.restorePurchases()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ButtonRowBinding3.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Example: with no single-theme price and no all-themes price, no buttons are set up and
        // the dialog shows the error and dismisses.
        if (singleThemeToken == null && allThemesToken == null) {
            showPurchaseError()
        } else {
            if (singleThemeToken != null) {
                binding.positiveButton.text =
                    getString(
                        R.string.get_single_theme,
                        singleThemeName,
                        singleThemeToken,
                    )
                binding.positiveButton.setOnClickListener {
                    onBuySingleTheme(it)
                }
                binding.positiveButton.fadeInAndVisible()
            } else {
                binding.positiveButton.fadeOutAndGone()
            }

            if (allThemesToken != null) {
                binding.negativeButton.text = getString(R.string.get_all_themes, allThemesToken)
                binding.negativeButton.setOnClickListener {
                    onBuyAllThemes(it)
                }
                binding.negativeButton.fadeInAndVisible()
            } else {
                binding.negativeButton.fadeOutAndGone()
            }

            // themeCount is passed twice, once to select the plural form and once as the format
            // argument.
            binding.captionText.text =
                resources.getQuantityString(
                    R.plurals.listed_theme_count_themes,
                    themeCount,
                    themeCount,
                )

            // Without a known theme or a valid trial, the listener is cleared and the caption is
            // dimmed to 0.35 alpha, which leaves it visible but inert.
            if (currentTheme != null && themeStore.isTrialValid(currentTheme!!)) {
                binding.captionText.setOnClickListener {
                    onApplyTheme(it)
                }
                binding.captionText.alpha = 1.0f
            } else {
                binding.captionText.setOnClickListener(null)
                binding.captionText.alpha = 0.35f
            }

            // The footer link is shown only when remote config supplies a URL; otherwise the
            // footer fades out and is gone.
            pricingInfo.addOnPricingUrl?.let { url ->
                binding.footerText.setOnClickListener {
                    onLearnMore(url, it)
                }
                binding.footerText.fadeInAndVisible()
            } ?: run {
                binding.footerText.fadeOutAndGone()
            }

            // Attached after the listeners above, covering both buttons and the caption.
            buttonStyler.attachTouchListener(
                binding.positiveButton,
                binding.negativeButton,
                binding.captionText,
            )
            applyTheme(binding)

            // Logged only on the success branch, so a dialog that fails with the error toast never
            // records a view event.
            analytics.logEvents(AddOnEvents.addOnThemeViewed(singleThemeName))
        }
    }
}
