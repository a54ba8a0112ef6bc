/*
 * Shows a dialog with a number picker for adding one battery-level alert to a device's charge or
 * discharge alert set. Device id and profile arrive as fragment arguments and pick the picker
 * bounds from remote config and the stored level set from the monitor config store. As the picker
 * moves, onThresholdChanged checks the value against levels that already exist and blocks
 * confirming a duplicate. Confirming commits the new level, logs an analytics event and dismisses.
 * Every dismissal, whether by confirm or cancel, runs the host's onDismissAction so the caller can
 * reload its list.
 */
package com.belverel.sw.ion.ui_v2.config.battery_level_alerts_list

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import app.alert.AlertProfile
import app.analytics.events.ConfigEvents
import analytics.AnalyticsTracker
import app.binding.NumberPickerDialogBinding
import app.core.AppLog
import app.extensions.lazyStringArgument
import app.extensions.withArgs
import app.haptics.VibrationHelper
import app.monitor3.MonitorConfigStore
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import com.shawnlin.numberpicker.NumberPicker
import com.belverel.sw.ion.R
import org.koin.android.ext.android.get

class AddAlertDialogFragment : DialogFragment() {

    companion object {

        /**
         * The profile is stored by its enum name so that alertProfile can rebuild it with valueOf.
         */
        fun newInstance(deviceId: String, alertProfile: AlertProfile): AddAlertDialogFragment =
            AddAlertDialogFragment().withArgs {
                putString("device_id", deviceId)
                putString("mode", alertProfile.name)
            } as AddAlertDialogFragment
    }

    /**
     * The host sets this callback. onDismiss invokes it, so it runs after a confirm, after a
     * cancel, or after any other dismissal.
     */
    private var onDismissAction: (() -> Unit)? = null
    private lateinit var binding: NumberPickerDialogBinding

    private val themeProvider: ThemeProvider = get()
    private val remoteConfig: RemoteConfigManager = get()
    private val vibrationHelper: VibrationHelper = get()
    private val analytics: AnalyticsTracker = get()

    private val deviceId: String by lazyStringArgument("device_id")
    private val mode: String by lazyStringArgument("mode")
    /**
     * The mode argument is parsed again on every read. valueOf throws IllegalArgumentException if
     * the argument is not the name of an AlertProfile constant.
     */
    private val alertProfile: AlertProfile
        get() = AlertProfile.valueOf(mode)
    private val monitorConfigStore: MonitorConfigStore = get()
    /**
     * The config is fetched from the store on each access, so reads made after a commit see the
     * updated levels.
     */
    private val monitorConfig get() = monitorConfigStore.getConfig(deviceId)

    private val palette get() = themeProvider.theme

    private fun applyPalette(binding: NumberPickerDialogBinding) {
        val palette = themeProvider.theme
        binding.pickerContainer.setBackgroundColor(palette.backgroundPrimary)
        binding.subtitleText.setTextColor(palette.foreground)
        binding.unitText.setTextColor(palette.foreground)
        binding.rightDivider.setBackgroundColor(palette.divider)
        binding.leftDivider.setBackgroundColor(palette.divider)
        binding.valuePicker.setTextColor(palette.foreground)
        binding.valuePicker.setSelectedTextColor(palette.foreground)
        binding.cancelButton.setTextColor(palette.foreground)
        binding.cancelButton.backgroundTintList = ColorStateList.valueOf(palette.listItemBackgroundColor)
        binding.confirmButton.setTextColor(palette.white)
        binding.confirmButton.backgroundTintList = ColorStateList.valueOf(palette.blue)
    }

    /**
     * The picker bounds depend on the profile and come from remote config. They are read once,
     * when onViewCreated sets up the picker.
     */
    private val maxLevel
        get() = when (alertProfile) {
            AlertProfile.Discharge -> remoteConfig.dischargeLevelAlertMaximum
            AlertProfile.Charge -> remoteConfig.chargeLevelAlertMaximum
        }

    private val minLevel
        get() = when (alertProfile) {
            AlertProfile.Discharge -> remoteConfig.dischargeLevelAlertMinimum
            AlertProfile.Charge -> remoteConfig.chargeLevelAlertMinimum
        }

    /**
     * The set is captured on first use and then kept. Every duplicate check compares against this
     * snapshot, not against the live config.
     */
    private val currentAlertIds: Set<Int> by lazy {
        when (alertProfile) {
            AlertProfile.Discharge -> monitorConfig.notifyAtDischargeLevels
            AlertProfile.Charge -> monitorConfig.notifyAtChargeLevels
        }
    }

    /**
     * The picker starts at the first stored level for the profile, or at 50 when the set is empty.
     * For example, an empty discharge set gives 50.
     */
    private val initialValue
        get() = when (alertProfile) {
            AlertProfile.Discharge -> monitorConfig.notifyAtDischargeLevels
            AlertProfile.Charge -> monitorConfig.notifyAtChargeLevels
        }.let { if (it.isNotEmpty()) it.first() else 50 }

    private fun onThresholdChanged(binding: NumberPickerDialogBinding, value: Int) {
        // An already configured level cannot be added twice
        when (value in currentAlertIds) {
            // A duplicate turns the picker text amber and disables the confirm button at half
            // opacity. With levels {20, 50}, moving to 20 disables confirm and moving on to 21
            // enables it again.
            true -> {
                binding.valuePicker.setSelectedTextColor(palette.amber)
                binding.confirmButton.isEnabled = false
                binding.confirmButton.alpha = 0.5f
            }
            else -> {
                binding.valuePicker.setSelectedTextColor(palette.foreground)
                binding.confirmButton.isEnabled = true
                binding.confirmButton.alpha = 1f
            }
        }
        // A light vibration runs on every value change, whether or not the value is a duplicate.
        vibrationHelper.vibrateLight()
    }

    /**
     * A value of 0 displays as the uppercased "off" label. Any other value goes through
     * label_percent_v2, so 35 is formatted with 35 as its argument.
     */
    private fun formatThreshold(value: Int) =
        when (value == 0) {
            true -> getString(R.string.alerts_list_item_threshold_picker_off_text).uppercase()
            else -> getString(R.string.label_percent_v2, value)
        }

    private fun onConfirm(binding: NumberPickerDialogBinding) {
        val threshold = binding.valuePicker.value
        AppLog.logGeneral("Threshold: ${if (threshold == 0) "OFF" else threshold}")
        // The new level is added inside the store's commit block. The commit runs before dismiss,
        // so onDismissAction sees the saved level.
        monitorConfigStore.commit(deviceId) {
            when (alertProfile) {
                AlertProfile.Discharge -> {
                    // The set is copied to a mutable set, the level is added, and the property is
                    // reassigned. Adding a level already present leaves the set unchanged.
                    val levels = notifyAtDischargeLevels.toMutableSet()
                    levels.add(threshold)
                    notifyAtDischargeLevels = levels
                }
                AlertProfile.Charge -> {
                    val levels = notifyAtChargeLevels.toMutableSet()
                    levels.add(threshold)
                    notifyAtChargeLevels = levels
                }
            }
        }
        // The when expression yields the event for the profile, and that event is passed straight
        // to analytics.logEvents.
        when (alertProfile) {
            AlertProfile.Discharge -> ConfigEvents.dischargeAlertAdded(threshold)
            AlertProfile.Charge -> ConfigEvents.chargeAlertAdded(threshold)
        }.also(analytics::logEvents)
        dismiss()
    }

    fun setOnDismissAction(action: () -> Unit) {
        onDismissAction = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The no-title feature is requested on the fresh dialog window, before the fragment's view
        // becomes the dialog content.
        return Dialog(requireActivity()).also {
            it.window?.let { window ->
                window.requestFeature(Window.FEATURE_NO_TITLE)
            }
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
        // The host callback runs before the base class finishes dismissing.
        onDismissAction?.invoke()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.subtitleText.text = getString(R.string.alert_settings_title)
        binding.valuePicker.apply {
            minValue = minLevel
            maxValue = maxLevel
            // With wrapping off, scrolling stops at minLevel and maxLevel instead of cycling from
            // one end to the other.
            wrapSelectorWheel = false
            setOrder(1)
            // The start value is set before the change listener is attached, so it neither runs
            // the duplicate check nor vibrates.
            value = initialValue
            setOnValueChangedListener { _, _, newVal -> onThresholdChanged(binding, newVal) }
            formatter = NumberPicker.Formatter { value -> formatThreshold(value) }
        }
        with(binding) {
            confirmButton.setOnClickListener { onConfirm(binding) }
            cancelButton.setOnClickListener { dismiss() }
        }
        // The palette is applied last, after the listeners are attached and the picker bounds are
        // set.
        applyPalette(binding)
    }
}
