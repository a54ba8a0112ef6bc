/*
 * Wraps the suspending TopicsManager.getTopics call in a ListenableFuture for callers that cannot
 * use coroutines; create builds the only shown implementation, and the file-level suppression lets
 * asListenableFuture pass visibility checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.ads.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsProvider {
  abstract fun fetchTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

  private class TopicsManagerImpl(
    private val topicsManager: TopicsManager
  ) : TopicsProvider() {
    // Each call starts a new coroutine on Dispatchers.Default and turns its Deferred into a
    // future, so the topics result or failure reaches the caller through that future.
    override fun fetchTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> =
      CoroutineScope(Dispatchers.Default).async {
        topicsManager.getTopics(request)
      }.asListenableFuture()
  }

  companion object {
    /**
     * Returns a [TopicsProvider] backed by [TopicsManager], or null if no
     * [TopicsManager] can be obtained for the given context.
     */
    @JvmStatic
    fun create(context: Context): TopicsProvider? =
      TopicsManager.obtain(context)?.let { TopicsManagerImpl(it) }
  }
}
