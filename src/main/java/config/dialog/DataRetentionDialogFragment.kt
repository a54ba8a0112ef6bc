/*
 * Lets the user choose how many days of battery log data to keep, within the minimum and maximum
 * days from remote config, and stores the choice in the general config. onViewCreated labels the
 * dialog, hides the title label, configures the picker from the saved setting, wires the buttons
 * and applies theme colors. Value changes only trigger a light vibration. Saving commits the value
 * as a Long, logs an analytics event and dismisses, and every dismissal runs the optional dismiss
 * listener.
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

import org.koin.android.ext.android.get

import app.binding.NumberPickerDialogBinding
import app.remoteconfig.RemoteConfigManager
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.solar.ThemeProvider
import app.solar.model.Palette
import app.haptics.VibrationHelper
import analytics.AnalyticsTracker
import app.analytics.events.ConfigEvents
import app.core.AppLog
import app.ext.fadeOutAndGone

class DataRetentionDialogFragment : DialogFragment() {

    // Dismissal notifier
    private var dismissListener: (() -> Unit)? = null

    companion object {
        fun newInstance() : DataRetentionDialogFragment {
            return DataRetentionDialogFragment()
        }
    }

    // Initialization
    private lateinit var binding: NumberPickerDialogBinding

    // Dependency Injection
    private val limitStore: RemoteConfigManager = get()
    private val dataStore: GeneralConfigRepository = get()
    private var themeProvider: ThemeProvider = get()
    private var chartUpdater: VibrationHelper = get()
    private var actionDispatcher: AnalyticsTracker = get()

    /**
     * Read from the theme provider on every access, so applyTheme uses the current palette.
     */
    private val themeColors: Palette
        get() = themeProvider.theme

    private val dataSettings: GeneralConfig
        get() = dataStore.current

    /**
     * Applies theme colors to the dialog views
     */
    private fun applyTheme(h: NumberPickerDialogBinding) {
        val t = themeColors

        // Container & Subtext
        h.pickerContainer.setBackgroundColor(t.backgroundPrimary)
        h.subtitleText   .setTextColor      (t.foreground)
        h.unitText       .setTextColor      (t.foreground)

        // Dividers
        h.rightDivider.setBackgroundColor(t.divider)
        h.leftDivider .setBackgroundColor(t.divider)

        // Buttons
        h.cancelButton.setTextColor(t.foreground)
        h.cancelButton.backgroundTintList = ColorStateList.valueOf(t.listItemBackgroundColor)
        h.confirmButton.setTextColor(t.white)
        h.confirmButton.backgroundTintList= ColorStateList.valueOf(t.blue)

        // NumberPicker styling
        setTextColors(t.foreground)

        // Info label appearance
        h.titleText.setTextColor(t.foreground)

    }

    /**
     * Formats the picker value as a plain number of days
     */
    private fun formatDays(value: Int): String {
        return "$value"
    }

    // Declaration for ValueChanged listener
    private val valueChangedListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        onValueChanged(picker, oldVal, newVal)
    }

    /**
     * Both user scrolls and this deferred setup call go through the same listener; with old and
     * new equal, the setup call only produces one vibration.
     */
    private fun onPickerSetup(h: NumberPickerDialogBinding, picker: NumberPicker) {
        valueChangedListener.onValueChange(h.valuePicker, picker.value, picker.value)
    }

    private fun onSaveClicked(h: NumberPickerDialogBinding, view: View) {

        val value = h.valuePicker.value
        AppLog.log("Data retention set to $value days")
        // The Int picker value is widened back to the Long the setting uses, and the battery log
        // retention event carries the same day count.
        dataStore.commit { it.dataRetentionDays = value.toLong() }
        val event = ConfigEvents.batteryLogRetentionDays(value)
        actionDispatcher.logEvents(event)

        dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun setTextColors(color: Int) {
        val h = binding
        // Picker colors are posted to run after its pending queue work; the title color is set at
        // once even though the title is hidden in this dialog.
        binding.valuePicker.post {
            updatePickerColor(h, color)
        }
        h.titleText.setTextColor(color)
    }

    private fun updatePickerColor(h: NumberPickerDialogBinding, color: Int) {
        h.valuePicker.apply {
            textColor        = color
            selectedTextColor= color
            invalidate()
        }
    }

    private fun onValueChanged(
        picker: NumberPicker,
        old: Int,
        new: Int
    ) {
        // Only haptic feedback; no label in this dialog depends on the picked value.
        chartUpdater.vibrateLight()
    }

    fun setDismissListener(listener: () -> Unit) {
        // Kept only in this instance's field, not in the arguments bundle.
        dismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity()).apply {
            // The title feature has to be removed before the dialog content is set.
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
        // Runs before the base class handles the dismissal.
        dismissListener?.invoke()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subtitle
        binding.subtitleText.text = getString(R.string.battery_monitor_title)
        binding.unitText    .text = getString(R.string.days_time_unit)

        // The value label is hidden here, whereas the chart range dialog fades it in.
        binding.titleText.fadeOutAndGone()

        binding.valuePicker.apply {
            // The remote config limits and the saved value below are all converted with toInt, so
            // the picker works in whole days, for example 30L becomes 30.
            minValue = limitStore.batteryLogDataRetentionMinimumDays.toInt()
            maxValue = limitStore.batteryLogDataRetentionMaximumDays.toInt()
            wrapSelectorWheel = false
            order = 1
            setOnValueChangedListener(valueChangedListener)
            setFormatter { value ->
                formatDays(value)
            }
            // Assigned after the bounds are set; the listener is attached before this, and
            // onPickerSetup later calls it directly.
            value = dataSettings.dataRetentionDays.toInt()           // Start value
            post { onPickerSetup(binding, this) }
        }

        // Button actions
        binding.confirmButton.setOnClickListener { onSaveClicked(binding     , it) }
        binding.cancelButton .setOnClickListener { onCancelClicked(it) }

        // Theme application
        applyTheme(binding)
    }

}
