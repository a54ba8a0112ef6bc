package toggle

/**
 * Maps a boolean onto SwitchState: true gives On, false gives Off.
 */
object SwitchStates {
    fun toSwitchState(enabled: Boolean): SwitchState {
        return if (enabled) SwitchState.On
        else SwitchState.Off
    }
}
