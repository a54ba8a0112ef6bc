/*
 * Pairs an event key with an optional Bundle of extra values, which is null when there are none.
 */
package app.cloud.events

import android.os.Bundle

class CloudEvent(
    val key: String,
    val bundle: Bundle? = null
)
