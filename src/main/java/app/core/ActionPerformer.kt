/*
 * Gives haptic feedback on the given view using the context-click constant.
 */
package app.core

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View

object ActionPerformer {
    fun perform(context: Context, view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
    }
}
