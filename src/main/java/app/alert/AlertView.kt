/*
 * View contract for the alert presenter: progress, device name, theme palette, mapped alert list,
 * rationale and closing the screen.
 */
package app.alert

import app.alerts.ui.BatteryLevelAlertModel
import mvp.BaseView
import app.solar.model.Palette

interface AlertView : BaseView {
    fun showProgress()
    fun showRationale()
    fun showConnected()
    fun showSolarInfo(table: Palette)
    fun showDeviceName(name: String)
    fun showAlerts(list: List<BatteryLevelAlertModel>)
    fun hideProgress()
    fun showReset()
    fun showDeviceRemoved()
    fun finish()
}
