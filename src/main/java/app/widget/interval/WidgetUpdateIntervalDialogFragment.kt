/*
 * Lets the user pick a widget's update interval in minutes from a number picker. The dialog is
 * built by newInstance from a widget type, widget id and device id, and gets its services from
 * Koin. The allowed range and the warning threshold come from remote config and depend on whether
 * the device's data source is the cloud. Each picker change recolours the texts and shows or hides
 * an amber warning card when the value is below the threshold. Save writes the value to the
 * widget's config and to the repository-wide interval, logs an analytics event and dismisses; any
 * dismissal notifies the optional dismiss listener.
 */
package app.widget.interval

import com.belverel.sw.ion.R

import analytics.AnalyticsTracker
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.ColorInt
import androidx.core.view.isGone
import androidx.fragment.app.DialogFragment
import app.analytics.events.WidgetEvents
import app.binding.NumberPickerDialogBinding
import app.core.AppLog
import app.devicedata.DeviceSource
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.extensions.isLandscape
import app.ext.tintCompoundDrawables
import app.extensions.withArgs
import app.extensions.lazyEnumArgument
import app.extensions.lazyIntArgument
import app.extensions.lazyStringArgument
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import com.shawnlin.numberpicker.NumberPicker
import app.battery5.DeviceConnectionRegistry
import org.koin.android.ext.android.get
import widget.WidgetConfig
import app.widget.WidgetConfigRepository
import widget.WidgetType
import kotlin.math.max
import kotlin.math.min

class WidgetUpdateIntervalDialogFragment : DialogFragment() {
    /**
     * Read lazily from the argument keys written in newInstance.
     */
    private val widgetTypeArg by lazyEnumArgument("widget_type")
    private val widgetId by lazyIntArgument("widget_id")
    private val deviceId by lazyStringArgument("device_id")

    /**
     * Resolved from Koin when the fragment is constructed, before any lifecycle callback.
     */
    private val settings: RemoteConfigManager = get()
    private val widgetRepository: WidgetConfigRepository = get()
    private var paletteProvider: ThemeProvider = get()
    private val batteryRepository: DeviceConnectionRegistry = get()
    /**
     * Recomputed on every access, so minInterval and warningInterval always follow the source the
     * registry currently reports for deviceId.
     */
    private val dataSource: DeviceSource
        get() = batteryRepository.getSource(deviceId)

    private var hapticFeedback: VibrationHelper = get()
    private var analyticsService: AnalyticsTracker = get()

    private lateinit var binding: NumberPickerDialogBinding

    // =========================================================================================
    //  External Tweaking
    // =========================================================================================
    private val pickerListener = NumberPicker.OnValueChangeListener(::onValueChanged)
    private var dismissListener: (() -> Unit)? = null

    // =========================================================================================
    //  PROPERTIES
    // =========================================================================================
    private val palette: Palette
        get() = paletteProvider.theme

    private val maxInterval: Long
        get() = settings.widgetAllDevicesMaximumUpdateIntervalMinutes

    /**
     * Cloud sources use the remote-device minimum and every other source uses the local one; see
     * onViewCreated for how the current value can lie below it.
     */
    private val minInterval: Long
        get() = when (dataSource) {
            DeviceSource.Cloud -> settings.widgetRemoteDeviceMinimumUpdateIntervalMinutes
            else -> settings.widgetLocalDeviceMinimumUpdateIntervalMinutes
        }

    /**
     * Values strictly below this threshold trigger the amber warning in onValueChanged, and the
     * threshold is also shown in the title.
     */
    private val warningInterval: Long
        get() = when (dataSource) {
            DeviceSource.Cloud -> settings.widgetLocalDeviceRecommendedUpdateIntervalMinutes
            else -> settings.widgetLocalDeviceRecommendedMinimumUpdateIntervalMinutes
        }

    /**
     * Fetched from the repository on each access rather than cached.
     */
    private val widgetUpdate: WidgetConfig
        get() = widgetRepository.getConfig(widgetTypeArg, widgetId)

    // =========================================================================================
    //  Getters and Setters
    // =========================================================================================

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Has no title bar, because the layout supplies its own title text.
        return Dialog(requireActivity()).apply { window?.requestFeature(Window.FEATURE_NO_TITLE) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NumberPickerDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.subtitleText.text = getString(R.string.widget_interval_picker_subtitle)
        // Set on each view creation, so the subtitle is hidden only when the activity is in
        // landscape at that moment.
        binding.subtitleText.isGone = requireActivity().isLandscape()

        binding.unitText.setText(R.string.widget_interval_picker_unit)
        binding.titleText.text = getString(R.string.widget_interval_picker_title, warningInterval)
        binding.titleText.fadeInAndVisible()

        // The value is set before the listener is attached, so no change event fires during setup;
        // the posted commitPicker call runs onValueChanged once for the starting value.
        binding.valuePicker.apply {
            val current = widgetUpdate.updateInterval.toInt()
            // The bounds are widened to include the stored value, e.g. current 5, minimum 15 and
            // maximum 1440 give a range of 5..1440, so an existing interval outside the configured
            // limits can still be shown.
            minValue = min(current, minInterval.toInt())
            maxValue = max(current, maxInterval.toInt())
            // With no wrapping, scrolling stops at minValue and maxValue instead of jumping from
            // one end to the other.
            wrapSelectorWheel = false
            value = current
            setOnValueChangedListener(pickerListener)
            setFormatter { value -> this@WidgetUpdateIntervalDialogFragment.formatNumber(value) }
            setOrder(1)

            // commit
            post { commitPicker(this) }

        }

        binding.confirmButton.setOnClickListener(::onSaveClicked)
        binding.cancelButton.setOnClickListener(::onCancelClicked)

        // apply palette
        applyPalette(binding)
    }

    /**
     * Runs before super for every dismissal, whether from cancel, save or dismissing the dialog
     * outside its buttons.
     */
    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.invoke()
        super.onDismiss(dialog)
    }

    // =========================================================================================
    //  Input Handlers --- Builders and Formatters
    // =========================================================================================
    private fun applyPalette(binding: NumberPickerDialogBinding) {
        // Reads the theme again instead of the palette property; both come from
        // paletteProvider.theme.
        val palette = paletteProvider.theme

        binding.pickerContainer.setBackgroundColor(palette.backgroundPrimary)

        binding.subtitleText.setTextColor(palette.foreground)
        binding.rightDivider.setBackgroundColor(palette.divider)
        binding.leftDivider.setBackgroundColor(palette.divider)
        binding.cancelButton.setTextColor(palette.foreground)
        binding.cancelButton.backgroundTintList = ColorStateList.valueOf(palette.listItemBackgroundColor)
        binding.confirmButton.setTextColor(palette.white)
        binding.confirmButton.backgroundTintList = ColorStateList.valueOf(palette.blue)
    }

    private fun applyTextColor(@ColorInt color: Int) {
        binding.unitText.setTextColor(color)
        // The picker colours are applied in a posted task, so they take effect after texts and
        // title, which change immediately.
        binding.valuePicker.post {
            updatePickerColor(color)
        }
        binding.titleText.setTextColor(color)
    }

    private fun updatePickerColor(color: Int) {
        binding.valuePicker.apply {
            setTextColor(color)
            setSelectedTextColor(color)

            // Forces the picker to redraw with the new colours.
            invalidate()
        }
    }

    private fun formatNumber(value: Int): String {
        return value.toString()
    }

    private fun commitPicker(picker: NumberPicker) {
        // Passes the same value as old and new, so the initial warning state and colours match the
        // starting value.
        pickerListener.onValueChange(binding.valuePicker, picker.value, picker.value)
    }

    // =========================================================================================
    //  Event Handlers
    // =========================================================================================
    private fun onValueChanged(picker: NumberPicker, oldValue: Int, newValue: Int) {
        // For example, with a threshold of 30, a value of 15 shows the warning in amber, while 30
        // restores the foreground colour and hides the card.
        when {
            newValue < warningInterval -> {
                showWarning()
                applyTextColor(palette.amber)
            }
            else -> {
                applyTextColor(palette.foreground)
                binding.cardContainer.fadeOutAndGone()
            }
        }
        // Also vibrates during the initial commit from onViewCreated, not only on user scrolls.
        hapticFeedback.vibrateLight()
    }

    private fun showWarning() {
        binding.hintText.apply {
            text = getString(R.string.widget_interval_picker_hint)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0)
            // Text and icon use the background colour so that they contrast with the amber card
            // set below.
            setTextColor(palette.backgroundPrimary)
            tintCompoundDrawables(palette.backgroundPrimary)
        }

        binding.cardContainer.setCardBackgroundColor(palette.amber)
        binding.cardContainer.fadeInAndVisible()
        // The warning card is informational, so its click and touch haptics are removed.
        binding.cardContainer.setOnClickListener(null)

        hapticFeedback.detachTouchListener(binding.cardContainer)
    }

    private fun onCancelClicked(view: View) {
       dismiss()
    }

    private fun onSaveClicked(view: View) {
        // Taken straight from the picker, so it can be any value in the widened range, including
        // one below minInterval.
        val interval = binding.valuePicker.value.toLong()

        AppLog.logWidget(message = "Widget update Interval set to $interval minutes")

        // The value is written to this widget's own config first and then to the repository-wide
        // interval.
        widgetRepository.commit(widgetTypeArg, widgetId) {
            updateInterval = interval
        }

        widgetRepository.updateInterval = interval
        analyticsService.logEvents(WidgetEvents.widgetConfigUpdateIntervalSet(interval))

        dismiss()
    }

    companion object {
        fun newInstance(
            widgetType: WidgetType,
            widgetId: Int,
            deviceId: String
        ): WidgetUpdateIntervalDialogFragment = WidgetUpdateIntervalDialogFragment().withArgs {
            // The widget type is stored as its ordinal, so the enum's order must stay stable
            // between writing and reading the argument.
            this.putInt("widget_type", widgetType.ordinal)
            this.putInt("widget_id", widgetId)
            this.putString("device_id", deviceId)
        } as WidgetUpdateIntervalDialogFragment
    }
}
