package app.flow

/**
 * Defines commands that control the sharing coroutine that is started by [SharingStarted] strategies.
 */
public enum class SharingCommand {
    /** Starts sharing */
    START,

    /** Stops sharing, but does not reset replayCache. */
    STOP,

    /** Stops sharing and dumps replayCache contents. */
    STOP_AND_RESET_REPLAY_CACHE
}
