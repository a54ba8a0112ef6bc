/*
 * Display contract the device list presenter drives: built items with a wearable-code flag, a
 * loading state, or a palette.
 */
package app.devices.list

import app.connection.DeviceListItem
import mvp.BaseView
import app.solar.model.Palette

interface DeviceListView : BaseView {

    fun showDevices(items: List<DeviceListItem>, useRemoteDeviceIdentifierCodes: Boolean)

    fun showLoading()

    fun showState(state: Palette)

}
