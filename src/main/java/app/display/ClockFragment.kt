/*
 * Shows battery rate and time-to-go figures, a forecast block and a live countdown block. Battery
 * logs arrive through onConfigChanged, which stores the log in clockState. It then fills the rate
 * and time rows with green discharge figures or blue charge figures. Forecasts arrive through
 * onDisplayEventChanged and fill the forecast rows. A ticker subscription is started in onResume
 * and disposed in onPause. It calls updateClock on the main thread, which re-reads clockState on
 * each tick to redraw the countdown and to show or hide its block.
 */
package app.display

import com.belverel.sw.ion.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import battery.BatteryLog
import app.battery.ForecastState
import app.batterylog.DisplayEvent
import app.batterylog.ForecastViewState
import app.batterylog.LoadedViewState
import app.binding.FragmentClockBinding
import app.config2.GeneralConfig
import app.ext.disposeIfActive
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.format.PercentFormatter
import app.solar.model.Palette
import ion3.DurationFormatter
import app.timer.ElapsedTimeTracker
import org.koin.android.ext.android.get

class ClockFragment : BaseDisplayFragment() {
    /**
     * Resolved from Koin when the fragment is constructed. It formats every duration shown here,
     * both the fixed estimates and the per-tick countdown.
     */
    private val timeFormatter: DurationFormatter = get<DurationFormatter>()

    /**
     * Assigned in onCreateView, so any bind or tick that runs before that throws because the
     * lateinit property is still unset.
     */
    private lateinit var binding: FragmentClockBinding
    /**
     * The live ticker subscription, or null before the first startClock. startClock disposes it
     * before replacing it, so at most one ticker drives the views.
     */
    private var subscription: io.reactivex.rxjava3.disposables.Disposable? = null
    /**
     * The last battery log taken from a LoadedViewState. Each tick reads it, and while it is null
     * a tick only hides the clock block.
     */
    private var clockState: BatteryLog? = null

    private val ticker = ElapsedTimeTracker()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentClockBinding.inflate(inflater)
        return binding.root
    }

    /**
     * bindForecast returns Unit, so the elvis branch runs only for a null forecast. The
     * placeholder it shows rewrites the rate and time values, not the forecast rows.
     */
    override fun onDisplayEventChanged(config: GeneralConfig, viewState: ForecastViewState) {
        viewState.forecast()?.let(::bindForecast) ?: run {
            showPlaceholder()
        }
    }

    /**
     * Only headers, labels and the two forecast values follow the palette here. The rate, time and
     * clock values take their colors in the bind methods, by charge direction.
     */
    override fun onDisplayStateChanged(palette: Palette) {
        binding.rateHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.rateLabel.setTextColor(palette.foreground)

        binding.timeHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.timeLabel.setTextColor(palette.foreground)

        binding.clockHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.clockLabel.setTextColor(palette.foreground)

        binding.forecastRateHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.forecastRateLabel.setTextColor(palette.foreground)
        binding.forecastRateValue.setTextColor(palette.blue)

        binding.forecastTimeHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.forecastTimeLabel.setTextColor(palette.foreground)
        binding.forecastTimeValue.setTextColor(palette.blue)
    }

    /**
     * Non-loaded events show the placeholder but leave clockState as it was, so the ticker keeps
     * counting from the last loaded log.
     */
    override fun onConfigChanged(config: GeneralConfig, viewState: DisplayEvent) {
        when (viewState) {
            is LoadedViewState -> {
                val batteryLog = viewState.batteryLog

                clockState = batteryLog
                when {
                    // Daytime figures need a valid, draining log with a positive discharge rate.
                    // Every other case shows the charge-side figures. For example, a valid log
                    // that is draining at rate 0.0 goes to bindNightStats.
                    batteryLog.isValid() && batteryLog.status().isDraining() -> {
                        if (batteryLog.dischargeRate() > 0f) {
                            bindDaytimeStats(batteryLog)
                        } else {
                            bindNightStats(batteryLog)
                        }
                    }

                    else -> bindNightStats(batteryLog)
                }

                // The clock block is left to the ticker when there is enough data for it
                if (!(batteryLog.sampleCount() >= 2 && batteryLog.isValid())) {
                    binding.clockBlock.fadeOutAndGone()
                }
            }

            else -> showPlaceholder()
        }
    }

    /**
     * Fills the rate and time rows in green from the discharge side. A null discharge estimate
     * falls back to title.
     */
    private fun bindDaytimeStats(clockState: BatteryLog) {
        val percent = if (clockState.dischargeRate() > 0f) {
            getString(
                R.string.minus_percent_cloud,
                PercentFormatter.formatFloat(clockState.dischargeRate()),
            )
        } else {
            this.title
        }
        binding.rateValue.apply {
            setTextColor(displayInfo.green)
            text = percent
        }

        val timeVal = clockState.estimatedDischargeTime()?.let(timeFormatter::format) ?: this.title
        binding.timeLabel.text = getString(R.string.time_until_night)
        binding.timeValue.apply {
            setTextColor(displayInfo.green)
            // A depleted status shows zero time regardless of the estimate.
            text = if (clockState.status().isDepleted()) {
                "00:00:00"
            } else {
                timeVal
            }
        }
    }

    /**
     * Charge-side counterpart in blue. A charge rate of 0 or below shows title instead of a plus
     * percent, and a null charge estimate shows title for the time.
     */
    private fun bindNightStats(clockState: BatteryLog) {
        val percent = if (clockState.chargeRate() > 0f) {
            getString(
                R.string.plus_percent_moon,
                PercentFormatter.formatFloat(clockState.chargeRate()),
            )
        } else {
            this.title
        }
        binding.rateValue.apply {
            setTextColor(displayInfo.blue)
            text = percent
        }

        val timeVal = clockState.estimatedChargeTime()?.let(timeFormatter::format)
            ?: this.title
        binding.timeLabel.text = getString(R.string.time_until_day)
        binding.timeValue.apply {
            setTextColor(displayInfo.blue)
            text = timeVal
        }
    }

    /**
     * Fills the forecast rows in blue. Both labels come from the same string resource with the
     * forecast's hour count. A rate of exactly 0.0 shows title rather than a percent, and a null
     * estimatedTime also falls back to title.
     */
    private fun bindForecast(forecast: ForecastState) {
        val percent = if (forecast.rate() > 0.0) {
            getString(
                R.string.plus_percent_moon,
                PercentFormatter.formatDouble(forecast.rate()),
            )
        } else {
            this.title
        }
        binding.forecastRateValue.apply {
            setTextColor(displayInfo.blue)
            text = percent
        }

        binding.forecastRateLabel.text = getString(R.string.forecast_night_plain, forecast.hours())
        binding.forecastRateValue.apply {
            setTextColor(displayInfo.blue)
            text = percent
        }

        binding.forecastTimeLabel.text = getString(R.string.forecast_night_plain, forecast.hours())
        binding.forecastTimeValue.apply {
            setTextColor(displayInfo.blue)
            text = forecast.estimatedTime() ?: title
        }
    }

    /**
     * Used when no log or forecast is loaded. The rate row shows the unavailable text and the time
     * row a dashed clock, both in blue, under the charge-side label.
     */
    private fun showPlaceholder() {
        binding.rateValue.apply {
            setTextColor(displayInfo.blue)
            text = getString(R.string.forecast_unavailable)
        }

        binding.timeLabel.text = getString(R.string.time_until_day)
        binding.timeValue.apply {
            setTextColor(displayInfo.blue)
            text = "--:--:--"
        }
    }

    override fun onPause() {
        stopClock()
        super.onPause()
    }

    /**
     * Ticking starts after super.onResume and stops before super.onPause, so the countdown runs
     * only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        startClock()
    }

    private fun startClock() {
        // Disposing first keeps a repeated onResume from leaving an earlier ticker running
        // alongside the new one.
        disposeIfActive(subscription)
        // Re-renders the countdown on every tick
        subscription = ticker.start(1)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                // Ticks are observed on the main thread because updateClock writes views.
                updateClock()
                // updateClock returns without touching views when there is no log, so the block is
                // hidden here instead.
                if (clockState == null) {
                    binding.clockBlock.fadeOutAndGone()
                }
            }
    }

    private fun stopClock() {
        disposeIfActive(subscription)
    }

    /**
     * Shows the countdown only when there are at least two samples and the log is valid. The
     * branch comes from isDischarging(), not from the status check that onConfigChanged uses.
     * While discharging, it shows the remaining discharge time in green, or the already-set text
     * once that time reaches 0. While charging, it shows the remaining charge time in blue. A zero
     * rate on either side shows title without changing color.
     */
    private fun updateClock() {
        val clock = clockState ?: return
        if (clock.sampleCount() >= 2 && clock.isValid()) {
            if (clock.isDischarging()) {
                if (clock.dischargeRate() == 0f) {
                    binding.clockValue.text = title
                } else {
                    val timeToSunset = clock.remainingDischargeTime()
                    val timeToSunsetString = when {
                        timeToSunset <= 0L -> getString(R.string.sun_set_already)
                        else -> timeFormatter.format(timeToSunset)
                    }
                    binding.clockValue.apply {
                        setTextColor(displayInfo.green)
                        text = timeToSunsetString
                    }
                }
            } else {
                if (clock.chargeRate() == 0f) {
                    binding.clockValue.text = title
                } else {
                    val timeToSunrise = clock.remainingChargeTime()
                    // For a Long, below 1 and at most 0 are the same case. A remaining time of 0
                    // therefore gets both the red color and title, while 5000 gets blue and
                    // timeFormatter.format(5000).
                    if (timeToSunrise < 1L) {
                        binding.clockValue.setTextColor(displayInfo.red)
                    } else {
                        binding.clockValue.setTextColor(displayInfo.blue)
                    }
                    binding.clockValue.text = when {
                        timeToSunrise <= 0L -> title
                        else -> timeFormatter.format(timeToSunrise)
                    }
                }
            }
            // The discharging branch uses the night label, the charging branch the sunrise label.
            binding.clockLabel.setText(if (clock.isDischarging()) R.string.time_until_night else R.string.sunrise)
            binding.clockBlock.fadeInAndVisible()
        } else {
            binding.clockBlock.fadeOutAndGone()
        }
    }
}
