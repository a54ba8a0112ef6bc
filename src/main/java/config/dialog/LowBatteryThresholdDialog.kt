/*
 * Shows a number picker for one device's low-battery warning level, from 0 to 70, where 0 is
 * labelled as off. onViewCreated reads the device's MonitorConfig through configStore, seeds the
 * picker, wires both buttons and then applies the theme palette. Each picker change calls
 * vibrateLight on thresholdUpdater. Confirm writes the chosen value back with configStore.commit,
 * logs an analytics event through workScheduler and dismisses. Every dismissal, cancel included,
 * runs the listener given to setOnDismissListener, and instances are built through newInstance so
 * that the device_id argument read by deviceId is present.
 */
package config.dialog

import analytics.AnalyticsTracker
import app.analytics.events.ConfigEvents
import app.binding.NumberPickerDialogBinding
import app.core.AppLog
import app.extensions.lazyStringArgument
import app.extensions.withArgs
import app.haptics.VibrationHelper
import app.monitor3.MonitorConfigStore
import app.solar.ThemeProvider
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.shawnlin.numberpicker.NumberPicker
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.R
import java.util.Locale
import kotlin.math.abs
import org.koin.android.ext.android.get

class LowBatteryThresholdDialog : DialogFragment() {

    // ---- Dependencies ----

    private val configStore: MonitorConfigStore = get()
    private val themeProvider: ThemeProvider = get()
    private val thresholdUpdater: VibrationHelper = get()
    private val workScheduler: AnalyticsTracker = get()

    // ---- State ----

    private val deviceId: String by lazyStringArgument("device_id")
    /**
     * Assigned in onCreateView, so it must not be read before that; onViewCreated and the click
     * handlers all run afterwards.
     */
    private lateinit var binding: NumberPickerDialogBinding

    // ---- Listener ----

    private var dismissListener: (() -> Unit)? = null

    // ---- Lifecycle ----

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity()).apply {
            // requestFeature has to be called before the dialog's content is set, which is why it
            // is done here while the dialog is built rather than once the view exists.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = NumberPickerDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            subtitleText.text = getString(R.string.lowbattery_threshold_description)

            valuePicker.apply {
                minValue = 0
                maxValue = 70
                wrapSelectorWheel = false
                // The stored value goes through abs, so a stored -20 shows as 20, and confirming
                // then saves the positive 20.
                value = abs(loadConfig().notifyLowBattery)
                setTextColor(themeProvider.theme.blue)
                setSelectedTextColor(themeProvider.theme.blue)
                setOrder(1)
                setOnValueChangedListener(::onValueChanged)
                // The formatter renders each visible row: 0 becomes the uppercased off string,
                // while any other value, say 15, goes through the unit string with 15 as its
                // argument.
                setFormatter(::formatThreshold)
            }

            confirmButton.setOnClickListener { onConfirmClick(binding, it) }
            cancelButton.setOnClickListener { onCancelClick(it) }

            // applyTheme runs after the picker setup, so its foreground colours are the ones the
            // picker ends up with.
            applyTheme(binding)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs before the framework's own dismiss handling, and on every dismissal path, not only
        // after confirm.
        dismissListener?.invoke()
        super.onDismiss(dialog)
    }

    // ---- Config ----

    private fun loadConfig(): MonitorConfig = configStore.getConfig(deviceId)

    // ---- Callbacks ----

    private fun onValueChanged(picker: NumberPicker, old: Int, new: Int) {
        thresholdUpdater.vibrateLight()
    }

    /**
     * The picker is read only when the button is pressed, so intermediate scroll positions are
     * never saved. A value of 0 is logged as OFF but committed as the number 0, the same value the
     * formatter displays as off.
     */
    private fun onConfirmClick(binding: NumberPickerDialogBinding, view: View) {
        val threshold = binding.valuePicker.value
        AppLog.log("Threshold: ${if (threshold == 0) "OFF" else threshold.toString()}")

        configStore.commit(deviceId) {
            notifyLowBattery = threshold
        }

        // dismiss comes after both the commit and the event, so onDismiss and its listener run
        // only once both calls have returned.
        workScheduler.logEvents(ConfigEvents.lowBatteryWarnings(true, threshold))
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun formatThreshold(value: Int): String =
        if (value == 0) {
            getString(R.string.lowbattery_threshold_off)
                .uppercase(Locale.getDefault())
        } else {
            getString(R.string.lowbattery_threshold_unit, value)
        }

    // ---- Public API ----

    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    // ---- Theming ----

    private fun applyTheme(binding: NumberPickerDialogBinding) {
        // The palette is read once and applied to the container, both texts, both dividers, the
        // picker and the two buttons.
        val palette = themeProvider.theme

        with(binding.pickerContainer) {
            setBackgroundColor(palette.backgroundPrimary)
        }

        binding.subtitleText.setTextColor(palette.foreground)
        binding.unitText.setTextColor(palette.foreground)
        binding.rightDivider.setBackgroundColor(palette.divider)
        binding.leftDivider.setBackgroundColor(palette.divider)

        binding.valuePicker.apply {
            setTextColor(palette.foreground)
            setSelectedTextColor(palette.foreground)
        }

        binding.cancelButton.setTextColor(palette.foreground)
        binding.cancelButton.backgroundTintList =
            ColorStateList.valueOf(palette.listItemBackgroundColor)

        binding.confirmButton.setTextColor(palette.white)
        binding.confirmButton.backgroundTintList =
            ColorStateList.valueOf(palette.blue)
    }

    // ---- Factory ----

    companion object {
        fun newInstance(deviceId: String): LowBatteryThresholdDialog {
            // withArgs puts device_id into the fragment arguments, which the framework keeps when
            // it recreates the fragment.
            return LowBatteryThresholdDialog().withArgs {
                putString("device_id", deviceId)
            } as LowBatteryThresholdDialog
        }
    }
}
