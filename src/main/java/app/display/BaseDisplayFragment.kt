/*
 * Base fragment that feeds subclasses the general config, battery-log events and forecasts, and
 * palette refreshes. Subscriptions start in onAttach and are disposed in onDetach, and every
 * emission is delivered on the main thread. A config emission calls both abstract callbacks with
 * the data source's current event and forecast. Event or forecast emissions pair with the
 * repository's current config. The palette callback runs on view creation, on each resume, and on
 * the theme-trial-ended broadcast, whose receiver is registered only between onResume and onPause.
 */
package app.display

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.batterylog.BatteryLogDataSource
import app.batterylog.DisplayEvent
import app.batterylog.ForecastViewState
import app.broadcast.BroadcastRegistrar
import app.config2.GeneralConfigRepository
import app.ext.addTo
import app.haptics.VibrationHelper
import app.solar.ThemeProvider
import app.solar.model.Palette
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import app.config2.GeneralConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.get

abstract class BaseDisplayFragment : Fragment() {

    private val preferences: VibrationHelper = get()
    private val displayManager: ThemeProvider = get()
    private val configProvider: GeneralConfigRepository = get()
    private val dataSource: BatteryLogDataSource = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val receiverRegistry: BroadcastRegistrar = get()

    /**
     * Lazy because requireContext throws until the fragment is attached, so title must only be
     * read after onAttach.
     */
    private val label by lazy { requireContext().getString(R.string.sw_auto_theme) }
    private val configReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // Reads displayInfo at receive time, so subclasses get the theme as it is after
                // the trial ended.
                broadcastMap.themeTrialEndedAction -> onDisplayStateChanged(displayInfo)
            }
        }
    }

    /**
     * Not cached: each read asks the provider for its current theme.
     */
    protected val displayInfo: Palette
        get() = displayManager.theme

    protected val title: String
        get() = label

    protected fun getPreferences(): VibrationHelper {
        return preferences
    }

    /**
     * Assigned in onAttach, so onDetach relies on onAttach having run first.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    abstract fun onConfigChanged(config: GeneralConfig, event: DisplayEvent)
    abstract fun onDisplayEventChanged(config: GeneralConfig, forecast: ForecastViewState)

    private fun defaultConfig(): GeneralConfig {
        return configProvider.current
    }

    /**
     * Fetches the latest event and forecast on demand, so a config change redraws both with fresh
     * data.
     */
    private fun onGeneralConfigurationChanged(config: GeneralConfig) {
        onConfigChanged(config, dataSource.currentEvent())
        onDisplayEventChanged(config, dataSource.currentForecast())
    }

    private fun subscribeConfigChanges() {
        // Replaces the container created in onAttach, so subscribeEvents must run after this or
        // its subscriptions would sit in a container onDetach never disposes.
        compositeDisposable = CompositeDisposable()
        configProvider
            .subject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onGeneralConfigurationChanged)
            .addTo(compositeDisposable)
    }

    private fun subscribeEvents() {
        dataSource
            .eventUpdates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onConfigChanged(defaultConfig(), it) }
            .addTo(compositeDisposable)
        dataSource
            .forecastUpdates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onDisplayEventChanged(defaultConfig(), it) }
            .addTo(compositeDisposable)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        compositeDisposable = CompositeDisposable()
        subscribeConfigChanges()
        subscribeEvents()
    }

    override fun onDetach() {
        // Stops all three streams so no callback reaches a detached fragment.
        compositeDisposable.dispose()
        super.onDetach()
    }

    override fun onPause() {
        receiverRegistry.unregisterReceiver(configReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on resume because trial-ended broadcasts sent while paused are never received.
        onDisplayStateChanged(displayInfo)
        receiverRegistry.registerUpdateReceiver(configReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onDisplayStateChanged(displayInfo)
    }

    abstract fun onDisplayStateChanged(palette: Palette)
}
