/*
 * Public helpers that complete a worker's SettableFuture. isNotLow sets a failure result and
 * isCharging sets a retry result. Each returns what set returns, which is false if the future was
 * already completed. TAG is the logger tag with its prefix added.
 */
@file:JvmName("ConstraintTrackingTags")

package work.constraints

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

fun isNotLow(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return hasBatteryNotLow(future)
}

fun isCharging(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return hasCharging(future)
}

private fun hasBatteryNotLow(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.set(ListenableWorker.Result.failure())
}

private fun hasCharging(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.set(ListenableWorker.Result.retry())
}

val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
