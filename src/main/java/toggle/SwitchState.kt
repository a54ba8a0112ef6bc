/*
 * An on or off state, with no third or unknown value.
 */
package toggle

enum class SwitchState {
    On,
    Off,
}
