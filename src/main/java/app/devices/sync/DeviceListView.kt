/*
 * Screen contract for the device list: it shows rows, a status palette, an empty state or a text
 * message.
 */
package app.devices.sync

import app.connection.DeviceListItem
import app.solar.model.Palette
import mvp.BaseView

interface DeviceListView : BaseView {
    fun showItems(items: List<DeviceListItem>, animate: Boolean)
    fun showStatus(palette: Palette)
    fun showEmptyState()
    fun showMessage(text: String)
}
