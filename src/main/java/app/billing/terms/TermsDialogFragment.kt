/*
 * Shows a bottom sheet that lists either subscription or license terms, with a close icon and an
 * action button. The PremiumCategory stored in the arguments picks the list. create stores the
 * category and the button choice as enum names, and the lazy properties parse them back on first
 * access. onViewCreated sets the header, builds the list, wires the clicks, applies the theme
 * colors and logs a viewed event. The close icon logs a cancel event and dismisses; the action
 * button logs an accept event, runs the setOnDismissAction callback and dismisses.
 */
package app.billing.terms

import com.belverel.sw.ion.R

import analytics.AnalyticsTracker

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import app.analytics.events.BillingOptionsEvents
import app.extensions.withArgs
import app.binding.ScrollListBinding
import app.haptics.VibrationHelper
import app.palette.PaletteAdapter
import app.premium.PremiumCategory
import app.premium.PremiumCategory.Licenses
import app.premium.PremiumCategory.Subscriptions
import app.premium.PremiumItem as TermItem
import app.solar.ThemeProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import org.koin.android.ext.android.get

class TermsDialogFragment : DialogFragment() {
    private val billingViewModel: ThemeProvider = get()
    /**
     * Reads the enum name that create stores. Missing arguments or a missing key fall back to
     * Subscriptions, and a name that PremiumCategory.valueOf does not know throws
     * IllegalArgumentException.
     */
    private val billingOption by lazy {
        arguments?.getString("show_licenses_first")
            ?.let { PremiumCategory.valueOf(it) }
            ?: PremiumCategory.Subscriptions
    }

    /**
     * Missing arguments or a missing key give Ok; the chosen entry's labelRes becomes the action
     * button text in onViewCreated.
     */
    private val buttonAction by lazy {
        arguments?.getString("button_action")
            ?.let { ButtonAction.valueOf(it) } ?: ButtonAction.Ok
    }

    enum class ButtonAction(val labelRes: Int) {
        AcceptAndContinue(R.string.action_accept_continue),
        Ok(R.string.ok)
    }

    /**
     * Created in setupTerms; bindColors assigns its palette, so setupTerms must run before
     * bindColors.
     */
    private lateinit var termsAdapter: PaletteAdapter
    private val eventTracker: VibrationHelper = get()
    private val screenTracker: AnalyticsTracker = get()
    /**
     * Only onAcceptClick runs this, just before dismiss. It is held in this instance rather than
     * in the arguments bundle, so it stays null unless setOnDismissAction was called on this
     * object.
     */
    private var onDismissAction: (() -> Unit)? = null
    private lateinit var binding: ScrollListBinding

    /**
     * with makes the theme the receiver, so backgroundPrimary, foreground and blue are read from
     * billingViewModel.theme; the adapter gets the same palette the views are tinted with.
     */
    private fun bindColors(binding: ScrollListBinding) = with(billingViewModel.theme) {
        termsAdapter.palette = this
        binding.scrollView.setBackgroundColor(backgroundPrimary)
        binding.iconImage.setColorFilter(foreground)
        binding.footerText.setTextColor(foreground)
        binding.emptyText.setTextColor(foreground)

        binding.actionButton.backgroundTintList = ColorStateList.valueOf(blue)
    }

    // Expands the bottom sheet dialog programmatically
    private fun TermsDialogFragment.expandBottomSheet() {
        // onCreateDialog returns a BottomSheetDialog, and its sheet container is what the
        // design_bottom_sheet lookup finds.
        val dialog = dialog!!

        val bottomSheet =
            dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout

        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Logs the cancelled event for the current category, then dismisses without running
     * onDismissAction.
     */
    private fun TermsDialogFragment.onDismissClick(it: View) {
        when (billingOption) {
            Subscriptions -> BillingOptionsEvents.subsTermsCancelled()
            Licenses -> BillingOptionsEvents.licenseTermsCancelled()
        }.let(screenTracker::logEvents)
        dismiss()
    }

    /**
     * Logs the accepted event, runs onDismissAction if one was set, and only then requests
     * dismiss.
     */
    private fun TermsDialogFragment.onAcceptClick(it: View) {
        when (billingOption) {
            Subscriptions -> BillingOptionsEvents.subsTermsAccepted()
            Licenses -> BillingOptionsEvents.licenseTermsAccepted()
        }.let(screenTracker::logEvents)
        onDismissAction?.invoke()
        dismiss()
    }

    private fun setupTerms() {
        termsAdapter = PaletteAdapter(requireContext())
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }

            // The custom divider drawable replaces the default only when getDrawable finds it;
            // otherwise the decoration keeps its default divider.
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            ).also {
                ContextCompat.getDrawable(context, R.drawable.divider_drawable)
                    ?.also(it::setDrawable)
            }.let {
                addItemDecoration(it)
            }
            adapter = termsAdapter
        }

        // Subscriptions gets six items (three subscription terms plus three shared legal ones),
        // and Licenses gets five (two license terms plus the same three legal ones). The when
        // covers every PremiumCategory, so it needs no else.
        val terms = when (billingOption) {
            Subscriptions -> listOf(
                TermItem(getString(R.string.terms_subscription_term_1)),
                TermItem(getString(R.string.terms_subscription_term_2)),
                TermItem(getString(R.string.terms_subscription_term_3)),
                TermItem(getString(R.string.terms_legal_1)),
                TermItem(getString(R.string.terms_legal_2)),
                TermItem(getString(R.string.terms_legal_3))
            )
            Licenses -> listOf(
                TermItem(getString(R.string.terms_license_term_1)),
                TermItem(getString(R.string.terms_license_term_2)),
                TermItem(getString(R.string.terms_legal_1)),
                TermItem(getString(R.string.terms_legal_2)),
                TermItem(getString(R.string.terms_legal_3)),
            )
        }
        termsAdapter.submitItems(terms)
    }

    fun setOnDismissAction(action: () -> Unit) {
        onDismissAction = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireActivity()).apply {
            // requestFeature has to be called before the dialog content is set, which is why it
            // runs here at creation.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

    /**
     * The binding is kept in the lateinit field so that onViewCreated and the helpers can reach
     * the views.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ScrollListBinding.inflate(inflater).also { binding = it }.root


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This listener is never removed, so every layout pass sets the sheet back to expanded,
        // not only the first one.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            expandBottomSheet()
        }


        binding.emptyText.text = when (billingOption) {
            Subscriptions -> R.string.terms_subscription_and_legal
            Licenses -> R.string.terms_and_legal
        }.let(::getString)

        setupTerms()


        binding.iconImage.setOnClickListener { onDismissClick(it) }
        binding.actionButton.text = getString(buttonAction.labelRes)
        binding.actionButton.setOnClickListener { onAcceptClick(it) }

        // Attach listeners
        eventTracker.attachTouchListener(binding.iconImage, binding.actionButton)


        // Must stay after setupTerms, because it writes to the termsAdapter that setupTerms
        // creates.
        bindColors(binding)

        when (billingOption) {
            Subscriptions -> BillingOptionsEvents.subsTermsViewed()
            Licenses -> BillingOptionsEvents.licenseTermsViewed()
        }.let(screenTracker::logEvents)

    }

    /**
     * The keys must match the ones the lazy properties read. Enum names are stored so that valueOf
     * can parse them back.
     */
    companion object Factory {
        fun create(
            billingOption: PremiumCategory,
            buttonAction: ButtonAction
        ) = TermsDialogFragment().withArgs {
            putString("show_licenses_first", billingOption.name)
            putString("button_action", buttonAction.name)
        } as TermsDialogFragment
    }
}
