/*
 * Stores each widget's settings as six preference entries whose keys are built from type, id and
 * field name. Four global entries supply the value for any field a widget has not stored.
 * getConfig assembles a WidgetConfig from these entries. commit reads it, applies the caller's
 * changes and writes all six back, and clear removes the six. notifyWidgetChanged sends a
 * broadcast carrying the type's ordinal and the widget id.
 */
package app.widget

import android.content.Context
import android.content.Intent
import app.prefs.EnumPrefs
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import widget.WidgetConfig
import widget.WidgetType

/**
 * The stored settings of every home-screen widget, keyed by widget type and id. The last look and
 * interval chosen are kept too, as the defaults of the next widget.
 */
class WidgetConfigRepository(
    private val context: Context,
    private val preferences: EnumPrefs,
    private val broadcasts: IonBroadcastMap
) {
    /**
     * The global values also serve as fallbacks in getConfig, so changing one changes every widget
     * that never committed that field.
     */
    var theme: WidgetTheme
        get() = preferences.getWidgetTheme("widget_theme", WidgetTheme.Auto)
        set(value) = preferences.setWidgetTheme("widget_theme", value)

    var colorSetting: ColorSetting
        get() = preferences.getColorSetting("widget_color", ColorSetting.Auto)
        set(value) = preferences.setColorSetting("widget_color", value)

    var opacity: Float
        get() = preferences.getFloat("widget_opacity", 1f)
        set(value) = preferences.putFloat2("widget_opacity", value)

    var updateInterval: Long
        get() = preferences.getLong("widget_update_interval", 30L)
        set(value) = preferences.putLong("widget_update_interval", value)

    /**
     * For example, a type named X with id 7 and field theme gives widget_X_7_theme.
     */
    private fun key(widgetType: WidgetType, widgetId: Int, name: String) = "widget_${widgetType.name}_${widgetId}_$name"

    fun getConfig(widgetType: WidgetType, widgetId: Int): WidgetConfig = preferences.run {
        WidgetConfig(
            getString(key(widgetType, widgetId, "device_id"), ""),
            getLong(key(widgetType, widgetId, "update_interval"), updateInterval),
            getWidgetTheme(key(widgetType, widgetId, "theme"), theme),
            getColorSetting(key(widgetType, widgetId, "color"), colorSetting),
            getFloat(key(widgetType, widgetId, "opacity"), opacity),
            getBoolean(key(widgetType, widgetId, "sync_complete"), false)
        )
    }

    /**
     * Writes every field, not only the changed ones. After the first commit, values borrowed from
     * the globals become fixed for this widget.
     */
    fun commit(widgetType: WidgetType, widgetId: Int, update: WidgetConfig.() -> Unit) {
        val config = getConfig(widgetType, widgetId).apply(update)
        preferences.run {
            putString2(key(widgetType, widgetId, "device_id"), config.deviceId)
            putLong(key(widgetType, widgetId, "update_interval"), config.updateInterval)
            setWidgetTheme(key(widgetType, widgetId, "theme"), config.theme)
            setColorSetting(key(widgetType, widgetId, "color"), config.colorSetting)
            putFloat2(key(widgetType, widgetId, "opacity"), config.opacity)
            putBoolean(key(widgetType, widgetId, "sync_complete"), config.syncComplete)
        }
    }

    fun clear(widgetType: WidgetType, widgetId: Int) {
        // These names must match the ones used in getConfig and commit, or old entries survive
        // clear.
        listOf("device_id", "update_interval", "theme", "color", "opacity", "sync_complete").forEach {
            preferences.remove(key(widgetType, widgetId, it))
        }
    }

    /** Asks the monitor service to redraw the widget. */
    fun notifyWidgetChanged(widgetType: WidgetType, widgetId: Int) {
        context.sendBroadcast(Intent(broadcasts.widgetAddedAction).apply {
            // The type travels as its ordinal, so the receiver must decode it with the same enum
            // order.
            putExtra(broadcasts.widgetTypeKey, widgetType.ordinal)
            putExtra(broadcasts.widgetIdKey, widgetId)
        })
    }
}
