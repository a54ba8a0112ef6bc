/*
 * Dialog for picking a per-device high-temperature notification threshold that is shown in the
 * user's chosen unit but written in Celsius. The picker range depends on the unit from
 * GeneralConfigRepository. The starting value is the stored Celsius figure converted for display.
 * Confirm converts the picked value back with toCelsius, then logs it, commits it for the device,
 * reports an analytics event and dismisses. Cancel only dismisses, and every dismissal runs the
 * optional listener set through setDismissListener. Both the unit and config are read again on
 * each access, so display and save each use the unit that is current at that moment.
 */
package config.dialog

import analytics.AnalyticsTracker
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import app.analytics.events.ConfigEvents
import app.binding.NumberPickerDialogBinding
import app.config2.GeneralConfigRepository
import units.TemperatureUnit
import app.core.AppLog
import app.extensions.lazyStringArgument
import app.extensions.withArgs
import app.haptics.VibrationHelper
import app.monitor3.MonitorConfigStore
import app.solar.ThemeProvider
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.R
import org.koin.android.ext.android.get
import java.util.Locale
import kotlin.math.absoluteValue

internal class HighTemperatureDialogFragment : DialogFragment() {

    companion object {

        private const val ARG_DEVICE_ID = "device_id"

        fun newInstance(deviceId: String): HighTemperatureDialogFragment {
            return HighTemperatureDialogFragment()
                .withArgs { putString(ARG_DEVICE_ID, deviceId) } as HighTemperatureDialogFragment
        }
    }

    private lateinit var binding: NumberPickerDialogBinding

    /**
     * Held only on this instance, so the caller must set it again after the fragment is recreated.
     */
    private var dismissListener: (() -> Unit)? = null

    private val deviceId by lazyStringArgument(ARG_DEVICE_ID)

    private val preferences: GeneralConfigRepository = get()
    private val configStore: MonitorConfigStore = get()
    private var themeHolder: ThemeProvider = get()
    private var tracker: VibrationHelper = get()
    private var logger: AnalyticsTracker = get()

    private val config: MonitorConfig
        get() = configStore.getConfig(deviceId)

    /**
     * Read from preferences on every access instead of being captured once.
     */
    private val unit: TemperatureUnit
        get() = preferences.current.temperatureUnit

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title feature is requested before the fragment sets the dialog's content.
        return Dialog(requireActivity()).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = NumberPickerDialogBinding.inflate(inflater)

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Invoked before super, whichever button or other action closed the dialog.
        dismissListener?.invoke()

        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // subtitle
        binding.subtitleText.text = getString(R.string.configuration_notify_high_temperature)

        // picker range in the selected temperature unit
        binding.valuePicker.apply {
            // Each range spans the same temperatures: 20 to 100 in Celsius matches 68 to 212 in
            // Fahrenheit and roughly 293 to 373 in Kelvin. Any other unit leaves the picker's
            // range unchanged.
            when (unit) {
                TemperatureUnit.CELSIUS -> {
                    minValue   = 20
                    maxValue   = 100
                }
                TemperatureUnit.FAHRENHEIT -> {
                    minValue   = 68
                    maxValue   = 212
                }
                TemperatureUnit.KELVIN -> {
                    minValue   = 293
                    maxValue   = 373
                }
                else -> {  }
            }
            wrapSelectorWheel = false
            // The stored magnitude is converted to the display unit as an Int, and NumberPicker
            // clamps it to the range because wrapping is off.
            value      = unit.toDisplay(config.notifyHighTemperature.absoluteValue).toInt()
            // These colours are replaced by the foreground colour once applyTheme runs.
            setTextColor(themeHolder.theme.blue)
            setSelectedTextColor(themeHolder.theme.blue)
            setOnValueChangedListener { _, _, _ -> tracker.vibrateLight() }
            // Labels come from the unit's own formatting; 0 would show the off string uppercased
            // in the default locale.
            setFormatter { value ->
                if (value == 0) {
                    getString(R.string.action_off).uppercase(Locale.getDefault())
                } else {
                    unit.formatValue(requireContext(), value)
                }
            }
            order = 1
        }

        // save / dismiss
        binding.confirmButton.setOnClickListener { _ ->
            val temperatureCelsius = unit.toCelsius(binding.valuePicker.value)

            // The log converts the Celsius value back to the display unit, so it reads in the unit
            // the user picked.
            AppLog.logSettings("High temperature: ${unit.toDisplay(temperatureCelsius)}")

            configStore.commit(deviceId) { notifyHighTemperature = temperatureCelsius }

            logger.logEvents(
                ConfigEvents.highTemperatureWarnings(true, temperatureCelsius),
            )

            dismiss()
        }

        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        // apply current theme to all components
        view.applyTheme()
    }

    /**
     * Colours come from the theme as it is when this is called, and the receiver view is not used.
     */
    private fun View.applyTheme() {
        with(binding.pickerContainer) {
            setBackgroundColor(themeHolder.theme.backgroundPrimary)
        }

        with(binding.subtitleText) {
            setTextColor(themeHolder.theme.foreground)
        }

        with(binding.unitText) {
            setTextColor(themeHolder.theme.foreground)
        }

        with(binding.rightDivider) {
            setBackgroundColor(themeHolder.theme.divider)
        }

        with(binding.leftDivider) {
            setBackgroundColor(themeHolder.theme.divider)
        }

        with(binding.valuePicker) {
            setTextColor(themeHolder.theme.foreground)
            setSelectedTextColor(themeHolder.theme.foreground)
        }

        with(binding.cancelButton) {
            setTextColor(themeHolder.theme.foreground)
            backgroundTintList = ColorStateList.valueOf(themeHolder.theme.listItemBackgroundColor)
        }

        with(binding.confirmButton) {
            setTextColor(themeHolder.theme.white)
            backgroundTintList = ColorStateList.valueOf(themeHolder.theme.blue)
        }
    }
}
