/*
 * Lets the user choose, for one device, how many seconds pass before a temperature alert repeats,
 * within bounds read from remote config. The starting value and the saved value both live in the
 * MonitorConfig that MonitorConfigStore holds for the device id passed to newInstance. On confirm
 * the choice is stored as a Long and logged, and the dialog closes. Cancel only closes. Every
 * dismissal runs the optional listener before the fragment's own dismiss handling.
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
import app.extensions.withArguments
import app.extensions.lazyStringArgument
import app.haptics.VibrationHelper
import app.monitor3.MonitorConfigStore
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.R
import org.koin.android.ext.android.get

class TemperatureAlertRepeatDialogFragment : DialogFragment() {

    private lateinit var binding: NumberPickerDialogBinding
    /**
     * Read lazily from the arguments bundle. It serves both to load the device's config and to
     * commit the change, so both steps use the same entry.
     */
    private val deviceId by lazyStringArgument("device_id")
    private val settingsRepository : RemoteConfigManager = get()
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
        fun newInstance(deviceId: String): TemperatureAlertRepeatDialogFragment {
            return TemperatureAlertRepeatDialogFragment().withArguments {
                putString("device_id", deviceId)
            } as TemperatureAlertRepeatDialogFragment
        }
    }

    private fun loadConfig() : MonitorConfig {
        // Asks the store for this device's config. The only call is when the picker's starting
        // value is set.
        return deviceRepository.getConfig(getDeviceId())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())

        // The no-title feature must be requested before the dialog gets its content, which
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
        // Called before super, so the listener runs for confirm, for cancel and for any other
        // dismissal route.
        dismissListener?.let { it() }

        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            subtitleText.setText(getString(R.string.content_description_units_selection_device_list_refresh_rate))
            unitText.setText(R.string.measurement_seconds)

            with(valuePicker) {
                // These remote-config bounds are used directly as Ints, so they set the only
                // values the user can pick.
                minValue = settingsRepository.temperatureAlertRepeatSecondsMinimum
                maxValue = settingsRepository.temperatureAlertRepeatSecondsMaximum

                wrapSelectorWheel = false

                // The device's stored seconds are narrowed to Int and set after the bounds, so
                // they are placed within the remote range.
                value = loadConfig().temperatureAlertRepeatSeconds.toInt()
                setTextColor(themeProvider.theme.foreground)
                setSelectedTextColor(themeProvider.theme.foreground)

                order = 1

                // This only gives haptic feedback, and nothing reaches the store until confirm.
                setOnValueChangedListener { picker, oldVal, newVal ->
                    pickerUpdater.vibrateLight()
                }
            }

            confirmButton.setOnClickListener {
                val choice = valuePicker.value

                // Commits under this device's id only. For example, choosing 45 stores 45L as that
                // device's repeat interval.
                deviceRepository.commit(getDeviceId()) { temperatureAlertRepeatSeconds = choice.toLong() }

                analyticsTracker.logEvents(ConfigEvents.temperatureAlertRepeatSeconds(choice))

                dismiss()
            }

            cancelButton.setOnClickListener {
                dismiss()
            }

            applyTheme(binding)
        }
    }

    /**
     * Colours every view from the current theme. The confirm button is always white on blue,
     * whatever the theme's foreground.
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
