/*
 * Callbacks the device list presenter uses to show the local palette, device items and load
 * errors.
 */
package app.devices.list2

import app.connection.DeviceListItem
import app.solar.model.Palette
import mvp.BaseView

interface DeviceListView : BaseView {
    fun showLocalDevice(palette: Palette)
    fun showLoadError()
    fun showDevices(items: List<DeviceListItem>, cloudAvailable: Boolean)
}
