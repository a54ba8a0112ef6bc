/*
 * The screen contract that RemoteDeviceInfoPresenter drives. The presenter pushes names,
 * summaries, battery titles and button, favorite and remote-status states through it, passes the
 * current Palette to each themed call, and calls dismiss to close the screen.
 */
package app.devices.remote

import app.devicelist.DeviceDetailsUiModel
import app.solar.model.Palette
import device.DeviceType
import mvp.BaseView

interface RemoteDeviceInfoView : BaseView {
    fun showDeviceName(deviceName: String)
    fun showDeviceId(deviceId: String)
    fun setFavoriteState(favorite: Boolean, palette: Palette)
    fun setButtonsState(state: Boolean, palette: Palette)
    fun showRemoteStatus(type: DeviceType, palette: Palette)
    fun showTitle(subject: CharSequence)
    fun showSummary(details: DeviceDetailsUiModel)
    fun showDeviceStatus(deviceId: String)
    fun showRemoveFromGroup(deviceId: String)
    fun showAddedDevice(deviceId: String, deviceName: String)
    fun showRemovedDevice(deviceId: String, deviceName: String)
    fun hideProgress()
    fun clearViews()
    fun dismiss()
    fun showDevice(palette: Palette)
}
