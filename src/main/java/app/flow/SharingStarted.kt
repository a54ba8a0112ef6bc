package app.flow

import kotlinx.coroutines.flow.Flow

/**
 * A strategy for starting and stopping the sharing coroutine
 * based on the number of subscribers.
 */
public interface SharingStarted {
    /**
     * Produces a cold [Flow] of commands that control the sharing coroutine
     * based on the number of subscribers.
     *
     * @param subscriptionCount The state flow of the current subscription count of the shared flow.
     */
    public fun command(subscriptionCount: StateValue<Int>): Flow<SharingCommand>

    /**
     * Strategies for starting and stopping sharing coroutine.
     */
    public companion object {
        /**
         * Sharing is started immediately and never stopped.
         */
        public val Eagerly: SharingStarted = EagerlyStarted()

        /**
         * Sharing is started when the first subscriber appears and never stopped.
         */
        public val Lazily: SharingStarted = LazilyStarted()

        /**
         * Creates a strategy with the given stop timeout and replay expiration, in milliseconds.
         */
        public fun whileSubscribed(
            stopTimeoutMillis: Long = 0,
            replayExpirationMillis: Long = Long.MAX_VALUE
        ): SharingStarted = WhileSubscribed(stopTimeoutMillis, replayExpirationMillis)
    }
}
