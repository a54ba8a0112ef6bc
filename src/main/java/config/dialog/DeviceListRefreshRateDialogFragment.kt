/*
 * Lets the user choose how often the device list refreshes, in whole seconds, between a minimum
 * and a maximum read from remote config. The picker starts at the interval stored in the general
 * config. On confirm the choice is saved back there as a Long and logged to analytics, and then
 * the dialog closes. Cancel closes without saving. Every dismissal runs the optional listener
 * before the fragment's own dismiss handling.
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
import app.extensions.withArguments
import app.extensions.lazyStringArgument
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import com.belverel.sw.ion.R
import org.koin.android.ext.android.get

class DeviceListRefreshRateDialogFragment : DialogFragment() {

    private lateinit var binding: NumberPickerDialogBinding
    /**
     * Read lazily from the arguments bundle under the same key newInstance writes, so the fragment
     * must be created through newInstance.
     */
    private val deviceId by lazyStringArgument("device_id")
    private val settingsRepository : RemoteConfigManager = get()
    private val deviceRepository : GeneralConfigRepository = get()
    private val themeProvider : ThemeProvider = get()
    private val pickerUpdater : VibrationHelper = get()
    private val analyticsTracker : AnalyticsTracker = get()

    /**
     * Held only in memory, so a fragment the system recreates starts without a listener until
     * setDismissListener is called again.
     */
    private var dismissListener : (() -> Unit)? = null

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    companion object {
        /**
         * Puts the device id into the arguments bundle, which is restored when the fragment is
         * recreated.
         */
        fun newInstance(deviceId: String): DeviceListRefreshRateDialogFragment {
            return DeviceListRefreshRateDialogFragment().withArguments {
                putString("device_id", deviceId)
            } as DeviceListRefreshRateDialogFragment
        }
    }

    private fun getRefreshRateConfig() : GeneralConfig {
        return deviceRepository.current
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())

        // The no-title feature must be requested before the dialog receives its content, which
        // DialogFragment attaches later from onCreateView's view.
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
        // Invoked before super, so it runs for confirm, for cancel and for any other way the
        // dialog is dismissed.
        dismissListener?.let { it() }

        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            subtitleText.setText(getString(R.string.content_description_units_selection_device_list_refresh_rate))
            unitText.setText(R.string.measurement_seconds)

            with(valuePicker) {
                // Both bounds come from remote config through toInt. For example, remote values 5
                // and 60 give a picker from 5 to 60 seconds.
                minValue = settingsRepository.deviceListMinimumIntervalSeconds.toInt()
                maxValue = settingsRepository.deviceListMaximumIntervalSeconds.toInt()

                wrapSelectorWheel = false

                // The stored seconds are set after the bounds so they are placed within the remote
                // range. For example, a stored 10 with bounds 5..60 opens the picker at 10.
                value = getRefreshRateConfig().deviceListRefreshRateSeconds .toInt()
                setTextColor(themeProvider.theme.blue)
                setSelectedTextColor(themeProvider.theme.blue)

                order = 1

                // This only gives haptic feedback, and nothing is written until confirm.
                setOnValueChangedListener { picker, oldVal, newVal ->
                    pickerUpdater.vibrateLight()
                }
            }

            confirmButton.setOnClickListener {
                val choice = valuePicker.value

                // The picker's Int is converted back to Long for storage, so picking 30 stores 30L
                // in the general config.
                deviceRepository.commit { it.deviceListRefreshRateSeconds = choice.toLong() }

                analyticsTracker.logEvents(ConfigEvents.deviceListRefreshRate(choice))

                dismiss()
            }

            cancelButton.setOnClickListener {
                dismiss()
            }

            applyTheme(binding)
        }
    }

    /**
     * Colours every view from the current theme. It runs after the picker setup, so its foreground
     * picker colours replace the blue set in onViewCreated.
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
