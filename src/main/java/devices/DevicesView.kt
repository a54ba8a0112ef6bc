/*
 * The screen contract the presenter calls to render a selected device: its name, title, battery
 * and charging availability, selection state and theme palette, plus list refresh, empty state and
 * per-device display actions.
 */
package devices

import app.devicelist.DeviceDetailsUiModel
import mvp.BaseView
import app.solar.model.Palette

interface DevicesView : BaseView {
    fun showSolarState(palette: Palette)

    fun showDeviceDetails(deviceId: String, deviceName: String)

    fun showBatteryState(batteryAvailable: Boolean, palette: Palette)

    fun showChargingState(chargingAvailable: Boolean, palette: Palette)

    fun showDeviceName(deviceName: String)

    fun showTitle(title: CharSequence)

    /**
     * The presenter passes hidden-set membership as selected.
     */
    fun showSelected(selected: Boolean, palette: Palette)

    fun showDeviceState(state: DeviceDetailsUiModel)

    fun showAddedDevice(deviceId: String)

    fun showRemovedDevice(deviceId: String)

    fun showHiddenDevice(deviceId: String)

    fun showDeviceNote(deviceId: String, name: String)

    fun showRenamedDevice(deviceId: String)

    fun refreshList()

    fun showEmpty()
}
