/*
 * A single lookup; CloudDefinition supplies an implementation that reads app preferences.
 */
package app.devices2

/** Gives the id under which this device appears in the cloud. */
interface LocalDeviceIdResolver {
    fun resolve(): String
}
