/*
 * Lets the user pick how many decimal places, from 0 to 2, readings are shown with, starting from
 * the value in the general config. On confirm the choice goes to the general config, to the
 * per-device config for the id passed to newInstance, and to the two shared formatters in
 * NumberFormatHolder. It is then logged to analytics and the dialog closes. Cancel only closes.
 * Every dismissal, by button or by any other route, runs the optional listener before the
 * fragment's own dismiss handling.
 */
package config.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import analytics.AnalyticsTracker
import app.analytics.events.ConfigEvents
import app.binding.NumberPickerDialogBinding
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.extensions.lazyStringArgument
import app.extensions.withArguments
import app.format.NumberFormatHolder
import app.haptics.VibrationHelper
import app.monitor3.MonitorConfigStore
import app.solar.ThemeProvider
import com.belverel.sw.ion.R
import org.koin.android.ext.android.get

class DecimalPrecisionDialogFragment : DialogFragment() {

    private lateinit var binding: NumberPickerDialogBinding
    /**
     * Read lazily from the arguments bundle, so the fragment must be built through newInstance,
     * and the key here must match the one newInstance writes.
     */
    private val deviceId by lazyStringArgument("device_id")
    private val settingsRepository : GeneralConfigRepository = get()
    private val deviceRepository : MonitorConfigStore = get()
    private val themeProvider : ThemeProvider = get()
    private val pickerUpdater : VibrationHelper = get()
    private val analyticsTracker : AnalyticsTracker = get()
    /**
     * Held only in memory, so a fragment the system recreates has no listener until
     * setDismissListener is called again.
     */
    private var dismissListener : (() -> Unit)? = null

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    @JvmName("readDeviceId") private fun getDeviceId() : String {
        return deviceId
    }

    companion object {
        /**
         * Puts the device id into the arguments bundle, which is restored when the fragment is
         * recreated.
         */
        fun newInstance(deviceId: String): DecimalPrecisionDialogFragment {
            return DecimalPrecisionDialogFragment().withArguments {
                putString("device_id", deviceId)
            } as DecimalPrecisionDialogFragment
        }
    }

    private fun getPrecisionConfig() : GeneralConfig {
        return settingsRepository.current
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())

        // The no-title feature must be requested before the dialog gets its content, and
        // DialogFragment sets that content later from the view onCreateView returns.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = NumberPickerDialogBinding.inflate(inflater)

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs before super, so the listener fires for confirm, for cancel and for any other
        // dismissal.
        dismissListener?.let { it() }

        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            subtitleText.setText(getString(R.string.content_description_monitor_set_decimal_precision_selection))

            with(valuePicker) {
                minValue = 0
                // A range of 0..2 caps the choice at two fraction digits.
                maxValue = 2

                // Scrolling stops at 0 and 2 instead of cycling from 2 back to 0.
                wrapSelectorWheel = false

                // Set after the bounds so the stored precision is placed within the 0..2 range.
                value = getPrecisionConfig().decimalPrecision
                setTextColor(themeProvider.theme.blue)
                setSelectedTextColor(themeProvider.theme.blue)

                order = 1

                // This only gives haptic feedback, and nothing is saved until confirm.
                setOnValueChangedListener { picker, oldVal, newVal ->
                    pickerUpdater.vibrateLight()
                }
            }

            confirmButton.setOnClickListener {
                val choice = valuePicker.value

                // The app-wide and per-device copies get the same value, so they agree after
                // confirm.
                settingsRepository.commit {
                    it.decimalPrecision = choice
                }

                deviceRepository.commit(getDeviceId(), { decimalPrecision = choice })

                val numberFormat = NumberFormatHolder

                // Both bounds equal choice, so with choice 2 this formatter always shows exactly
                // two fraction digits.
                with(numberFormat.numberFormat) {

                    minimumFractionDigits = choice
                    maximumFractionDigits = choice
                }

                // Minimum 0 with maximum choice lets the compact formatter show anywhere from none
                // up to choice fraction digits, so whole values need no trailing zeros.
                with(numberFormat.compactFormat) {

                    minimumFractionDigits = 0
                    maximumFractionDigits = choice
                }

                analyticsTracker.logEvents(ConfigEvents.decimalPrecision(choice))

                dismiss()
            }

            cancelButton.setOnClickListener {
                dismiss()
            }

            applyTheme(binding)
        }
    }

    /**
     * Runs after the picker setup in onViewCreated, so the foreground colours it sets on the
     * picker replace the blue set there. The confirm button is white on blue in every theme.
     */
    private fun applyTheme(binding: NumberPickerDialogBinding) {
        with (themeProvider.theme) {
            binding.pickerContainer.setBackgroundColor(backgroundPrimary)
            binding.subtitleText.setTextColor(foreground)
            binding.unitText.setTextColor(foreground)
            binding.rightDivider.setBackgroundColor(divider)
            binding.leftDivider.setBackgroundColor(divider)
            binding.valuePicker.setTextColor(foreground)
            binding.valuePicker.setSelectedTextColor(foreground)

            binding.cancelButton.setTextColor(foreground)
            binding.cancelButton.backgroundTintList = ColorStateList.valueOf(listItemBackgroundColor)

            binding.confirmButton.setTextColor(white)
            binding.confirmButton.backgroundTintList = ColorStateList.valueOf(blue)
        }
    }
}
