/*
 * Screen contract the device presenter drives: device rows with a sync-dialog flag, load failures
 * and the theme palette.
 */
package devices2

import mvp.BaseView
import app.connection.DeviceListItem
import app.solar.model.Palette as SolarPalette

interface DeviceListView : BaseView {
  fun showDevices(models: List<DeviceListItem>, showSyncDialog: Boolean)
  fun showLoadError()
  fun showSolarInfo(solarInfo: SolarPalette)
}
