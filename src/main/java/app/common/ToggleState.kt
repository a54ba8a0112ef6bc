/*
 * A two-value on/off state, declared On first and Off second.
 */
package app.common

enum class ToggleState {
    On,
    Off
}
