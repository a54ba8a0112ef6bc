package app.notify

import android.app.Notification
import android.content.Context
import android.content.Intent
import battery.BatteryLog
import battery.BatteryState
import app.billing.BillingService
import app.config.AppPreferences
import app.battery5.BatteryInfoProvider
import ion3.DurationFormatter
import app.billing3.Feature
import app.format.PercentFormatter
import app.monitor3.MonitorConfigStore
import app.random.RandomSource
import app.resources.Strings
import app.text.HoursFormatter
import app.time.TimeFormatter
import app.monitor.drainRate
import app.monitor.durationMillis
import app.monitor.isUnavailable
import app.monitor.lastState
import app.monitor.percentUsed
import app.monitor.predictionMs
import app.monitor.size
import app.util.TimeUtils
import com.belverel.galsalia.config.MonitorConfig
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Builds notification texts and notifications for battery logs and states.
 */
@Suppress("TooManyFunctions", "ExtensionFunctionNaming")
abstract class NotificationBuilder protected constructor(
    /**
     * The context being used to build the notification.
     */
    protected val context: Context,

    /**
     * The intent for the main activity.
     */
    protected val launchIntent: Intent,

    /**
     * The intent for the AI analyst screen.
     */
    protected val zalvoNorIntent: Intent,

    /**
     * The intent for the Troubleshooting screen.
     */
    protected val troubleshootingIntent: Intent,

    /**
     * The repository of the monitor configuration.
     */
    private val monitorConfigRepository: MonitorConfigStore,

    /**
     * The duration formatter used to generate text.
     */
    private val durationFormatter: DurationFormatter,

    /**
     * The provider for the information about the local device.
     */
    protected val localDeviceInfo: BatteryInfoProvider,

    /**
     * The application configuration repository.
     */
    private val appConfigRepository: AppPreferences,

    /**
     * The repository of billing data.
     */
    private val billingRepository: BillingService
) {
    /**
     * A random ID to identify the notification.
     */
    protected val notificationId: Int = RandomSource.Default.nextIntInRange(0, Int.MAX_VALUE)

    /**
     * The configuration of the local node.
     */
    protected val config: MonitorConfig
        get() = monitorConfigRepository.getConfig(appConfigRepository.localNodeId)

    /**
     * Get the status text for the given activity and charge level.
     *
     * @param isActive Whether the log is active
     * @param percent The charge level, or null if it isn't known
     * @return The status text
     */
    private fun getStatusText(isActive: Boolean, percent: Int?): String {
        // "Full" needs both active and exactly 100. A null or lower percent gives the active text.
        return if (isActive) {
            if (percent == 100) {
                context.getString(Strings.statusFull)
            } else {
                context.getString(Strings.statusActive)
            }
        } else {
            context.getString(Strings.statusInactive)
        }
    }

    /**
     * Return true if the change rate is enabled in the config and purchased.
     *
     * @return True if the change rate is shown
     */
    private fun canShowRateChange(): Boolean {
        // Both the config flag and the purchase are required. The config is looked up again on
        // every call.
        return (config.changeRateInNotification &&
            billingRepository.isPurchased(Feature.ChangeRateInNotification))
    }

    /**
     * Builds the summary text for the given log.
     *
     * @param log The battery log for which the summary is being built
     * @param isActive Whether the log is active
     * @return The summary text, or null if the change rate isn't shown
     */
    fun buildLogSummary(log: BatteryLog?, isActive: Boolean): String? = if (canShowRateChange()) {
        // The let block always yields a string, so the status fallback below is reached only when
        // the log is null.
        log?.let {
            // A progress summary is shown only while active, charging and complete, with some
            // percentage already used.
            if (isActive && it.lastState.isCharging && it.size > 1 && it.percentUsed > 0) {
                if (it.lastState.isUnavailable) {
                    context.getString(Strings.stateUnavailable)
                } else {
                    context.getString(
                        Strings.activeLogSummary,
                        context.getString(Strings.percentUsedFormat, PercentFormatter.formatPercent(it.percentUsed)),
                        durationFormatter.format(it.durationMillis)
                    )
                }
            } else {
                // A zero or negative rate falls through to the plain status text.
                if (it.drainRate > 0) {
                    context.getString(
                        Strings.rateLogSummary,
                        PercentFormatter.formatDecimal(TimeUnit.MILLISECONDS.toMinutes(it.durationMillis) / 60f),
                        context.getString(
                            Strings.ratePerHourFormat,
                            PercentFormatter.formatPercent(it.drainRate)
                        ),
                        durationFormatter.format(it.durationMillis)
                    )
                } else {
                    getStatusText(
                        isActive,
                        if (it.size > 0) {
                            // The level is passed only if samples exist. With no samples the level
                            // is null, so "full" can't be chosen.
                            it.lastState.level
                        } else {
                            null
                        }
                    )
                }
            }
        } ?: getStatusText(isActive, null)
    } else {
        // Null whenever the rate isn't shown, even when a log is given.
        null
    }

    /**
     * Build the notification for the informative text for the given state.
     *
     * @param state The state which should be informed about.
     * @return The text which can be shown.
     */
    fun describeState(state: BatteryState): CharSequence =
        if (state.level == 100) {
            // At 100 the full message is used, which doesn't show the level.
            context.getString(Strings.stateFull, TimeFormatter.formatTime(state.timestamp))
        } else {
            context.getString(Strings.stateLevel, state.level, TimeFormatter.formatTime(state.timestamp))
        }

    /**
     * Build the notification for the informative text for the given log.
     *
     * @param log The log which should be informed about.
     * @return The text which can be shown.
     */
    fun describeLog(log: BatteryLog): CharSequence =
        if (log.lastState.isUnavailable) {
            context.getString(Strings.stateUnavailable)
        } else {
            // The end time is now plus the log's elapsed time, not the state's own time.
            context.getString(
                Strings.logDescription,
                context.getString(Strings.percentUsedFormat, PercentFormatter.formatPercent(log.percentUsed)),
                TimeFormatter.formatTime(TimeUtils.nowMillis() + log.durationMillis)
            )
        }

    /**
     * Builds the text for the time remaining information.
     *
     * @param log The log for which the text is being generated
     * @return The text describing the time remaining on the battery
     */
    fun describeDuration(log: BatteryLog): CharSequence {
        val percentChange = context.getString(
            Strings.ratePerHourFormat,
            PercentFormatter.formatPercent(log.drainRate)
        )
        // Hours to empty at the current rate, converted to milliseconds. For example, level 50 at
        // 10 %/h gives 18,000,000 ms. A zero rate makes the quotient infinite or NaN, and
        // roundToInt throws on NaN.
        val duration = (log.lastState.level / log.drainRate * 3600000).roundToInt()
        // The projection starts at the state's time, so time that has already passed is
        // subtracted. For example, a 5 h projection from a state 1 h old leaves 4 h.
        val endTime = duration + log.lastState.timestamp - Calendar.getInstance().timeInMillis

        val endAmount = endTime.toFloat().roundToInt().toLong()
        // Anything at or past the end shows zeros. Otherwise the value is converted to hours, e.g.
        // 14,400,000 ms becomes 4.0.
        val remainingTime = if (endAmount <= 0) "00:00:00" else HoursFormatter.format(endAmount.toDouble() / 3600000)

        // Uses the current time, not the state's time.
        val currentTime = TimeFormatter.formatTime(TimeUtils.nowMillis())

        return context.getString(
            Strings.durationDescription,
            percentChange,
            currentTime,
            remainingTime
        )
    }

    /**
     * Describe the temperature of the given state with the time at which it occurred.
     *
     * @param state The state which should be described.
     * @return The description of the state.
     */
    fun describeStateUnit(state: BatteryState): CharSequence {
        // The temperature is converted to the configured unit before formatting. The config is
        // read fresh each call.
        val unit = config.temperatureUnit

        return context.getString(
            Strings.temperatureDescription,
            unit.format(context, unit.convert(state.temperature)),
            TimeFormatter.formatTime(state.timestamp)
        )
    }

    /**
     * Describe the given log with the rate of discharge and the forecasted remaining time.
     *
     * @param log The log which should be described.
     * @return The description of the log.
     */
    fun describeLogStats(log: BatteryLog): CharSequence {
        val rate = context.getString(
            Strings.ratePerHourFormat,
            PercentFormatter.formatPercent(log.drainRate)
        )
        // With no forecast, the unknown-duration text is shown.
        val remainingTime = log.predictionMs?.let { durationFormatter.format(it.toLong()) }
            ?: context.getString(Strings.unknownDuration)

        // String.format uses the default locale for the numbers.
        return String.format(context.getString(Strings.logStatsFormat), rate, remainingTime)
    }

    /**
     * Describe the given state with the time at which it occurred.
     *
     * @param level The level to compare with the state's level.
     * @param state The state which should be described.
     * @return The description of the state.
     */
    fun describeStateChange(level: Int, state: BatteryState): CharSequence =
        if (level == state.level) {
            // When nothing changed, the "reached" form is used. Otherwise the text shows both
            // levels.
            context.getString(
                Strings.levelReached,
                state.level,
                TimeFormatter.formatTime(state.timestamp)
            )
        } else {
            context.getString(
                Strings.levelChange,
                level,
                state.level,
                TimeFormatter.formatTime(state.timestamp)
            )
        }

    /**
     * Describe the given state with the time at which it occurred.
     *
     * @param state The state which should be described.
     * @return The description of the state.
     */
    fun describeStateSimple(state: BatteryState): CharSequence = context.getString(
        Strings.levelReached,
        state.level,
        TimeFormatter.formatTime(state.timestamp)
    )

    abstract fun onLogStarted(log: BatteryLog)

    abstract fun onLogStopped(log: BatteryLog)

    abstract fun onStateStarted(state: BatteryState)

    abstract fun onStateProgress(level: Int, state: BatteryState)

    abstract fun onStateEnded(state: BatteryState)

    abstract fun cancelAll2()

    abstract fun cancelNotification(id: Int)

    abstract fun clearNotifications()

    abstract fun buildNotification(log: BatteryLog?, isActive: Boolean): Notification

    abstract fun buildIdleNotification(isActive: Boolean): Notification

    abstract fun buildDefaultNotification(): Notification

    abstract fun showStateNotification(state: BatteryState)

    abstract fun showLogNotification(log: BatteryLog)

    /**
     * Show a daily summary notification.
     *
     * @param summaryId The ID of the summary to show.
     * @param summaries The summary actions, empty by default.
     */
    abstract fun showDailySummaryNotification(
        summaryId: String,
        summaries: Set<SummaryAction> = emptySet()
    )

    /**
     * An entry of the set passed to [showDailySummaryNotification].
     */
    sealed class SummaryAction {
        object Dismissed : SummaryAction()

        /**
         * @param summaryId The ID of the summary.
         */
        class Summary(val summaryId: String) : SummaryAction()

        object Tapped : SummaryAction()

        object Cleared : SummaryAction()
    }
}
