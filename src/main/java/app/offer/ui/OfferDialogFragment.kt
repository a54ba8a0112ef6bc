/*
 * Shows a subscription offer dialog. It logs a display event on creation and inflates the layout
 * into `binding`. Once the view exists, it shows a countdown to the offer expiry, or hides that
 * text if the expiry has passed. It then wires the close button to dismiss, applies theme colours
 * and hands the button to the VibrationHelper. `binding` is lateinit and assigned in onCreateView,
 * so applyColors and onViewCreated must only run after it.
 */
package app.offer.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.analytics.events.SubscriptionEvents
import app.binding.OfferDialogBinding
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.util.TimeUtils
import analytics.AnalyticsTracker
import ion3.DurationFormatter
import org.koin.android.ext.android.get

class OfferDialogFragment : DialogFragment() {

    private val settingsRepo: DurationFormatter =
        get<DurationFormatter>()
    private val offerRepo: RemoteConfigManager =
        get<RemoteConfigManager>()
    private val tracker: VibrationHelper =
        get<VibrationHelper>()
    private val colors: ThemeProvider =
        get<ThemeProvider>()
    private val analytics: AnalyticsTracker =
        get<AnalyticsTracker>()

    private lateinit var binding: OfferDialogBinding

    /**
     * A getter rather than a stored value, so each access reads RemoteConfigManager again.
     */
    private val expiryTime
        get() = offerRepo.subscriptionPromo15off2yearsExpiryTimeMillis

    private fun onCloseClicked(view: View) = dismiss()

    /**
     * Reads `colors.theme` once, so all four views get colours from the same palette.
     */
    private fun applyColors() {
        val palette = colors.theme
        binding.card.setCardBackgroundColor(palette.backgroundPrimary)
        binding.offerExpiry.setTextColor(palette.blue)
        binding.offerTitle.setTextColor(palette.foreground)
        binding.closeButton.backgroundTintList = ColorStateList.valueOf(palette.blue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent from onCreate, so the event is logged again whenever the system recreates the
        // fragment.
        analytics.logEvents(SubscriptionEvents.subscriptionOffersDialogDisplayed())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = OfferDialogBinding.inflate(inflater).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding
        // If expiry is 90,000 ms after now, formatDuration receives about 90,000 and the result
        // fills the offer_expiry string. An expiry equal to or before now hides the text.
        if (expiryTime > TimeUtils.nowMillis()) {
            val timeRemaining = settingsRepo.formatDuration(expiryTime - TimeUtils.nowMillis())
            val expiryText = getString(com.belverel.sw.ion.R.string.offer_expiry, timeRemaining)
            binding.offerExpiry.text = expiryText
            binding.offerExpiry.fadeInAndVisible()
        } else {
            binding.offerExpiry.fadeOutAndGone()
        }
        binding.closeButton.setOnClickListener { onCloseClicked(it) }
        applyColors()
        // Runs after the click listener is set, so the close button has both its click listener
        // and this touch listener.
        tracker.attachTouchListener(binding.closeButton)
    }

    companion object {
        fun create() = OfferDialogFragment()
    }
}
