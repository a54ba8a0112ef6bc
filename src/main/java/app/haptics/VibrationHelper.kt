package app.haptics

import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View

/**
 * Haptic feedback through the given [Vibrator], also on touch-up of attached views.
 */
class VibrationHelper(private val vibrator: Vibrator) {

    /**
     * Whether vibration feedback is currently enabled.
     */
    var enabled: Boolean = true

    /**
     * Set only in .cc builds, in place of opening the billing screen.
     */
    var debugSubscription: Boolean = false
        private set

    fun enableDebugSubscription() {
        debugSubscription = true
    }

    companion object {
        private val TICK_PATTERN = longArrayOf(0, 20, 20, 20)
        private val ERROR_PATTERN = longArrayOf(0, 200, 200, 200)
    }

    /**
     * Returning false leaves the event unconsumed, so the view still gets its own clicks and other
     * touch handling.
     */
    private val touchListener = View.OnTouchListener { _, event: MotionEvent ->
        if (event.action == MotionEvent.ACTION_UP) {
            // Goes through vibrateLight, so the enabled flag applies here too.
            vibrateLight()
        }
        false
    }

    /**
     * Attaches a touch listener that vibrates on touch-up for the given views.
     */
    fun attachTouchListener(vararg views: View?) {
        // Null views are skipped. This replaces any touch listener the view already had.
        views.filterNotNull().forEach { view ->
            view.setOnTouchListener(touchListener)
        }
    }

    /**
     * Detaches the touch listener from the given views.
     */
    fun detachTouchListener(vararg views: View?) {
        // Clears whatever touch listener the view has, not only the one attached here.
        views.filterNotNull().forEach { view ->
            view.setOnTouchListener(null)
        }
    }

    /**
     * Vibrates once for 100 ms.
     */
    fun vibrateClick() {
        runSafely {
            if (!enabled) return@runSafely
            vibrator.vibrate(
                VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        }
    }

    /**
     * Vibrates once for 20 ms.
     */
    fun vibrateLight() {
        runSafely {
            if (!enabled) return@runSafely
            vibrator.vibrate(
                VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        }
    }

    /**
     * Vibrates once for 3 s. When [debugMode] is true, vibrates even if [enabled] is false.
     */
    fun vibrateLong(debugMode: Boolean) {
        runSafely {
            // debugMode overrides a disabled helper.
            if (!enabled && !debugMode) return@runSafely
            vibrator.vibrate(
                VibrationEffect.createOneShot(3000, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        }
    }

    /**
     * Any Exception from the block is discarded, so a vibration failure never reaches the caller.
     */
    private fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (_: Exception) {
        }
    }
}
