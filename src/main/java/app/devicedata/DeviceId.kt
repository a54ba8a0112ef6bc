/*
 * Aliases that mark plain strings as device or request ids.
 */
package app.devicedata

typealias DeviceId = String

typealias RequestId = String
