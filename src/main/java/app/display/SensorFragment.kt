/*
 * Shows current, minimum and maximum readings from a battery log, plus forecast, minimum and
 * maximum readings from a forecast. Each reading is shown as either temperature or voltage,
 * depending on config.rightAxisMode. Loaded logs arrive through onConfigChanged and forecasts
 * through onDisplayEventChanged; missing data on either path fills the matching rows with title.
 * Each value passes through the configured unit's convert and then its format with the fragment
 * context, so the fragment must be attached while binding. Any axis mode other than Temperature or
 * Voltage leaves a value view untouched, so it keeps whatever text and color it held before.
 */
package app.display

import com.belverel.sw.ion.R

import app.binding.FragmentSensorBinding
import battery.BatteryLog
import app.battery.ForecastState
import app.batterylog.DisplayEvent
import app.batterylog.ForecastViewState
import app.batterylog.LoadedViewState
import app.config2.AxisMode
import app.config2.GeneralConfig
import app.solar.model.Palette
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class SensorFragment : BaseDisplayFragment() {
    /**
     * Assigned in onCreateView. Every bind method writes through it, so none may run before the
     * view is created.
     */
    private lateinit var binding: FragmentSensorBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSensorBinding.inflate(inflater)
        return binding.root
    }

    /**
     * bindForecastRows returns Unit, so the placeholder rows are shown only when the forecast is
     * null.
     */
    override fun onDisplayEventChanged(config: GeneralConfig, viewState: ForecastViewState) {
        viewState.forecast()?.let { forecast ->
            bindForecastRows(config, forecast)
        } ?: showPlaceholderRows(config)
    }

    /**
     * Only headers and labels follow the palette. The value views take chart colors per axis mode
     * in the bind methods, so a palette change does not recolor them.
     */
    override fun onDisplayStateChanged(palette: Palette) {
        binding.currentHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.currentLabel.setTextColor(palette.foreground)

        binding.minHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.minLabel.setTextColor(palette.foreground)

        binding.maxHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.maxLabel.setTextColor(palette.foreground)

        binding.forecastHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.forecastLabel.setTextColor(palette.foreground)

        binding.forecastMinHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.forecastMinLabel.setTextColor(palette.foreground)

        binding.forecastMaxHeader.setBackgroundColor(palette.listItemBackgroundColor)
        binding.forecastMaxLabel.setTextColor(palette.foreground)
    }

    /**
     * Only a LoadedViewState carries a battery log. Any other event blanks the current, minimum
     * and maximum rows, while the forecast rows keep their last content.
     */
    override fun onConfigChanged(config: GeneralConfig, viewState: DisplayEvent) {
        when (viewState) {
            is LoadedViewState -> {
                val batteryLog = viewState.batteryLog

                bindSensorDetails(config, batteryLog)
            }

            else -> {
                clearSensorRows(config)
            }
        }
    }

    /**
     * Blanks the three reading rows to title in the chart color of the active mode, leaving their
     * labels unchanged. In an unhandled mode each branch is Unit, so the rows keep their previous
     * text and color.
     */
    private fun clearSensorRows(config: GeneralConfig) {
        val rightAxisMode = config.rightAxisMode

        binding.currentValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = title
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = title
                }

                else -> Unit
            }
        }

        // The minimum and maximum rows repeat the same per-mode choice. A new axis mode has to be
        // handled in each of these blocks and in the matching blocks of the other bind methods.
        binding.minValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = title
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = title
                }

                else -> Unit
            }
        }

        binding.maxValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = title
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = title
                }

                else -> Unit
            }
        }
    }

    /**
     * Writes the log's current, minimum and maximum readings. Both units are read from config on
     * each call, so a unit change shows up at the next call. For example, in Voltage mode the
     * current row shows electricPotentialUnit.format(context,
     * electricPotentialUnit.convert(currentVoltage())) in the voltage chart color.
     */
    private fun bindSensorDetails(config: GeneralConfig, batteryLog: BatteryLog) {
        val rightAxisMode = config.rightAxisMode
        val temperatureUnit = config.temperatureUnit
        val electricPotentialUnit = config.electricPotentialUnit

        binding.currentValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    // The reading passes through the unit's convert before its format.
                    // requireContext throws if the fragment is detached at this point.
                    text = temperatureUnit.format(
                        requireContext(),
                        temperatureUnit.convert(batteryLog.currentTemperature()),
                    )
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = electricPotentialUnit.format(
                        requireContext(),
                        electricPotentialUnit.convert(batteryLog.currentVoltage()),
                    )
                }

                else -> Unit
            }
        }

        // The minimum row uses the same mode switch as the current row, reading the log's minimum
        // temperature or voltage.
        binding.minValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = temperatureUnit.format(
                        requireContext(),
                        temperatureUnit.convert(batteryLog.minTemperature()),
                    )
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = electricPotentialUnit.format(
                        requireContext(),
                        electricPotentialUnit.convert(batteryLog.minVoltage()),
                    )
                }

                else -> Unit
            }
        }

        // The maximum row mirrors the minimum row with the log's maximum readings.
        binding.maxValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = temperatureUnit.format(
                        requireContext(),
                        temperatureUnit.convert(batteryLog.maxTemperature()),
                    )
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = electricPotentialUnit.format(
                        requireContext(),
                        electricPotentialUnit.convert(batteryLog.maxVoltage()),
                    )
                }

                else -> Unit
            }
        }
    }

    /**
     * Fills the three forecast rows. Each label embeds forecast.hours() through its own string
     * resource, and each value reads the forecast's temperature or voltage for the active mode.
     */
    private fun bindForecastRows(config: GeneralConfig, forecast: ForecastState) {
        val rightAxisMode = config.rightAxisMode
        val temperatureUnit = config.temperatureUnit
        val electricPotentialUnit = config.electricPotentialUnit

        // Labels are set before the mode switch, so they change even in a mode where the value
        // view is left as it was.
        binding.forecastLabel.text = getString(R.string.forecast_by_at_value, forecast.hours())
        binding.forecastValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = temperatureUnit.format(
                        requireContext(),
                        temperatureUnit.convert(forecast.temperature()),
                    )
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = electricPotentialUnit.format(
                        requireContext(),
                        electricPotentialUnit.convert(forecast.voltage()),
                    )
                }

                else -> Unit
            }
        }

        // The minimum forecast row follows the same pattern, with its own label resource and the
        // forecast's minimum readings.
        binding.forecastMinLabel.text = getString(R.string.forecast_by_minimum_value, forecast.hours())
        binding.forecastMinValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = temperatureUnit.format(
                        requireContext(),
                        temperatureUnit.convert(forecast.minTemperature()),
                    )
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = electricPotentialUnit.format(
                        requireContext(),
                        electricPotentialUnit.convert(forecast.minVoltage()),
                    )
                }

                else -> Unit
            }
        }

        // The maximum forecast row does the same with the forecast's maximum readings.
        binding.forecastMaxLabel.text = getString(R.string.forecast_by_maximum_value, forecast.hours())
        binding.forecastMaxValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = temperatureUnit.format(
                        requireContext(),
                        temperatureUnit.convert(forecast.maxTemperature()),
                    )
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = electricPotentialUnit.format(
                        requireContext(),
                        electricPotentialUnit.convert(forecast.maxVoltage()),
                    )
                }

                else -> Unit
            }
        }
    }

    /**
     * Shown when no forecast is available. All three forecast labels switch to the getting-data
     * text, and their values to title in the active mode's chart color.
     */
    private fun showPlaceholderRows(config: GeneralConfig) {
        val rightAxisMode = config.rightAxisMode

        // This replaces the hour-count label that bindForecastRows writes, so each label stays on
        // the getting-data text until the next non-null forecast rewrites it.
        binding.forecastLabel.text = getString(R.string.getting_data)
        binding.forecastValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = title
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = title
                }

                else -> Unit
            }
        }

        binding.forecastMinLabel.text = getString(R.string.getting_data)
        binding.forecastMinValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = title
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = title
                }

                else -> Unit
            }
        }

        binding.forecastMaxLabel.text = getString(R.string.getting_data)
        binding.forecastMaxValue.apply {
            when (rightAxisMode) {
                AxisMode.Temperature -> {
                    setTextColor(displayInfo.chartTemperature)
                    text = title
                }

                AxisMode.Voltage -> {
                    setTextColor(displayInfo.chartVoltage)
                    text = title
                }

                else -> Unit
            }
        }
    }
}
