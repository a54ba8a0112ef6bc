/*
 * Pushes one byte payload on a given message path to every wearable node that is connected right
 * now, using the Wearable node and message clients on the RxJava IO scheduler. sendMessage2 wraps
 * the blocking work of sendChargeStateOnIo in a Completable. A failed send to one node is logged
 * and skipped. Any other failure ends the stream with an error, which goes to analytics.
 */
package app.devicedata

import analytics.AnalyticsTracker
import android.content.Context
import app.core.AppLog
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import java.util.concurrent.ExecutionException

/**
 * Sends charge state messages to all connected wearable nodes.
 */
class ChargeStateSender
constructor(
  private val context: Context,
  private val analytics: AnalyticsTracker) {

  private val scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
  // Looked up again from the context on every access instead of being held.
  private val messageClient: MessageClient
    get() = Wearable.getMessageClient(context)

  private val nodeClient: NodeClient
    get() = Wearable.getNodeClient(context)

  var tag = "I420-WBC"

  private fun sendChargeStateOnIo(path: String, message: ByteArray, emitter: io.reactivex.rxjava3.core.CompletableEmitter) {
    try {
      // Block on a task and get the result synchronously (because this is on a background
      // thread).
      val nodes: List<Node> = Tasks.await(nodeClient.connectedNodes)
      // Example: with nodes A and B, if sending to A throws ExecutionException, A is logged as
      // unreachable, B still gets the message, and the Completable still completes.
      for (node in nodes) {
        try {
          // Send the message to each device.
          Tasks.await(messageClient.sendMessage(node.id, path, message))
          AppLog.logInfo("$tag: Sent charge state to ${node.id}")
        } catch (exception: ExecutionException) {
          AppLog.logInfo("$tag: Device ${node.id} unreachable")
        }
      }

      // The subscriber may have been disposed while the sends were blocking, and then no terminal
      // event is emitted.
      if (!emitter.isDisposed) {
        emitter.onComplete()
      }
    } catch (exception: Exception) {
      if (!emitter.isDisposed) {
        emitter.onError(exception)
      }
    }
  }

  // Returns the subscription so the caller can dispose it, because the class keeps no reference to
  // it.
  fun sendMessage2(path: String, message: ByteArray): io.reactivex.rxjava3.disposables.Disposable {
    return io.reactivex.rxjava3.core.Completable.create { emitter ->
      sendChargeStateOnIo(path, message, emitter)
    }
      .subscribeOn(scheduler)
      .observeOn(scheduler)
      .subscribe({
        // NOOP
      }, {
        ex -> analytics.logException(ex)
        AppLog.logService("$tag: Failed to send message: ${ex.message}", ex)
      })
  }
}
