/*
 * Runs time-limited theme trials whose end time is stored per theme in shared preferences, where
 * -1 means the trial has not started. startTrial checks isTrialValid, writes the end time on the
 * first start, sets activeTheme and schedules one timer that clears activeTheme and broadcasts
 * when the trial runs out. getTrialEnd, isTrialValid and clearTrial read or reset the same key, so
 * a cleared trial counts as valid again and restarts with a full period.
 */
package app.solar

import android.content.Context
import android.content.Intent
import app.core.AppLog
import app.ext.disposeIfActive
import app.prefs.SharedPrefs
import app.remoteconfig.RemoteConfigManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.disposables.Disposable
import app.time.Clock
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import java.util.concurrent.TimeUnit

public class ThemeTrialManager(
    private val context: Context,
    private val prefs: SharedPrefs,
    private val remoteConfig: RemoteConfigManager,
    private val broadcasts: IonBroadcastMap,
) {
    public companion object

    private var trialTimer: Disposable? = null

    public var activeTheme: ThemeSetting? = null

    /**
     * With a remote value of 30 minutes, this gives 1,800,000 ms.
     */
    private val trialDurationMillis: Long
        get() {
            // duration of the theme trials in millis
            val discountDuration = remoteConfig.telteLinAddOnTrialLengthMinutes
            return TimeUnit.MINUTES.toMillis(discountDuration)
        }

    public fun getTrialEnd(themeSetting: ThemeSetting): Long {
        // the stored key is a literal "$1" followed by the theme name and "_trial_end"
        return prefs.getLong(String.format("\$1%s_trial_end", themeSetting.name))
    }

    public fun clearTrial(themeSetting: ThemeSetting) {
        prefs.putLong(String.format("\$1%s_trial_end", themeSetting.name), -1L)
    }

    public fun startTrial(themeSetting: ThemeSetting) {
        if (!isTrialValid(themeSetting)) {
            // theme trial already ended so do nothing
            return
        }

        var trialEnd = prefs.getLong(String.format("\$1%s_trial_end", themeSetting.name))
        // Only the first start stores an end time; later calls reuse it, so starting a trial again
        // does not extend it.
        if (trialEnd == -1L) {
            // theme trial not started yet
            trialEnd = Clock.now() + trialDurationMillis
            prefs.putLong(String.format("\$1%s_trial_end", themeSetting.name), trialEnd)
        }
        val timeUntilTrialEnd = trialEnd - Clock.now()
        activeTheme = themeSetting

        context.sendBroadcast(Intent(broadcasts.themeTrialEndedAction))

        // Disposing the previous timer keeps only one pending expiry at a time, even when the user
        // switches themes.
        trialTimer.disposeIfActive()
        // The extra 10 ms makes the timer fire after the stored end time, so isTrialValid already
        // returns false when the broadcast is handled.
        trialTimer = Observable.timer(timeUntilTrialEnd + 10, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                AppLog.logTicker("EM4-PTTM: ${themeSetting.name} theme trial ended")
                activeTheme = null
                context.sendBroadcast(Intent(broadcasts.themeTrialEndedAction))
            }
    }

    public fun isTrialValid(themeSetting: ThemeSetting): Boolean {
        val trialEnd = prefs.getLong(String.format("\$1%s_trial_end", themeSetting.name))

        // trial is always valid if you do not have a trial set
        return trialEnd == -1L || Clock.now() < trialEnd
    }
}
