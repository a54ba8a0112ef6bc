package app.devicedetails

import app.devicelist.DeviceDetailsUiModel
import app.solar.model.Palette
import mvp.BaseView

/**
 * Contract for the device details screen view layer.
 *
 * The [DeviceDetailsPresenter] calls these methods to update the UI in response
 * to data changes and user interactions.
 */
interface DeviceDetailsView : BaseView {

    /**
     * Shows the display name of the device.
     *
     * @param deviceName nickname, or the device name when no nickname is set
     */
    fun showDeviceName(deviceName: String)

    /**
     * Shows the battery state label.
     *
     * @param status battery state label
     */
    fun showBatteryLabel(status: CharSequence)

    /**
     * Updates the favorite state shown for the device.
     *
     * @param isFavorite true if the device is favorited
     */
    fun showFavoriteState(isFavorite: Boolean, styles: Palette)

    /**
     * Presents the details screen.
     *
     * @param nodeId device identifier
     */
    fun showDetailsScreen(nodeId: String)

    /**
     * Presents the settings screen for the given device.
     *
     * @param nodeId device identifier
     */
    fun showSettingsScreen(nodeId: String)

    /**
     * Presents the edit screen for the given device.
     *
     * @param nodeId device identifier
     */
    fun showEditScreen(nodeId: String)

    /**
     * Presents the share dialog for a device.
     *
     * @param nodeId device identifier
     * @param deviceLabel display name of the device
     */
    fun showShareDialog(nodeId: String, deviceLabel: String)

    /**
     * Presents the copy dialog for a device.
     *
     * @param nodeId device identifier
     * @param deviceLabel display name of the device
     */
    fun showCopyDialog(nodeId: String, deviceLabel: String)

    /**
     * Shows the remove dialog for a device.
     *
     * @param nodeId device identifier
     */
    fun showRemoveDialog(nodeId: String)

    /** Presents the help screen. */
    fun showHelpScreen()

    /** Confirms a change of the favorite state. */
    fun showFavoriteConfirmation()

    /**
     * Applies the given colors to the UI.
     *
     * @param solar color set to apply
     */
    fun showSolarData(solar: Palette)

    /**
     * Populates all device detail fields with the given UI model.
     *
     * @param details pre-formatted display values from `DeviceDetailsUiModel.fromBatteryInfo`
     */
    fun showDeviceDetails(details: DeviceDetailsUiModel)
}
