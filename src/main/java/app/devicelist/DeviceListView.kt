/*
 * Declares the callbacks a device list screen implements. They cover replacing the shown rows,
 * toggling refresh, loading, empty and button states, and showing dialogs and per-device options.
 * They also cover navigating to pairing, settings, URLs, sign-in and back. updateDevices receives
 * DeviceListItem lists of the kind DeviceListBuilder produces.
 */
package app.devicelist

import mvp.BaseView
import app.connection.DeviceListItem
import app.solar.model.Palette
import app.status.MonitorStatus

interface DeviceListView : BaseView {
    fun showConfirmation(hostDeviceId: String, hostDeviceName: String)
    fun showLocalDeviceInfo(id: String, name: String)
    fun showErrorDevice(id: String, name: String)
    fun openUrl(url: String, referrer: String)
    fun showDialogText(id: String, name: String)
    /**
     * The directUpdate flag is passed through to the implementation unchanged.
     */
    fun updateDevices(devices: List<DeviceListItem>, directUpdate: Boolean)

    fun setRefreshing(refreshing: Boolean)

    fun showDeviceOptions(palette: Palette, monitorWarning: MonitorStatus)

    fun navigateBack()

    fun showCloudAuth()
    fun setLoadingVisible(loadingVisible: Boolean):Unit
    fun setEmptyVisible(emptyVisible: Boolean):Unit
    /**
     * The extended flag travels together with the enabled state.
     */
    fun setButtonsEnabled(enabled: Boolean, extended: Boolean)
    fun renameDevice(device: Palette, alias: String, defaultName: String)
    fun showDevice(device: Palette)
    fun removeDevice(device: Palette)

    fun showPairingScreen()
    fun refreshList()

    fun showDevices(name: String)
    fun showLocationPermission()
    fun openSettings(s: String, message: String)

    fun finishScreen()
}
