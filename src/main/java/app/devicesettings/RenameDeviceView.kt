package app.devicesettings

import app.solar.model.Palette
import mvp.BaseView
import device.DeviceType

/**
 * View interface for [app.devicesettings.RenameDeviceDialogFragment].
 *
 * Provides methods to configure device information and UI palette,
 * and to close the dialog when necessary.
 */
interface RenameDeviceView : BaseView {

    /**
     * Applies the palette's colors to the dialog.
     * @param palette UI palette
     */
    fun applyPalette(palette: Palette)

    /**
     * Shows the name input field with the given name and maximum length.
     * @param name Current device name
     * @param maxLength Maximum allowed name length
     */
    fun showNameInput(name: String, maxLength: Int)

    /**
     * Displays the device type by updating its icon.
     * @param deviceType Type of the device
     */
    fun showDeviceType(deviceType: DeviceType)

    /**
     * Dismisses the dialog.
     */
    fun dismiss()

    /**
     * Notifies the view of the device's new name.
     * @param newName New name of the device
     */
    fun onNameChanged(newName: String)

    /**
     * Shows an alert dialog about the given device.
     * @param palette UI palette used for styling the dialog
     * @param deviceName Name of the device shown in the message
     */
    fun showConfirmDialog(palette: Palette, deviceName: String)

    /**
     * Shows a warning that the given minimum version is required.
     * @param minimumVersionName Human-readable minimum required version
     * @param palette UI palette used for styling
     */
    fun showVersionWarning(minimumVersionName: String, palette: Palette)

    /**
     * Shows the editable state with blue styling.
     * @param palette UI palette used for styling
     */
    fun showEditable(palette: Palette)

    /**
     * Shows the loading/syncing state with blue styling.
     * @param palette UI palette used for styling
     */
    fun showReady(palette: Palette)

    /**
     * Shows the unavailable state in which the input is disabled and the dialog can't be cancelled.
     * @param palette UI palette used for styling
     */
    fun showUnavailable(palette: Palette)

    /**
     * Sets the input hint.
     * @param hint Hint text
     */
    fun setNameHint(hint: String)
}
