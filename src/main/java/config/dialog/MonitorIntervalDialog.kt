/*
 * Shows a minute picker for one of two monitor intervals, chosen by the type argument. One is the
 * periodic monitor interval of the device named by the device-id argument; the other is the
 * app-wide notification monitor interval. The picker starts at the stored value, and every change
 * runs onValueChange. That method compares the value with remote-config ranges and the purchase
 * state, then colors the text, toggles the confirm button and shows or hides a warning card.
 * Saving commits the value to the matching store, enables that monitor and logs analytics. Every
 * dismissal then reaches the dismiss listener, except one started from the warning card, which
 * calls the warning listener instead.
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
import androidx.core.view.isGone
import androidx.fragment.app.DialogFragment
import app.analytics.events.ConfigEvents
import analytics.AnalyticsTracker
import app.billing.BillingService
import app.billing3.Feature
import app.binding.NumberPickerDialogBinding
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.extensions.isLandscape
import app.ext.tintCompoundDrawables
import app.extensions.withArguments
import app.extensions.lazyStringArgument
import app.haptics.VibrationHelper
import app.monitor3.MonitorConfigStore
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import com.shawnlin.numberpicker.NumberPicker
import com.belverel.galsalia.config.MonitorConfig
import org.koin.android.ext.android.get

class MonitorIntervalDialog : DialogFragment() {
    /**
     * Both callbacks are held only in fields, not in the arguments bundle, so a recreated instance
     * starts with neither set.
     */
    private var dismissListener: (() -> Unit)? = null
    private var warningListener: (() -> Unit)? = null
    private lateinit var binding: NumberPickerDialogBinding

    /**
     * All dependencies are resolved from Koin when the fragment is constructed. monitorStore holds
     * the app-wide GeneralConfig used for the notification interval, while configRepo holds the
     * per-device MonitorConfig, read and written by deviceId.
     */
    private val appSettings: RemoteConfigManager = get()
    private val featureGate: BillingService = get()
    private val monitorStore: GeneralConfigRepository = get()
    private val configRepo: MonitorConfigStore = get()
    private var deviceRepo: ThemeProvider = get()
    private var alertHelper: VibrationHelper = get()
    private var analytics: AnalyticsTracker = get()

    private val deviceId by lazyStringArgument(ARG_DEVICE_ID)
    private val typeName by lazyStringArgument(ARG_TYPE)
    /**
     * Both are getters, so each access reads the current theme and purchase state rather than
     * values captured at creation; isUnrestrictedRange is checked again on every picker change.
     */
    private val colors: Palette get() = deviceRepo.theme
    private val isUnrestrictedRange: Boolean get() = featureGate.isPurchased(Feature.UnrestrictedIntervalRange)

    private fun vibrate() = alertHelper.vibrateLight()

    private fun formatValue(value: Int) = value.toString()

    private fun applyColors(binding: NumberPickerDialogBinding) {
        binding.pickerContainer.setBackgroundColor(colors.backgroundPrimary)
        binding.subtitleText.setTextColor(colors.foreground)
        binding.rightDivider.setBackgroundColor(colors.divider)
        binding.leftDivider.setBackgroundColor(colors.divider)
        binding.cancelButton.setTextColor(colors.foreground)
        binding.cancelButton.backgroundTintList = ColorStateList.valueOf(colors.listItemBackgroundColor)
        binding.confirmButton.setTextColor(colors.white)
        binding.confirmButton.backgroundTintList = ColorStateList.valueOf(colors.blue)
    }

    /**
     * Unit and title change at once, while the picker's own text colors are applied from a posted
     * runnable, so they run after work already queued on the picker.
     */
    private fun applyTextColor(color: Int) {
        binding.unitText.setTextColor(color)
        binding.valuePicker.post { applyPickerColor(binding, color) }
        binding.titleText.setTextColor(color)
    }

    /**
     * Shown when the value is outside the range allowed without the purchase. The blue card
     * carries question-mark and chevron icons, is clickable and gets alertHelper's touch listener,
     * so tapping it runs onWarningClick.
     */
    private fun showMaxWarning() = with(binding) {
        with(hintText) {
            text = getString(R.string.imp_interval_error)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_question_mark_24, 0, R.drawable.baseline_chevron_right_24, 0)
            setTextColor(colors.backgroundPrimary)
            tintCompoundDrawables(colors.backgroundPrimary)
        }
        cardContainer.setCardBackgroundColor(colors.blue)
        cardContainer.fadeInAndVisible()
        cardContainer.setOnClickListener { onWarningClick(it) }
        alertHelper.attachTouchListener(cardContainer)
    }

    /**
     * Shown below the recommended minimum. The amber card is informational only: it clears the
     * click listener and detaches the touch listener that showMaxWarning may have attached, so a
     * card that switched from the max warning to this one no longer triggers onWarningClick.
     */
    private fun showMinWarning() = with(binding) {
        with(hintText) {
            text = getString(R.string.interval_monitor_small)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_baseline_warning_24, 0, 0, 0)
            setTextColor(colors.backgroundPrimary)
            tintCompoundDrawables(colors.backgroundPrimary)
        }
        cardContainer.setCardBackgroundColor(colors.amber)
        cardContainer.fadeInAndVisible()
        cardContainer.setOnClickListener(null)
        alertHelper.detachTouchListener(cardContainer)
    }

    /**
     * Example without the purchase, with an allowed range of 5..60 and a recommended range of
     * 15..30. A value of 90 greys the text, disables confirm, shows the blue card and returns
     * without vibrating. A value of 10 enables confirm and shows the amber card, 20 turns the text
     * green and hides the card, and 45 uses the foreground color and hides the card. With the
     * purchase the first check is skipped, so 90 takes the last branch.
     */
    private fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Without the unrestricted range feature, values outside the allowed range can't be saved
        if (!isUnrestrictedRange) when (newVal) {
            in appSettings.nonsubscriberImMinimumIntervalMinutes..appSettings.nonsubscriberImMaximumIntervalMinutes -> {}
            else -> {
                applyTextColor(colors.grey)
                binding.confirmButton.setTextColor(colors.grey)
                binding.confirmButton.isEnabled = false
                showMaxWarning()
                return
            }
        }

        // Reached only for values that can be saved, so confirm is re-enabled here after an
        // earlier out-of-range value disabled it.
        binding.confirmButton.setTextColor(colors.foreground)
        binding.confirmButton.isEnabled = true
        when (newVal) {
            in Int.MIN_VALUE until appSettings.imRecommendedMinimumIntervalMinutes -> {
                showMinWarning()
                applyTextColor(colors.amber)
            }
            in appSettings.imRecommendedMinimumIntervalMinutes..appSettings.imRecommendedMaximumIntervalMinutes -> {
                applyTextColor(colors.green)
                binding.cardContainer.fadeOutAndGone()
            }
            else -> {
                applyTextColor(colors.foreground)
                binding.cardContainer.fadeOutAndGone()
            }
        }
        vibrate()
    }

    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    fun setOnWarningClickListener(listener: () -> Unit) {
        warningListener = listener
    }

    /**
     * These are aliases only. The interval-selected callback is the dismiss listener, so it also
     * fires when the dialog is cancelled; the upgrade callback is the warning listener.
     */
    fun setOnIntervalSelected(listener: () -> Unit) = setOnDismissListener(listener)

    fun setOnUpgradeRequested(listener: () -> Unit) = setOnWarningClickListener(listener)

    /**
     * A plain Dialog whose title feature is requested before any content is set, since window
     * features can't be requested after that.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = Dialog(requireActivity()).apply {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // binding is lateinit, so any member that touches it before this assignment throws
        // UninitializedPropertyAccessException.
        binding = NumberPickerDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // valueOf throws IllegalArgumentException if the stored name matches no constant;
        // newInstance stores type.name, so the two round-trip.
        val intervalType = IntervalType.valueOf(typeName)
        binding.subtitleText.text = when (intervalType) {
            IntervalType.Interval -> getString(R.string.interval_monitoring)
            IntervalType.Notification -> getString(R.string.notification_monitoring)
        }
        binding.subtitleText.isGone = requireActivity().isLandscape()
        binding.unitText.setText(R.string.minutes)
        // The title shows the recommended minimum and maximum, the same bounds that onValueChange
        // uses to pick the green color.
        binding.titleText.text = getString(R.string.interval_monitor_recommend, appSettings.imRecommendedMinimumIntervalMinutes, appSettings.imRecommendedMaximumIntervalMinutes)
        binding.titleText.fadeInAndVisible()
        val picker = binding.valuePicker
        picker.minValue = appSettings.imMinimumIntervalMinutes
        picker.maxValue = appSettings.imMaximumIntervalMinutes
        picker.wrapSelectorWheel = false
        // The per-device interval is stored as a Long and narrowed to Int for the picker;
        // onSaveClick widens it back.
        val currentValue = when (intervalType) {
            IntervalType.Interval -> config.monitorIntervalMinutes.toInt()
            IntervalType.Notification -> monitorSettings.notificationMonitorIntervalMinutes
        }
        // The value is set before the listener is attached, so this assignment can't reach
        // onValueChange; the initial coloring comes from the posted call below.
        picker.value = currentValue
        picker.setOnValueChangedListener(valueListener)
        picker.setFormatter(::formatValue)
        picker.order = 1
        // Runs on a later pass of the main thread's queue and replays onValueChange with the
        // current value as both old and new. This applies the initial colors, button state and
        // card, and it also vibrates once when the value is allowed.
        picker.post { onPickerPosted(binding, picker) }
        binding.confirmButton.setOnClickListener { onSaveClick(binding, it) }
        binding.cancelButton.setOnClickListener { onCancelClick(it) }
        applyColors(binding)
    }

    /**
     * One listener instance serves both the picker and the posted initial call, so both paths go
     * through onValueChange.
     */
    private val valueListener = NumberPicker.OnValueChangeListener { p, oldVal, newVal -> onValueChange(p, oldVal, newVal) }
    private fun onPickerPosted(binding: NumberPickerDialogBinding, picker: NumberPicker) {
        valueListener.onValueChange(binding.valuePicker, picker.value, picker.value)
    }

    /**
     * Runs for every dismissal, including save, cancel, back and an outside touch, unless
     * onWarningClick cleared the listener first.
     */
    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.invoke()
        super.onDismiss(dialog)
    }

    /**
     * Clearing dismissListener before dismiss() keeps onDismiss from firing it, so a warning tap
     * reports only through the warning listener.
     */
    private fun onWarningClick(view: View) {
        warningListener?.invoke()
        dismissListener = null
        dismiss()
    }

    /**
     * invalidate schedules a redraw so the new colors appear on the wheel.
     */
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
     * The type is parsed again from the arguments. Interval writes to the per-device store under
     * deviceId, and Notification writes to the app-wide store. Each branch also sets its monitor's
     * enabled flag to true, logs two events and then dismisses, which triggers dismissListener.
     */
    private fun onSaveClick(binding: NumberPickerDialogBinding, view: View) = when (IntervalType.valueOf(typeName)) {
        IntervalType.Interval -> {
            val value = binding.valuePicker.value.toLong()
            AppLog.logInfo("Interval monitor Interval set to $value minutes")
            configRepo.commit(deviceId) {
                periodicMonitorEnabled = true
                monitorIntervalMinutes = value
            }
            analytics.logEvents(
                ConfigEvents.intervalMonitorEnabled(enabled = true),
                ConfigEvents.intervalMonitorInterval(value.toInt()),
            )
            dismiss()
        }
        IntervalType.Notification -> {
            val value = binding.valuePicker.value
            AppLog.logInfo("Notification monitor Interval set to $value minutes")
            monitorStore.commit {
                it.remoteIntervalMonitorEnabled = true
                it.notificationMonitorIntervalMinutes = value
            }
            analytics.logEvents(
                ConfigEvents.notificationMonitorEnabled(enabled = true),
                ConfigEvents.notificationMonitorInterval(value),
            )
            dismiss()
        }
    }

    private val deviceIdArg: String get() = deviceId
    private val monitorSettings: GeneralConfig get() = monitorStore.current
    /**
     * These are getters, so each read goes to the store; config is looked up by the device-id
     * argument.
     */
    private val config: MonitorConfig get() = configRepo.getConfig(deviceIdArg)
    enum class IntervalType {
        Interval,
        Notification,
    }

    companion object {
        private const val ARG_DEVICE_ID = "device_id"
        private const val ARG_TYPE = "type"

        /**
         * The type is stored by its enum name so IntervalType.valueOf can read it back, and the
         * result of withArguments is cast back to this class.
         */
        fun newInstance(deviceId: String, type: IntervalType): MonitorIntervalDialog = MonitorIntervalDialog().withArguments {
            putString(ARG_DEVICE_ID, deviceId)
            putString(ARG_TYPE, type.name)
        } as MonitorIntervalDialog
    }
}
