/*
 * Shows a dialog that offers a one-time purchase to remove ads, a route to subscription
 * alternatives, and an optional pricing link. Dependencies are resolved from Koin when the
 * fragment is constructed. onCreate asks the billing service to restore purchases, onCreateView
 * inflates the binding, and onViewCreated fills the view only when the product has a formatted
 * one-time price; otherwise it shows an error toast and dismisses. Each button action starts
 * another screen or the billing flow, dismisses the dialog and logs an analytics event.
 */
package app.ui.removeads

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import analytics.AnalyticsTracker
import app.billing.BillingService
import app.binding.IncludePanelBinding
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setButtonTint
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import org.koin.android.ext.android.get

class RemoveAdsDialog : DialogFragment() {
    companion object {
        fun newInstance(): RemoveAdsDialog {
            return RemoveAdsDialog()
        }
    }

    private val pricingUrlProvider: RemoteConfigManager = get()
    private val analytics: AnalyticsTracker = get()
    private val theme: ThemeProvider = get()
    private val buttonStyler: VibrationHelper = get()

    /**
     * Assigned in onCreateView, so any method that touches it must run after that.
     */
    private lateinit var binding: IncludePanelBinding
    private val billingManager: BillingService = get()

    /**
     * Key into billingManager.allProducts for both the price lookup and the purchase, and the
     * value logged when the product is missing.
     */
    private val productId by lazy { "energy_monitor_no_ads" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingManager.restorePurchases()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = IncludePanelBinding.inflate(inflater)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a price the dialog closes at once, so nothing below runs and the viewed event is
        // not logged.
        if (getProductPrice() == null) {
            showPurchaseError()
            return
        }

        if (getProductPrice() != null) {
            binding.removeAdsOnlyButton.run {
                text = getString(R.string.str_remove_ads_price, getProductPrice())
                setOnClickListener { onRemoveAdsClicked(it) }
                fadeInAndVisible()
            }
        } else {
            binding.removeAdsOnlyButton.fadeOutAndGone()
        }

        binding.subscriptionAlternativesButton.setOnClickListener { onSubscriptionAlternativesClicked(it) }

        // The learn-more label is clickable and visible only when remote config supplies a URL.
        val pricingUrl = pricingUrlProvider.addOnPricingUrl
        if (pricingUrl != null) {
            binding.learnMoreAboutPricingLabel.setOnClickListener {
                onLearnMoreClicked(pricingUrl, it)
            }
            binding.learnMoreAboutPricingLabel.fadeInAndVisible()
        } else {
            binding.learnMoreAboutPricingLabel.fadeOutAndGone()
        }

        buttonStyler.attachTouchListener(binding.removeAdsOnlyButton, binding.subscriptionAlternativesButton)

        applyThemeColors()

        analytics.logEvents(app.analytics.events.AddOnEvents.addOnRemoveAdsViewed())
    }

    private fun applyThemeColors() {
        val theme = this.theme.theme
        binding.container.setBackgroundColor(theme.backgroundPrimary)

        binding.mainTextTv.setTextColor(theme.foreground)
        binding.secondaryTextTv.setTextColor(theme.foreground)

        binding.removeAdsOnlyButton.setButtonTint(theme.blue)
        binding.subscriptionAlternativesButton.setButtonTint(theme.blue)
    }


    /**
     * Returns null when the product is absent from allProducts, has no one-time offer details, or
     * has no formatted price; each call reads allProducts again.
     */
    private fun getProductPrice(): String? =
        billingManager.allProducts[productId]?.getOneTimePurchaseOfferDetails()?.getFormattedPrice()

    private fun openBillingOptions() {
        startActivity(
            BillingOptionsActivity.createIntent(requireActivity(), false)
        )
        dismiss()
        analytics.logEvents(app.analytics.events.AddOnEvents.addOnViewSubscriptionAlternatives())
    }

    private fun onRemoveAdsClicked(view: View) {
        purchaseRemoveAds()
    }

    private fun onSubscriptionAlternativesClicked(view: View) {
        openBillingOptions()
    }

    private fun onLearnMoreClicked(url: String, view: View) {
        openUrl(url)
        analytics.logEvents(app.analytics.events.AddOnEvents.addOnSubscriptionsViewed())
    }

    /**
     * The product is looked up again at click time instead of reusing the view-setup result, so it
     * can be missing here even after a price was shown.
     */
    private fun purchaseRemoveAds() {
        val productDetails = billingManager.allProducts[productId]
        if (productDetails != null) {
            // The dialog is dismissed right after launching the flow, and the flow's outcome is
            // not observed here.
            billingManager.launchBillingFlow2(
                requireActivity(),
                productDetails,
                null,
            )
            dismiss()
            analytics.logEvents(app.analytics.events.AddOnEvents.addOnRemoveAdsClicked())
        } else {
            analytics.logEvents(app.analytics.events.AddOnEvents.addOnProductUnavailable(productId))
            showPurchaseError()
        }
    }

    /**
     * Also serves as the early exit from onViewCreated; requireContext throws if the fragment is
     * no longer attached.
     */
    private fun showPurchaseError() {
        Toast.makeText(requireContext(), R.string.para_failed_to_launch_purchase_flow, Toast.LENGTH_LONG)
            .show()
        dismiss()
    }

    /**
     * A failure to start a viewer, such as no app able to handle the URL, is logged and reported
     * in a toast that includes the URL, and the dialog stays open.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            analytics.logException(e)
            Toast.makeText(
                requireActivity(),
                getString(R.string.str_could_not_open_the_browser_s, url), Toast.LENGTH_LONG,
            )
                .show()
        }
    }
}
