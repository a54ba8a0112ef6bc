package app.devicelist

import mvp.BaseView
import app.connection.DeviceListItem
import app.solar.model.Palette
import settings.DeviceSettings

/**
 * These are screen operations for the device list, and every one returns Unit.
 */
interface DeviceListView : BaseView {
    fun showConfirmation(title: String, message: String?)
    /**
     * Overrides the BaseView declaration. Here title may be null but message may not.
     */
    override fun showInfo(title: String?, message: String)
    fun showToast(message: String, duration: String)
    fun openUrl(url: String, referrer: String)
    fun showDialogText(title: String?, message: String)
    fun updateDevices(devices: List<DeviceListItem>, directUpdate: Boolean)

    fun setRefreshing(refreshing: Boolean)

    fun showDeviceOptions(device: Palette, deviceSettings: DeviceSettings)

    fun navigateBack()

    fun hideProgress()
    fun setLoadingVisible(loadingVisible: Boolean):Unit
    fun setEmptyVisible(emptyVisible: Boolean):Unit
    fun setButtonsEnabled(enabled: Boolean, extended: Boolean)
    fun renameDevice(device: Palette, alias: String, defaultName: String)
    fun showDevice(device: Palette)
    fun removeDevice(device: Palette)

    fun showPairingScreen()
    fun refreshList()

    fun showTitle(s: String)
    fun showLocationPermission()
    fun openSettings(s: String, message: String)

    fun finishScreen()
}
