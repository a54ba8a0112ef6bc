/*
 * Lets the user choose, for one device, the charge percentage at which to be notified, and saves
 * it to that device's monitor config. onViewCreated sets a fixed range of 5 to 100, starts at the
 * absolute value of the stored level, colors the picker text green, wires the buttons and applies
 * the theme. Each value change vibrates lightly. Saving commits the level under the device id,
 * logs an analytics event with enabled set to true and dismisses, and each dismissal runs the
 * optional dismiss listener.
 */
package config.dialog

import com.belverel.sw.ion.R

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

import java.util.Locale

import org.koin.android.ext.android.get

import app.binding.NumberPickerDialogBinding
import app.monitor3.MonitorConfigStore
import app.solar.ThemeProvider
import app.haptics.VibrationHelper
import analytics.AnalyticsTracker
import app.analytics.events.ConfigEvents
import app.core.AppLog
import app.extensions.lazyStringArgument
import app.extensions.withArgs
import kotlin.math.abs

class NotifyAtChargeLevelDialogFragment : DialogFragment() {

    // Dismissal notifier
    private var dismissListener: (() -> Unit)? = null

    companion object {
        fun newInstance(deviceId: String) : NotifyAtChargeLevelDialogFragment {
            // The device id goes under the "device_id" key that the lazy deviceId delegate reads.
            return NotifyAtChargeLevelDialogFragment().withArgs {
                putString("device_id", deviceId)
            } as NotifyAtChargeLevelDialogFragment
        }
    }

    // Initialization
    private lateinit var binding: NumberPickerDialogBinding

    // Dependency injection
    private val deviceId: String by lazyStringArgument("device_id")
    private val store: MonitorConfigStore = get()
    /**
     * Supplies the palette read by applyTheme and onViewCreated.
     */
    private var chargeStore: ThemeProvider = get()
    private var chartUpdater: VibrationHelper = get()
    private var actionDispatcher: AnalyticsTracker = get()

    /**
     * Looked up from the store on each access, so it reflects the latest committed config for
     * deviceId.
     */
    private val deviceConfig: MonitorConfig
        get() = store.getConfig(deviceId)

    private fun applyTheme(h: NumberPickerDialogBinding) {
        val t = chargeStore.theme

        h.pickerContainer.setBackgroundColor(t.backgroundPrimary)
        h.subtitleText.setTextColor(t.foreground)
        h.unitText.setTextColor(t.foreground)

        // Dividers
        h.rightDivider.setBackgroundColor(t.divider)
        h.leftDivider.setBackgroundColor(t.divider)

        // Picker text
        h.valuePicker.textColor = t.green
        // Both picker colors are set directly here, not posted, repeating what onViewCreated
        // already set.
        h.valuePicker.selectedTextColor = t.green

        // Buttons
        h.cancelButton.setTextColor(t.foreground)
        h.cancelButton.backgroundTintList = ColorStateList.valueOf(t.listItemBackgroundColor)
        h.confirmButton.setTextColor(t.white)
        h.confirmButton.backgroundTintList = ColorStateList.valueOf(t.blue)

    }

    // Value changed callback for NumberPickers
    private fun onPickerValueChanged(
        picker: NumberPicker,
        oldVal: Int,
        newVal: Int
    ) {
        chartUpdater.vibrateLight()
    }

    /**
     * Custom formatter for charge level picker
     */
    private fun formatChargeLevel(value: Int): String {
        // For example 40 renders as "40%", and 0 renders as the localized off label, upper-cased
        // with the default locale.
        return when (value) {
            0 -> getString(R.string.battery_info_off).uppercase(Locale.getDefault())
            else -> "$value%"
        }
    }

    private fun onSaveClicked(h: NumberPickerDialogBinding, view: View) {

        val value = h.valuePicker.value
        // The log line uses the fixed text "OFF" for 0 rather than the localized label.
        AppLog.log("Charge level: "+(if (value==0) "OFF" else "$value%"))
        // Committed under this device id, so other devices keep their own levels.
        store.commit(deviceId) { notifyAtChargeLevel = value }
        val event = ConfigEvents.notifyAtChargeLevel(enabled = true, chargeLevel = value)
        actionDispatcher.logEvents(event)

        dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity()).apply {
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

    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.invoke()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subtitle
        binding.subtitleText.text = getString(R.string.battery_info_notify_title)

        // Configure the picker
        binding.valuePicker.apply {
            minValue = 5
            maxValue = 100
            wrapSelectorWheel = false
            // The stored level's sign is dropped, so a stored -40 opens the picker at 40; it is
            // assigned after the bounds are set.
            value = abs(deviceConfig.notifyAtChargeLevel)
            textColor = chargeStore.theme.green
            selectedTextColor = chargeStore.theme.green
            order = 1
            // The listener is attached after the start value and no setup step invokes it, so
            // opening the dialog does not vibrate.
            setOnValueChangedListener { picker, oldVal, newVal ->
                onPickerValueChanged(picker, oldVal, newVal)
            }
            setFormatter { value ->
                formatChargeLevel(value)
            }
        }

        // Button actions
        val h = binding
        binding.confirmButton.setOnClickListener { onSaveClicked(h, it) }
        binding.cancelButton.setOnClickListener { onCancelClicked(it) }

        // Theme application
        applyTheme(binding)

    }

}
