/*
 * Decides when to run a rating prompt. Each call made before rating is done increases a stored
 * counter, and when the count reaches a multiple of threshold the action runs and rating is marked
 * done.
 */
package app.rating

import android.util.Log

open class RatingDialogManager(
    private val ratingPreferences: RatingPreferences,
    private val threshold: Int = 24
) {
    var showDialogAction: (() -> Unit)? = null

    val hasRated: Boolean
        get() = ratingPreferences.isRatingDone

    fun maybeShowDialog() {
        if (hasRated) {
            return
        }

        // A missing action is only logged, so the count still grows and rating can still be marked
        // done.
        if(showDialogAction == null) {
            Log.e(TAG, "showDialogAction not set!")
        }

        // The count is increased before the check, so with threshold 24 the 24th call is the one
        // that shows the dialog.
        ratingPreferences.incrementInvokeCount()

        // The dialog is offered once every `threshold` invocations until it has been shown
        if (!ratingPreferences.isRatingDone && ratingPreferences.invokeCount % threshold == 0) {
            showDialogAction?.invoke()
            ratingPreferences.isRatingDone = true
        }
    }

    companion object {
        private const val TAG = "RatingDialogManager"
    }
}
