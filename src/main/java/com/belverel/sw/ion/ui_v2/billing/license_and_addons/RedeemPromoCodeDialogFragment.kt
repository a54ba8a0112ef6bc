/*
 * Collects a promo code in a single-line field, themes the dialog from the current palette and
 * passes the trimmed code to redeem. The keyboard's Done action and the submit button both call
 * redeem, and a text watcher keeps the button's enabled state and tint in step with the input. One
 * exact phrase, matched case-insensitively, starts a background refreshDevices call and shows a
 * toast. Any other code goes to the Play Store redeem URL. The optional onRedeemed callback is set
 * only through newInstance.
 */
package com.belverel.sw.ion.ui_v2.billing.license_and_addons

import analytics.AnalyticsTracker
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.binding.FormBinding
import app.core.showSoftInput
import app.devices.store.DeviceRepository
import app.ext.tintCompoundDrawables
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import com.belverel.sw.ion.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

class RedeemPromoCodeDialogFragment : DialogFragment() {

    /**
     * Set by newInstance and may be null; redeem calls it before it tries to open the store.
     */
    private var onRedeemed: (() -> Unit)? = null
    /**
     * Read from remote config each time it is accessed, but only read once in onViewCreated to
     * build the length filter.
     */
    private val maxCodeLength: Int
        get() = billingRepository.featurePlayPromoCodeCharacterLimit

    private lateinit var binding: FormBinding

    private val billingRepository: RemoteConfigManager = get()
    private val themeManager: ThemeProvider = get()
    private val tracker: VibrationHelper = get()
    private val promoCodeRepository: DeviceRepository = get()
    private val errorReporter: AnalyticsTracker = get()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FormBinding.inflate(inflater)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Posting runs showSoftInput after the current UI pass, once the field is attached and can
        // take focus.
        binding.promoCodeInputField.post {
            requireContext().showSoftInput(binding.promoCodeInputField)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyTheme(binding)

        binding.promoCodeInputField.apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            isSingleLine = true
            setLines(1)
            setHorizontallyScrolling(false)
            imeOptions = EditorInfo.IME_ACTION_DONE
            setText("")
            // Replaces any earlier filters; input longer than the remote limit is cut at the limit
            // as it is typed.
            filters = arrayOf(InputFilter.LengthFilter(maxCodeLength))

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    updateButtonState(s)
                }
            })

            // Returns true to consume Done, so the keyboard does not also run its default Done
            // handling; other actions return false and keep their default handling.
            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        redeem(binding.promoCodeInputField.text.toString().trim())
                        true
                    }

                    else -> false
                }
            }
        }

        binding.submitButton.setOnClickListener {
            redeem(binding.promoCodeInputField.text.toString().trim())
        }

        // Sets the first state by hand, because the watcher fires only on later edits; the text is
        // empty here, so the button starts disabled and grey.
        updateButtonState(binding.promoCodeInputField.text)
        tracker.attachTouchListener(binding.submitButton)
    }

    private fun applyTheme(vh: FormBinding) {
        val theme = themeSettings

        vh.contentLayout.setBackgroundColor(theme.backgroundPrimaryDark)

        vh.footerText.setBackgroundColor(theme.backgroundPrimary)
        vh.footerText.setTextColor(theme.foreground)

        vh.promoCodeInputField.setBackgroundColor(theme.backgroundPrimaryDark)
        vh.promoCodeInputField.setTextColor(theme.foreground)
        vh.promoCodeInputField.setHintTextColor(theme.grey)
        vh.promoCodeInputField.tintCompoundDrawables(theme.foreground)

        vh.labelText.setTextColor(theme.foreground)

        vh.dividerTop.setBackgroundColor(theme.divider)
        vh.dividerBottom.setBackgroundColor(theme.divider)
    }

    private fun redeem(code: String) {
        // Matches the phrase in any letter case, e.g. "Clear Billing Data". This branch returns
        // before dismiss, so the dialog stays open.
        if (code.equals("clear billing data", ignoreCase = true)) {
            // The launch is not tied to this fragment's lifecycle, so refreshDevices runs on the
            // IO dispatcher even if the dialog closes first.
            CoroutineScope(Dispatchers.IO).launch {
                promoCodeRepository.refreshDevices()
            }
            Toast.makeText(requireContext(), "Billing data cleared.", Toast.LENGTH_LONG).show()
            return
        } else {
            // Runs before the store is opened, so the callback fires even when startActivity then
            // throws.
            onRedeemed?.invoke()
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/redeem?code=$code")
                )
                startActivity(intent)
            } catch (e: Exception) {
                errorReporter.logException(e)
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.redeem_promo_code_choose_gift_store),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
        dismiss()
    }

    private fun updateButtonState(input: CharSequence?) {
        // Null or empty text disables the button; any other text, e.g. "A", enables it.
        binding.submitButton.isEnabled = !input.isNullOrEmpty()
        binding.submitButton.backgroundTintList = ColorStateList.valueOf(
            if (binding.submitButton.isEnabled) themeSettings.blue else themeSettings.grey
        )
    }

    /**
     * Reads the provider's theme on each access, so colors follow the palette current at the time
     * of the call.
     */
    private val themeSettings: Palette
        get() = themeManager.theme

    companion object {
        fun newInstance(onRedeemed: (() -> Unit)?) = RedeemPromoCodeDialogFragment().apply {
            this.onRedeemed = onRedeemed
        }
    }
}
