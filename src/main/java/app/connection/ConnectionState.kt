/*
 * Enumerates connection states: Offline, Connecting, AwaitingUpdate, Connected and Locked.
 */
package app.connection

enum class ConnectionState {
    Offline,
    Connecting,
    AwaitingUpdate,
    Connected,
    Locked;
}
