/*
 * Shows a day picker for the multi-day statistics limit, bounded by remote-config minimum and
 * maximum days and starting from the app-wide stored limit. Picker changes only vibrate, the
 * colors stay on the foreground palette and the title is hidden. Saving writes the value to the
 * app-wide store, logs one analytics event and dismisses. Every dismissal, whether saved or
 * cancelled, reaches the dismiss listener.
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
import app.analytics.events.ConfigEvents
import analytics.AnalyticsTracker
import app.binding.NumberPickerDialogBinding
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.ext.fadeOutAndGone
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import com.shawnlin.numberpicker.NumberPicker
import org.koin.android.ext.android.get

class MultiDayLimitDialog : DialogFragment() {
    /**
     * The callback is held only in this field, not in the arguments, so a recreated instance has
     * none; it is invoked from onDismiss.
     */
    private var dismissListener: (() -> Unit)? = null
    private lateinit var binding: NumberPickerDialogBinding

    private val appSettings: RemoteConfigManager = get()
    private val monitorStore: GeneralConfigRepository = get()
    private var deviceRepo: ThemeProvider = get()
    private var alertHelper: VibrationHelper = get()
    private var analytics: AnalyticsTracker = get()

    /**
     * Read through a getter, so each access uses the current theme.
     */
    private val colors: Palette get() = deviceRepo.theme

    private fun vibrate() = alertHelper.vibrateLight()
    private fun formatValue(value: Int) = value.toString()

    private fun applyColors(binding: NumberPickerDialogBinding) {
        binding.pickerContainer.setBackgroundColor(colors.backgroundPrimary)
        binding.subtitleText.setTextColor(colors.foreground)
        binding.unitText.setTextColor(colors.foreground)
        binding.rightDivider.setBackgroundColor(colors.divider)
        binding.leftDivider.setBackgroundColor(colors.divider)
        binding.cancelButton.setTextColor(colors.foreground)
        binding.cancelButton.backgroundTintList = ColorStateList.valueOf(colors.listItemBackgroundColor)
        binding.confirmButton.setTextColor(colors.white)
        binding.confirmButton.backgroundTintList = ColorStateList.valueOf(colors.blue)
        // Picker color is posted, while titleText is set immediately. It is set again on the next
        // line with the same color.
        applyTextColor(colors.foreground)
        binding.titleText.setTextColor(colors.foreground)
    }

    /**
     * The title changes at once, while the picker's text colors are applied from a posted
     * runnable, so they run after work already queued on the picker.
     */
    private fun applyTextColor(color: Int) {
        binding.valuePicker.post { applyPickerColor(binding, color) }
        binding.titleText.setTextColor(color)
    }

    /**
     * Only gives haptic feedback: every value the picker allows can be saved, so the confirm
     * button and colors never change with the value.
     */
    private fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        vibrate()
    }

    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * A plain Dialog whose title feature is requested before any content is set, since window
     * features can't be requested after that.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = Dialog(requireActivity()).apply {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = NumberPickerDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.subtitleText.text = getString(R.string.multi_day_limit_info)
        binding.unitText.text = getString(R.string.days)
        // titleText is hidden in this dialog, but applyColors still sets its color.
        binding.titleText.fadeOutAndGone()
        val picker = binding.valuePicker
        // The bounds come from remote config. The stored limit is a Long narrowed to Int for the
        // picker, and onSaveClick widens it back.
        picker.minValue = appSettings.chartMultiDayStatsMinimumDays
        picker.maxValue = appSettings.chartMultiDayStatsMaximumDays
        picker.wrapSelectorWheel = false
        picker.order = 1
        picker.setOnValueChangedListener(valueListener)
        picker.setFormatter(::formatValue)
        picker.value = monitorSettings.multiDayStatsLimitDays.toInt()
        // Replays the current value through valueListener on a later pass of the main thread's
        // queue. Since onValueChange only vibrates, the one effect is a vibration when the dialog
        // opens.
        picker.post { onPickerPosted(binding, picker) }
        binding.confirmButton.setOnClickListener { onSaveClick(binding, it) }
        binding.cancelButton.setOnClickListener { onCancelClick(it) }
        applyColors(binding)
    }

    private val valueListener = NumberPicker.OnValueChangeListener { p, oldVal, newVal -> onValueChange(p, oldVal, newVal) }

    private fun onPickerPosted(binding: NumberPickerDialogBinding, picker: NumberPicker) {
        valueListener.onValueChange(binding.valuePicker, picker.value, picker.value)
    }

    /**
     * Runs for save, cancel and any other dismissal, so the listener alone can't tell whether a
     * new limit was saved.
     */
    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.invoke()
        super.onDismiss(dialog)
    }

    private fun applyPickerColor(binding: NumberPickerDialogBinding, color: Int) {
        with(binding.valuePicker) {
            setTextColor(color)
            selectedTextColor = color
            invalidate()
        }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * Stores the picked value as a Long in the app-wide config and logs it, then dismisses, which
     * fires dismissListener.
     */
    private fun onSaveClick(binding: NumberPickerDialogBinding, view: View) {
        val value = binding.valuePicker.value
        AppLog.logInfo("Multi day stats limit set to $value days")
        monitorStore.commit {
            it.multiDayStatsLimitDays = value.toLong()
        }
        analytics.logEvents(
            ConfigEvents.multiDayStatsLimit(value),
        )
        dismiss()
    }

    /**
     * A getter, so each read asks the store for its current config.
     */
    private val monitorSettings: GeneralConfig get() = monitorStore.current
    companion object {
        /**
         * Takes no arguments, because everything the dialog shows is read from injected stores.
         */
        fun newInstance() = MultiDayLimitDialog()
    }
}
