/*
 * Adds a registerReceiver that passes an explicit export flag on Android 13 and later, and an
 * sp-to-pixel conversion based on the display metrics.
 */
package app.extensions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.TypedValue

// Backward compatible
fun Context.registerReceiver(
    receiver: BroadcastReceiver?,
    intentFilter: IntentFilter,
    exported: Boolean = false
): Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    /**
     * Member functions take precedence over extensions, so these calls reach Context's own
     * registerReceiver. Below Tiramisu the exported flag is ignored.
     */
    registerReceiver(
        receiver, intentFilter, if (exported) Context.RECEIVER_EXPORTED
        else Context.RECEIVER_NOT_EXPORTED
    )
else registerReceiver(
    receiver, intentFilter,
)

fun Context.spToPx(sp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp,
        resources.displayMetrics
    )
}
