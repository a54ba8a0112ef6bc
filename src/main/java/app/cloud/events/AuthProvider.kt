/*
 * A one-method interface for passing CloudEvent values to whatever implements track.
 */
package app.cloud.events

interface AuthProvider {
    fun track(event: CloudEvent)
}
