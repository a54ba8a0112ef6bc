/*
 * The screen surface that BatteryLogPresenter drives: palette and chart styling, the date slider
 * and picker, dialogs for connecting, errors and export, and loading state. Extending
 * BatteryLogNavigator lets the same object also carry out navigation.
 */
package app.batterylog

import android.text.SpannableString
import app.config2.AxisMode
import app.solar.model.Palette
import dates.DayRange
import device.DeviceType
import mvp.BaseView
import units.ElectricPotentialUnit
import units.TemperatureUnit

interface BatteryLogView : BaseView, BatteryLogNavigator {
    fun applyPalette(palette: Palette)
    fun applyChartPalette(palette: Palette, rightAxisMode: AxisMode)
    fun setPagingEnabled(enabled: Boolean)
    /**
     * Receives the formatted dates in the presenter's map order; selectDateInPicker later gets one
     * of these same strings.
     */
    fun setDateOptions(dates: List<String>)
    fun showDateSlider(palette: Palette)
    fun hideDateSlider(palette: Palette)
    fun showDateControls()
    fun showToolbarOnly()
    fun setDeviceTitle(name: String)
    fun setDeviceSubtitle(spannableString: SpannableString)
    fun selectDateInPicker(date: String)
    fun refreshLog()
    fun onPrimaryAction()
    fun onSecondaryAction()
    fun setLoading(loading: Boolean)
    fun showExportSuccess(filename: String)
    fun showSyncError()
    fun showGenericError()
    fun showExportError()
    fun showDeviceRemovedDialog()
    fun showDeviceNotFoundDialog()
    fun showErrorDialog()
    fun showRightAxisMode(mode: AxisMode, temperatureUnit: TemperatureUnit, electricPotentialUnit: ElectricPotentialUnit)
    fun showDeviceConnect(deviceName: String, deviceType: DeviceType)
    fun showLoading()
    fun dismissLoading()
    fun showExportDialog()
    fun showRightAxisMenu()
    fun showRewardedAdDialog()
    /**
     * theme is a date-picker style resource. exportableRange and selection are picker days, the
     * UTC midnights that the presenter's toPickerDay produces.
     */
    fun showDateRangePicker(theme: Int, exportableRange: DayRange, selection: Long)
    fun dismissDeviceConnect()
    fun showSensorPage()
    fun showClockPage()
}
