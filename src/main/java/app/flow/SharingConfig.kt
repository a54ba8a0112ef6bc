/*
 * Groups an upstream flow with its replay count, overflow policy and coroutine context for
 * sharing.
 */
package app.flow

import kotlinx.coroutines.flow.Flow

internal class SharingConfig<T>(
    val upstream: Flow<T>,
    val replayCount: Int,
    val bufferPolicy: kotlinx.coroutines.channels.BufferOverflow,
    val context: kotlin.coroutines.CoroutineContext
)
