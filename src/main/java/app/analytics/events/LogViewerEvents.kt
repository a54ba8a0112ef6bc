/*
 * Builds analytics events for the log viewer: date bar actions, legend taps, settings, and which
 * device's log was opened. Only the temperature and voltage legend events attach a bundle.
 */
package app.analytics.events

import android.os.Bundle
import app.ext.onOff

internal object LogViewerEvents {
    fun closeDateButtonClicked() = AnalyticsEvent("log_viewer_close_date_button_clicked")
    fun dateBarButtonClicked() = AnalyticsEvent("log_viewer_date_bar_button_clicked")
    fun dateChanged() = AnalyticsEvent("log_viewer_date_changed")
    fun handheldLogViewed() = AnalyticsEvent("log_viewer_handheld_log_viewed")
    fun infoClicked() = AnalyticsEvent("log_viewer_info_clicked")
    fun legendEnergyClicked() = AnalyticsEvent("log_viewer_legend_energy_clicked")

    /**
     * The right-axis state goes through onOff as a string under show_on_right_axis.
     * legendVoltageClicked uses the same parameter name, so the key tells them apart.
     */
    fun legendTemperatureClicked(showOnRightAxis: Boolean) = AnalyticsEvent(
        "log_viewer_legend_temperature_clicked",
        Bundle().apply { putString("show_on_right_axis", onOff(showOnRightAxis)) }
    )

    fun legendVoltageClicked(showOnRightAxis: Boolean) = AnalyticsEvent(
        "log_viewer_legend_voltage_clicked",
        Bundle().apply { putString("show_on_right_axis", onOff(showOnRightAxis)) }
    )

    /**
     * Remote logs get one key per device kind: phone, tablet or watch.
     */
    fun remotePhoneLogViewed() = AnalyticsEvent("log_viewer_remote_phone_log_viewed")
    fun remoteTabletLogViewed() = AnalyticsEvent("log_viewer_remote_tablet_log_viewed")
    fun remoteWatchLogViewed() = AnalyticsEvent("log_viewer_remote_watch_log_viewed")
    fun rightAxisButtonClicked() = AnalyticsEvent("log_viewer_right_axis_button_clicked")
    fun settingsClicked() = AnalyticsEvent("log_viewer_settings_clicked")
    fun wearableLogViewed() = AnalyticsEvent("log_viewer_wearable_log_viewed")
}
