/*
 * Builds events for widget configuration: list, lock and subscribe prompts, device choice, and
 * widget creation or update. Four settings events record the chosen value as a string in a Bundle,
 * so reports group by exact value but cannot sum or average those values.
 */
package app.analytics.events

import android.os.Bundle
import app.widget.ColorSetting
import app.widget.WidgetTheme

object WidgetEvents {
    fun widgetConfigListViewed() =
        AnalyticsEvent("widget_config_list_viewed")

    fun widgetConfigCrwCancelClicked() =
        AnalyticsEvent("widget_config_crw_cancel_clicked")

    fun widgetConfigCrwSubscribeClicked() =
        AnalyticsEvent("widget_config_crw_subscribe_clicked")

    fun widgetConfigCrwLockViewed() =
        AnalyticsEvent("widget_config_crw_lock_viewed")

    fun widgetConfigDeviceChanged() =
        AnalyticsEvent("widget_config_device_changed")

    fun widgetConfigDeviceSet() =
        AnalyticsEvent("widget_config_device_set")

    fun widgetConfigListLoadError() =
        AnalyticsEvent("widget_config_list_load_error")

    fun widgetConfigMoreInfoClicked() =
        AnalyticsEvent("widget_config_more_info_clicked")

    /**
     * Logs the name of the given ColorSetting under text_colour.
     */
    fun widgetConfigTextColourChanged(widgetTheme : ColorSetting) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("text_colour", widgetTheme.name)
        return AnalyticsEvent("widget_config_text_colour_changed", bundle)
    }

    /**
     * Logs the name of the given WidgetTheme under theme.
     */
    fun widgetConfigThemeChanged(widgetTheme : WidgetTheme) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("theme", widgetTheme.name)
        return AnalyticsEvent("widget_config_theme_changed", bundle)
    }

    fun widgetConfigTransparencyChanged(transparency : Int) : AnalyticsEvent {
        val bundle = Bundle()
        // A percent sign is appended, so 40 is logged as "40%"; the value is not range checked
        // here.
        bundle.putString("transparency", "$transparency%")
        return AnalyticsEvent("widget_config_transparency_changed", bundle)
    }

    fun widgetConfigUpdateIntervalSet(interval : Long) : AnalyticsEvent {
        val bundle = Bundle()
        // The interval is logged as text with a minutes suffix, so 15 becomes "15 minutes"; no
        // unit conversion happens here.
        bundle.putString("interval", "$interval minutes")
        return AnalyticsEvent("widget_config_update_interval_set", bundle)
    }

    fun widgetConfigWidgetCreated() =
        AnalyticsEvent("widget_config_widget_created")

    fun widgetConfigWidgetUpdated() =
        AnalyticsEvent("widget_config_widget_updated")
}
