/*
 * Builds an AlertDialog with the device type's icon, the device name as title and a connecting
 * message; the name and type are read back from the arguments set by newInstance. The negative
 * button runs the stored action. Cancelling by back press or outside touch runs the separate
 * cancelAction instead.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.devices.DeviceIconMapper
import com.belverel.sw.ion.R
import device.DeviceType

/**
 * Shown while waiting for a device to answer; its button runs the given action.
 */
class DeviceConnectDialogFragment : DialogFragment() {

    /**
     * Both actions live only in fields, not in the arguments, so a recreated fragment falls back
     * to these empty defaults.
     */
    private var action: () -> Unit = {}
    private var cancelAction: () -> Unit = {}

    /**
     * Replaces the action the negative button runs; passing null leaves a no-op.
     */
    fun setOnDismissAction(action: (() -> Unit)?) {
        this.action = action ?: {}
    }

    fun setOnCancelAction(action: () -> Unit) {
        cancelAction = action
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelAction()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The type is stored by name and parsed back with valueOf. A fragment created without
        // newInstance's arguments throws here.
        val deviceType = DeviceType.valueOf(requireArguments().getString(ARG_DEVICE_TYPE)!!)
        return AlertDialog.Builder(requireContext())
            .setIcon(DeviceIconMapper.iconFor(deviceType))
            .setTitle(requireArguments().getString(ARG_DEVICE_NAME))
            .setMessage(R.string.device_status_connecting)
            .setNegativeButton(R.string.cancel) { _, _ -> action() }
            .create()
    }

    companion object {
        private const val ARG_DEVICE_NAME = "device_name"
        private const val ARG_DEVICE_TYPE = "device_type"

        fun newInstance(deviceName: String, deviceType: DeviceType, action: () -> Unit) =
            DeviceConnectDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_DEVICE_NAME, deviceName)
                    putString(ARG_DEVICE_TYPE, deviceType.name)
                }
                this.action = action
            }
    }
}
