/*
 * Dialog that lets the user pick a per-device high-drain notification threshold from 0 to 50
 * percent per hour, where 0 is labelled as off. The device id arrives in the fragment arguments
 * set by newInstance, and config is read again from MonitorConfigStore on each access, so the
 * picker starts from the value last stored. Confirm logs the picked value, commits it for that
 * device, reports an analytics event and dismisses; cancel only dismisses. Every dismissal calls
 * the optional listener from setDismissListener before the framework handles the dismissal.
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
import app.core.AppLog
import app.extensions.lazyStringArgument
import app.extensions.withArgs
import app.haptics.VibrationHelper
import app.monitor3.MonitorConfigStore
import app.solar.ThemeProvider
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.R
import org.koin.android.ext.android.get
import kotlin.math.absoluteValue

internal class HighDrainThresholdDialogFragment : DialogFragment() {

    companion object {

        private const val ARG_DEVICE_ID = "device_id"

        /**
         * The device id goes into the arguments bundle so it survives the fragment being
         * recreated, which a constructor parameter would not.
         */
        fun newInstance(deviceId: String): HighDrainThresholdDialogFragment {
            return HighDrainThresholdDialogFragment()
                .withArgs { putString(ARG_DEVICE_ID, deviceId) } as HighDrainThresholdDialogFragment
        }
    }

    private lateinit var binding: NumberPickerDialogBinding

    /**
     * Kept only on this instance, so it is null again after the system recreates the fragment, and
     * the caller must set it again.
     */
    private var dismissListener: (() -> Unit)? = null

    private val deviceId by lazyStringArgument(ARG_DEVICE_ID)

    private val configStore: MonitorConfigStore = get()
    private var themeHolder: ThemeProvider = get()
    private var tracker: VibrationHelper = get()
    private var logger: AnalyticsTracker = get()

    /**
     * Read through the store on every access rather than cached, so it reflects the latest commit.
     */
    private val config: MonitorConfig
        get() = configStore.getConfig(deviceId)

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity()).apply {
            // The title feature has to be requested before content is set, and content is set
            // later when the fragment attaches its view.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // onViewCreated and applyTheme read this binding, so they rely on it being assigned here
        // first.
        binding = NumberPickerDialogBinding.inflate(inflater)

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs before super on every dismissal path, including confirm, cancel and any other way
        // the dialog closes.
        dismissListener?.invoke()

        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // subtitle
        binding.subtitleText.text = getString(R.string.configuration_notify_high_drain)

        // picker drain min / drain max
        binding.valuePicker.apply {
            minValue   = 0
            maxValue   = 50
            wrapSelectorWheel = false
            // absoluteValue turns a stored negative value into its magnitude, and with wrapping
            // off NumberPicker clamps to the range; e.g. stored -20 shows 20, and stored 80 shows
            // 50.
            value      = config.notifyHighDrain.absoluteValue
            // These blue colours are replaced by the foreground colour when applyTheme runs at the
            // end of onViewCreated.
            setTextColor(themeHolder.theme.blue)
            setSelectedTextColor(themeHolder.theme.blue)
            setOnValueChangedListener { _, _, _ -> tracker.vibrateLight() }
            // The formatter only changes the label: 0 reads as the uppercased off string, and 15
            // reads as 15%/h.
            setFormatter { value ->
                if (value == 0) {
                    getString(R.string.action_off).uppercase()
                } else {
                    "$value%/h"
                }
            }
            order = 1
        }

        // save / dismiss
        binding.confirmButton.setOnClickListener { _ ->
            with(binding.valuePicker.value) {
                // The picked value is stored as it is, positive, with 0 meaning off; e.g. picking
                // 15 commits 15.
                AppLog.logSettings("Threshold: ${if (this == 0) "OFF" else this}")
                configStore.commit(deviceId) { notifyHighDrain = this@with }
                logger.logEvents(ConfigEvents.highDrainWarnings(true, this))
            }

            dismiss()
        }

        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        // apply current theme to all components
        view.applyTheme()
    }

    /**
     * The receiver view is not used; every colour comes from binding and the theme as it is at
     * call time.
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
