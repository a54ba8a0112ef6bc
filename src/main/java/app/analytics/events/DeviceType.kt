/*
 * Enumerates the two device kinds, Handheld and Wearable.
 */
package app.analytics.events

enum class DeviceType { Handheld, Wearable }
