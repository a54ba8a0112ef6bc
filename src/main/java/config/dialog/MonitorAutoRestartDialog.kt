/*
 * Shows a number picker for how many hours pass between automatic restarts of one device's monitor
 * service. The picker's bounds come from restartStore, its starting value comes from the device's
 * MonitorConfig in configStore, and the title row is faded out. Picker changes, plus one posted
 * call for the initial value, trigger vibrateLight. Confirm commits the hours as a Long, logs an
 * analytics event through workScheduler and dismisses. Every dismissal runs the listener set
 * through setOnDismissListener, and instances come from newInstance, which supplies the device_id
 * argument that deviceId reads.
 */
package config.dialog

import analytics.AnalyticsTracker
import app.analytics.events.ConfigEvents
import app.binding.NumberPickerDialogBinding
import app.core.AppLog
import app.ext.fadeOutAndGone
import app.extensions.withArgs
import app.extensions.lazyStringArgument
import app.haptics.VibrationHelper
import app.monitor3.MonitorConfigStore
import app.remoteconfig.RemoteConfigManager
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
import com.belverel.sw.ion.R
import org.koin.android.ext.android.get

class MonitorAutoRestartDialog : DialogFragment() {

    // ---- Dependencies ----

    private val configStore: MonitorConfigStore = get()
    private val restartStore: RemoteConfigManager = get()
    private val themeProvider: ThemeProvider = get()
    private val thresholdUpdater: VibrationHelper = get()
    private val workScheduler: AnalyticsTracker = get()

    // ---- State ----

    private val deviceId: String by lazyStringArgument("device_id")
    private lateinit var binding: NumberPickerDialogBinding

    // ---- Listeners ----

    private var dismissListener: (() -> Unit)? = null

    /**
     * A single listener object wraps onValueChanged and is kept in a field, so the same instance
     * is the one handed to the picker.
     */
    private val valueListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        onValueChanged(picker, oldVal, newVal)
    }

    // ---- Lifecycle ----

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity()).apply {
            // Requested while the dialog is being built, before any content is set, as
            // requestFeature requires.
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
            subtitleText.text = getString(R.string.autorestart_description)
            unitText.text = getString(R.string.unit_hours)

            // The title fades out here, although applyTheme and applyPickerColor still set its
            // text colour later.
            titleText.fadeOutAndGone()

            valuePicker.apply {
                // Both bounds are read from restartStore and truncated with toInt. They are set
                // before value, so the stored hours are assigned against these bounds.
                minValue = restartStore.monitorAutoRestartMinimumHours.toInt()
                maxValue = restartStore.monitorAutoRestartMaximumHours.toInt()
                wrapSelectorWheel = false
                setOrder(1)
                setOnValueChangedListener(valueListener)
                // The stored hours are converted with toInt, so a stored 12 shows as 12.
                value = loadConfig().monitorServiceAutoRestartHours.toInt()
                // Posted so that it runs after the current setup pass on the UI thread. It passes
                // the current value as both old and new, which yields a single vibrateLight call.
                post { onValueChanged(valuePicker, value, value) }
            }

            confirmButton.setOnClickListener { onConfirmClick(it) }
            cancelButton.setOnClickListener { onCancelClick(it) }

            applyTheme()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Invoked before super for every dismissal path, whether confirm, cancel or any other
        // dismissal.
        dismissListener?.invoke()
        super.onDismiss(dialog)
    }

    // ---- Theming ----

    private fun applyTheme() {
        val palette = themeProvider.theme

        with(binding.pickerContainer) {
            setBackgroundColor(palette.backgroundPrimary)
        }

        binding.subtitleText.setTextColor(palette.foreground)
        binding.unitText.setTextColor(palette.foreground)
        binding.rightDivider.setBackgroundColor(palette.divider)
        binding.leftDivider.setBackgroundColor(palette.divider)

        binding.cancelButton.apply {
            setTextColor(palette.foreground)
            backgroundTintList = ColorStateList.valueOf(palette.listItemBackgroundColor)
        }

        binding.confirmButton.apply {
            setTextColor(palette.white)
            backgroundTintList = ColorStateList.valueOf(palette.blue)
        }

        // applyPickerColor posts its picker colouring, so the picker colour takes effect later
        // than the other colours set in this method.
        applyPickerColor(palette.foreground)

        binding.titleText.setTextColor(palette.foreground)
    }

    private fun applyPickerColor(color: Int) {
        // Posting defers the colour change to the UI thread's queue, and invalidate then asks the
        // picker to redraw with the new colours.
        binding.valuePicker.post {
            binding.valuePicker.apply {
                setTextColor(color)
                setSelectedTextColor(color)
                invalidate()
            }
        }

        // titleText is coloured immediately, outside the posted block.
        binding.titleText.setTextColor(color)
    }

    // ---- Data ----

    private fun loadConfig() = configStore.getConfig(deviceId)

    // ---- Callbacks ----

    private fun onValueChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        thresholdUpdater.vibrateLight()
    }

    private fun onConfirmClick(view: View) {
        // The Int picker value is widened to Long for monitorServiceAutoRestartHours, so a picker
        // at 24 stores 24L.
        val hours = binding.valuePicker.value.toLong()
        AppLog.log("Auto restart every $hours hours")

        configStore.commit(deviceId) {
            monitorServiceAutoRestartHours = hours
        }

        // The event is logged after the commit, and dismiss comes last, so the listener runs only
        // after both calls.
        workScheduler.logEvents(ConfigEvents.autoRestartHours(hours))
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    // ---- Public API ----

    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    // ---- Factory ----

    companion object {
        fun newInstance(deviceId: String): MonitorAutoRestartDialog {
            // withArgs stores device_id in the fragment arguments, which the lazy deviceId
            // property reads on first use.
            return MonitorAutoRestartDialog().withArgs {
                putString("device_id", deviceId)
            } as MonitorAutoRestartDialog
        }
    }
}
