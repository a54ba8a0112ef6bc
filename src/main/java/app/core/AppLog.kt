/*
 * Debug logging split into named channels, each writing to Logcat under its own "em5_" tag only
 * when both the master flag and the channel's flag are true. Every flag is a false constant in
 * this file, so turning a channel on means changing its value here along with loggingEnabled.
 * Messages are prefixed with the id of the calling thread. A passed throwable is printed with
 * printStackTrace rather than through Log. The AppLog object forwards to these top-level functions
 * so callers can use either form, and many of its extra names simply write through the general
 * channel.
 */
package app.core

import android.util.Log

/**
 * Master switch: while false, no channel writes anything, whatever its own flag says.
 */
private val loggingEnabled = false

// Custom flags
private val generalLoggingEnabled = false
private val serviceLoggingEnabled = false
private val widgetLoggingEnabled = false
private val adsLoggingEnabled = false
private val arsLoggingEnabled = false
private val launchLoggingEnabled = false
private val aiLoggingEnabled = false
private val cddrAiLoggingEnabled = false
private val tickerLoggingEnabled = false
private val mainDiffLoggingEnabled = false
private val mscLoggingEnabled = false

fun logAds(message: String, e: Throwable? = null) {
    if (loggingEnabled && adsLoggingEnabled) {
        // Output looks like "12: message", where 12 is the calling thread's id, so interleaved
        // messages from different threads can be told apart.
        Log.d("em5_ads", "${Thread.currentThread().id}: $message")
        // The trace goes to standard error through printStackTrace, not through Log.d under this
        // tag.
        e?.printStackTrace()
    }
}

fun logAi(message: String, e: Throwable? = null) {
    if (loggingEnabled && aiLoggingEnabled) {
        Log.d("em5_ai", "${Thread.currentThread().id}: $message")
        e?.printStackTrace()
    }
}

fun logArs(message: String, e: Throwable? = null) {
    if (loggingEnabled && arsLoggingEnabled) {
        Log.d("em5_ars", "${Thread.currentThread().id}: $message")
        e?.printStackTrace()
    }
}

fun logCddrAi(message: String, e: Throwable? = null) {
    if (loggingEnabled && cddrAiLoggingEnabled) {
        Log.d("em5_cddr_ai", "${Thread.currentThread().id}: $message")
        e?.printStackTrace()
    }
}

fun logGeneral(message: String, e: Throwable? = null) {
    if (loggingEnabled && generalLoggingEnabled) {
        Log.d("em5_general", "${Thread.currentThread().id}: $message")
        e?.printStackTrace()
    }
}

fun logMainDiff(message: String, e: Throwable? = null) {
    if (loggingEnabled && mainDiffLoggingEnabled) {
        Log.d("em5_maindiff", "${Thread.currentThread().id}: $message")
        e?.printStackTrace()
    }
}

fun logMsc(message: String, e: Throwable? = null) {
    if (loggingEnabled && mscLoggingEnabled) {
        val threadId = Thread.currentThread().id
        Log.d("em5_msc", "$threadId: $message")
        e?.printStackTrace()
    }
}

fun logLaunch(message: String, e: Throwable? = null) {
    if (loggingEnabled && launchLoggingEnabled) {
        Log.d("em5_launch", "${Thread.currentThread().id}: $message")
        e?.printStackTrace()
    }
}

fun logService(message: String, e: Throwable? = null) {
    if (loggingEnabled && serviceLoggingEnabled) {
        Log.d("em5_service", "${Thread.currentThread().id}: $message")
        e?.printStackTrace()
    }
}

fun logTicker(message: String, e: Throwable? = null) {
    if (loggingEnabled && tickerLoggingEnabled) {
        Log.d("em5_ticker", "${Thread.currentThread().id}: $message")
        e?.printStackTrace()
    }
}

fun logWidget(appWidgetId: Int? = null, message: String, e: Throwable? = null) {
    if (loggingEnabled && widgetLoggingEnabled) {
        // A widget id of 7 gives the tag "em5_widget #7"; without an id the tag is plain
        // "em5_widget", so each widget's messages can be filtered separately.
        val tagSuffix = if (appWidgetId != null) " #$appWidgetId" else ""
        Log.d("em5_widget$tagSuffix", "${Thread.currentThread().id}: $message")
        e?.printStackTrace()
    }
}

// Developer flag Method
val isMscLoggingEnabled: Boolean get() = mscLoggingEnabled
/**
 * These getters report only the channel flag, not loggingEnabled, so one can be true while its
 * channel still writes nothing.
 */
val isGeneralLoggingEnabled: Boolean get() = generalLoggingEnabled
val isServiceLoggingEnabled: Boolean get() = serviceLoggingEnabled
val isAiLoggingEnabled: Boolean get() = aiLoggingEnabled

object AppLog {
    /**
     * The fully qualified call is needed because inside this object an unqualified logAds would
     * resolve to this member and call itself without end.
     */
    fun logAds(message: String, e: Throwable? = null) = app.core.logAds(message, e)
    fun logAi(message: String, e: Throwable? = null) = app.core.logAi(message, e)
    /**
     * Writes to the same channel and em5_ai tag as logAi.
     */
    fun logAiFeature(message: String, e: Throwable? = null) = app.core.logAi(message, e)
    fun logArs(message: String, e: Throwable? = null) = app.core.logArs(message, e)
    fun logCddrAi(message: String, e: Throwable? = null) = app.core.logCddrAi(message, e)
    fun logGeneral(message: String, e: Throwable? = null) = app.core.logGeneral(message, e)
    fun logMainDiff(message: String, e: Throwable? = null) = app.core.logMainDiff(message, e)
    fun logMsc(message: String, e: Throwable? = null) = app.core.logMsc(message, e)
    fun logLaunch(message: String, e: Throwable? = null) = app.core.logLaunch(message, e)
    fun logService(message: String, e: Throwable? = null) = app.core.logService(message, e)
    fun logTicker(message: String, e: Throwable? = null) = app.core.logTicker(message, e)
    fun logWidget(appWidgetId: Int? = null, message: String, e: Throwable? = null) = app.core.logWidget(appWidgetId, message, e)
    fun isMscLoggingEnabled(): Boolean = app.core.isMscLoggingEnabled
    /**
     * This check is a property while the other two are functions, so callers must use the matching
     * form.
     */
    val isGeneralLoggingEnabled: Boolean get() = app.core.isGeneralLoggingEnabled
    fun isAiLoggingEnabled(): Boolean = app.core.isAiLoggingEnabled

    // Loggers without a flag of their own write through the general one.
    fun log(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun d(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun debug(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun info(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun verbose(message: String, e: Throwable? = null) = logGeneral(message, e)
    /**
     * error and logError also write with Log.d under the em5_general tag, at debug level rather
     * than error level.
     */
    fun error(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logDebug(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logInfo(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logVerbose(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logError(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logMessage(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logCddr(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logConfig(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logPayload(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logStatus(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logJob(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logMonitor(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logSettings(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logWearable(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logDateSelector(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logDeviceError(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logDeviceList(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logDeviceState(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logDeviceTimer(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logDeviceView(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logDlp(message: String, e: Throwable? = null) = logGeneral(message, e)
    fun logViewModel(message: String, e: Throwable? = null) = logGeneral(message, e)
}
