/*
 * Lets the user pick how many intervals the chart shows, within limits from remote config, and
 * saves the choice to the general config. onViewCreated sets the picker's bounds and start value,
 * wires the buttons and applies theme colors. Every value change, plus one deferred call right
 * after setup, runs the shared listener. That listener rewrites the title label from the picked
 * value and the device's monitor interval, then vibrates lightly. Saving commits the picker value,
 * logs an analytics event and dismisses, and any dismissal runs the optional dismiss listener.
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

import org.koin.android.ext.android.get

import app.binding.CompactNumberPickerBinding
import app.remoteconfig.RemoteConfigManager
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.monitor3.MonitorConfigStore
import app.solar.ThemeProvider
import app.haptics.VibrationHelper
import analytics.AnalyticsTracker
import app.analytics.events.ConfigEvents
import app.core.AppLog
import app.ext.fadeInAndVisible
import app.extensions.isLandscape
import app.extensions.lazyStringArgument
import app.extensions.withArgs
import app.format.PercentFormatter
import kotlin.math.abs

class ChartVisibleIntervalRangeDialogFragment : DialogFragment() {

    // Dismissal notifier
    private var dismissListener: (() -> Unit)? = null

    companion object {
        /**
         * The device id is stored under the "device_id" argument key, which the lazy deviceId
         * delegate reads back; the cast restores the concrete type after withArgs.
         */
        fun newInstance(deviceId: String) : ChartVisibleIntervalRangeDialogFragment {
            return ChartVisibleIntervalRangeDialogFragment().withArgs {
                putString("device_id", deviceId)
            } as ChartVisibleIntervalRangeDialogFragment
        }
    }

    // Initialization
    private lateinit var binding: CompactNumberPickerBinding

    // Dependency Injection
    private val deviceId: String by lazyStringArgument("device_id")
    /**
     * Each dependency is resolved from Koin when the fragment instance is constructed.
     */
    private val store: RemoteConfigManager = get()
    private val dataStore: GeneralConfigRepository = get()
    private val configRepository: MonitorConfigStore = get()
    private var themeProvider: ThemeProvider = get()
    private var chartUpdater: VibrationHelper = get()
    private var actionDispatcher: AnalyticsTracker = get()

    /**
     * Re-read through deviceConfig on every access, so it follows the device's current monitor
     * interval; the sign is dropped, so -5 and 5 both give 5.
     */
    private val maxMinutes: Int
        get() = abs(deviceConfig.monitorIntervalMinutes).toInt()

    private val dataSettings: GeneralConfig
        get() = dataStore.current

    private val deviceConfig: MonitorConfig
        get() = configRepository.getConfig(deviceId)

    // Declaration for ValueChanged listener
    private val valueChangedListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->

        val value = newVal
        // Example: with maxMinutes 5 and a picked value of 12, the Int product 60 is divided by
        // 60f to give 1.0 before formatting.
        val max = maxMinutes
        val percentValue = PercentFormatter.format(max*value/60f)
        val secondValue  = maxMinutes

        // Update info label
        binding.titleText.text = getString(
            R.string.chart_visible_range_subtitle_format,
            percentValue, secondValue
        )

        // Fires on every invocation, including the one made from onPickerSetup.
        chartUpdater.vibrateLight()
    }

    /**
     * Formats the picker value as a plain number
     */
    private fun formatValue(value: Int): String {
        return "$value"
    }

    private fun onPickerSetup(h: CompactNumberPickerBinding, picker: NumberPicker) {
        // Calls the listener with the current value as both old and new, so the title label is
        // filled before the user scrolls; this also causes one vibration.
        valueChangedListener.onValueChange(h.valuePicker, picker.value, picker.value)
    }

    private fun onSaveClicked(h: CompactNumberPickerBinding, view: View) {

        val value = h.valuePicker.value
        AppLog.log("Visible interval range set to $value minutes")
        // Only the picker value is committed; the device config that feeds the label is left
        // unchanged.
        dataStore.commit { it.chartVisibleIntervalRange = value }
        val event = ConfigEvents.chartVisibleIntervals(value)
        actionDispatcher.logEvents(event)

        dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun setTextColors(color: Int) {
        val h = binding
        // The picker colors are posted, so they are applied after the picker's pending work in the
        // message queue, while the title color changes at once.
        binding.valuePicker.post {
            updatePickerColor(h, color)
        }
        h.titleText.setTextColor(color)
    }

    private fun updatePickerColor(h: CompactNumberPickerBinding, color: Int) {
        h.valuePicker.apply {
            textColor        = color
            selectedTextColor= color
            invalidate()
        }
    }

    /**
     * The listener is kept only in this instance's field, not in the arguments bundle.
     */
    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * Applies theme colors to the dialog views
     */
    private fun applyTheme(h: CompactNumberPickerBinding) {
        val t = themeProvider.theme

        // Container & Subtext
        h.pickerContainer.setBackgroundColor(t.backgroundPrimary)
        h.subtitleText.setTextColor(t.foreground)

        // Dividers
        h.rightDivider.setBackgroundColor(t.divider)
        h.leftDivider.setBackgroundColor(t.divider)

        // Buttons
        h.cancelButton.setTextColor(t.foreground)
        h.cancelButton.backgroundTintList = ColorStateList.valueOf(t.listItemBackgroundColor)
        h.confirmButton.setTextColor(t.white)
        h.confirmButton.backgroundTintList = ColorStateList.valueOf(t.blue)

        // NumberPicker styling
        setTextColors(t.foreground)

        // Info label appearance
        h.titleText.setTextColor(t.foreground)
        // The title color was already set to the same foreground by setTextColors and is set again
        // here.
        h.titleText.setBackgroundColor(t.backgroundPrimaryDark)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity()).apply {
            // The title feature has to be removed before the dialog receives its content, which
            // happens later when the fragment view is attached.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CompactNumberPickerBinding.inflate(inflater)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.invoke()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subtitle
        binding.subtitleText.text = getString(R.string.chart_visible_range_title)
        // In landscape the subtitle is removed from the layout entirely.
        binding.subtitleText.visibility = if (requireActivity().isLandscape()) View.GONE else View.VISIBLE

        binding.titleText.fadeInAndVisible()

        fun NumberPicker.configureValuePicker(roundingInt: Int) {
            minValue = store.chartMinimumVisibleIntervals
            maxValue = store.chartMaximumVisibleIntervals
            wrapSelectorWheel = false
            order = roundingInt
            setOnValueChangedListener(valueChangedListener)
            setFormatter {
                formatValue(it)
            }
            // The start value is the saved setting, assigned after the bounds are set.
            value = dataSettings.chartVisibleIntervalRange  // Default start value
            // Deferred to the picker's message queue, so the label update runs after this
            // configuration has finished.
            post { onPickerSetup(binding, this) }
        }
        binding.valuePicker.configureValuePicker(1)

        // Button actions
        binding.confirmButton.setOnClickListener { onSaveClicked(binding, it) }
        binding.cancelButton.setOnClickListener { onCancelClicked(it) }

        // Theme application
        applyTheme(binding)

    }

}
