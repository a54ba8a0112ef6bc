/*
 * A mutable holder of one widget's settings, with a getter and a setter for every field. Values
 * are stored exactly as given, so the opacity range and the minute unit hold only if callers keep
 * them. The device id decides whether the widget counts as already saved.
 */
package widget;

import app.widget.ColorSetting;
import app.widget.WidgetTheme;

/**
 * The settings of one home-screen widget: the device it shows, how often it updates and its look.
 */
public class WidgetConfig {
    /**
     * Null or empty for a widget not saved yet; isExistingWidget reads it.
     */
    private String deviceId;
    private long updateInterval;
    private WidgetTheme theme;
    private ColorSetting colorSetting;
    private float opacity;
    /**
     * Changes only through the constructor and its setter, and nothing here changes it by itself.
     */
    private boolean syncComplete;

    public WidgetConfig(String deviceId, long updateInterval, WidgetTheme theme, ColorSetting colorSetting,
                        float opacity, boolean syncComplete) {
        this.deviceId = deviceId;
        this.updateInterval = updateInterval;
        this.theme = theme;
        this.colorSetting = colorSetting;
        this.opacity = opacity;
        this.syncComplete = syncComplete;
    }

    public String getDeviceId() { return deviceId; }

    /**
     * Setting a non-empty id makes isExistingWidget return true; setting null or an empty string
     * makes it return false.
     */
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    /** A widget saved before has a device; a new one has none yet. */
    public boolean isExistingWidget() { return deviceId != null && !deviceId.isEmpty(); }

    /** Minutes between updates. */
    public long getUpdateInterval() { return updateInterval; }

    public void setUpdateInterval(long updateInterval) { this.updateInterval = updateInterval; }

    public WidgetTheme getTheme() { return theme; }

    public void setTheme(WidgetTheme theme) { this.theme = theme; }

    public ColorSetting getColorSetting() { return colorSetting; }

    public void setColorSetting(ColorSetting colorSetting) { this.colorSetting = colorSetting; }

    /** Background opacity, 0 to 1. */
    public float getOpacity() { return opacity; }

    /**
     * Not clamped: a value below 0 or above 1 is kept as it is.
     */
    public void setOpacity(float opacity) { this.opacity = opacity; }

    /** Whether the configuration screen finished for this widget. */
    public boolean getSyncComplete() { return syncComplete; }

    public void setSyncComplete(boolean syncComplete) { this.syncComplete = syncComplete; }
}
