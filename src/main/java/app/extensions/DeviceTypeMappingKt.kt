/*
 * Converts between three DeviceType enums imported under aliases. Device categories map to display
 * types, display types map to their remote counterparts, and local or remote display types map
 * back to a form factor.
 */
package app.extensions

import devicetype.DeviceType
import device.DeviceType as DisplayType
import device.type.DeviceType as DeviceCategory

fun DeviceCategory.toDeviceKind(): DisplayType {
    return when (this) {
        DeviceCategory.Phone -> DisplayType.Phone
        // Watch becomes Wearable; any category not listed maps to Unknown.
        DeviceCategory.Watch -> DisplayType.Wearable
        DeviceCategory.Tablet -> DisplayType.Tablet
        DeviceCategory.Notebook -> DisplayType.Notebook
        else -> DisplayType.Unknown
    }
}

/**
 * Unlisted values, including ones that are already remote, come back as Unknown rather than
 * RemoteUnknown.
 */
fun DisplayType.toRemoteType(): DisplayType {
    return when (this) {
        DisplayType.Phone -> DisplayType.RemotePhone
        DisplayType.Wearable -> DisplayType.RemoteWearable
        DisplayType.Tablet -> DisplayType.RemoteTablet
        DisplayType.Notebook -> DisplayType.RemoteNotebook
        else -> DisplayType.Unknown
    }
}

/**
 * Gives the same result as toDeviceKind for every input.
 */
fun DeviceCategory.toDisplayType(): DisplayType {
    return when (this) {
        DeviceCategory.Phone -> DisplayType.Phone
        DeviceCategory.Watch -> DisplayType.Wearable
        DeviceCategory.Tablet -> DisplayType.Tablet
        DeviceCategory.Notebook -> DisplayType.Notebook
        else -> DisplayType.Unknown
    }
}

/**
 * There is no else branch, so the when must name every DisplayType value; a new value fails to
 * compile here until it is mapped.
 */
fun DisplayType.toFormFactor() = when (this) {
    DisplayType.Phone, DisplayType.RemotePhone -> DeviceType.Phone
    DisplayType.Wearable, DisplayType.RemoteWearable -> DeviceType.Watch
    DisplayType.Tablet, DisplayType.RemoteTablet -> DeviceType.Tablet
    DisplayType.Notebook, DisplayType.RemoteNotebook -> DeviceType.Notebook
    DisplayType.Unknown, DisplayType.RemoteUnknown -> DeviceType.Unknown
}
