/*
 * Draws a battery log as a line chart, with charge level always on the left axis and, depending on
 * the config's rightAxisMode, voltage, temperature or nothing on the right axis. onConfigChanged
 * is the entry point: a loaded log with at least two samples goes through plotChartData, which
 * builds the entries and data sets, then calls configureAxes, scrolls to the newest point and
 * refreshes the unit labels through updateUnitLabels. applyViewState switches between the details
 * layout and the empty/loading overlay, and onDisplayStateChanged recolours the card from a
 * Palette. Every view access goes through the nullable binding and is skipped before the view
 * exists.
 */
package app.display

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belverel.sw.ion.R
import battery.BatteryLog
import app.batterylog.BatteryLogViewerContract
import app.batterylog.DisplayEvent
import app.batterylog.EmptyEvent
import app.batterylog.ForecastViewState
import app.batterylog.LoadedViewState
import app.batterylog.LoadingEvent
import app.config2.AxisMode
import app.config2.GeneralConfig
import app.binding.ChartCardBinding
import app.extensions.spToPx
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.fadeOutAndInvisible
import app.ext.ifBothNotNull
import app.extensions.isLandscape
import app.ext.tintCompoundDrawables
import app.ext.tintProgressBar
import app.ext.tintTextAndDrawables
import app.time.TimeFormatter
import app.solar.ThemeSetting
import app.solar.model.Palette
import units.ElectricPotentialUnit
import units.TemperatureUnit
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Displays a chart of the battery log.
 */
class BatteryChartFragment : BaseDisplayFragment() {

    /**
     * Each of the three label click handlers sets this before forwarding the click to the
     * activity.
     */
    private var clicked : Boolean = false // True once the user has clicked one of the chart labels

    /**
     * Assigned in onCreateView and null before that, so every method that reaches a view either
     * returns early or uses safe calls.
     */
    var binding: ChartCardBinding? = null
        private set

    /** Shows or hides the chart and the empty and loading views depending on the [viewState]. */
    private fun applyViewState(viewState: DisplayEvent) {
        // Returns early when a state arrives before onCreateView has inflated the layout, or after
        // the binding is gone.
        val binding = binding ?: return
        when (viewState) {
            is LoadedViewState -> {
                // This legend is the empty/loading overlay, not headerLayout. The overlay is
                // hidden once data is loaded.
                binding.legend.root.fadeOutAndInvisible()
                binding.detailsLayout.fadeInAndVisible()
            }
            // The empty and loading branches share the overlay and differ only in texts and which
            // element shows: empty shows the image and hides the spinner, loading hides the image
            // and shows the spinner.
            EmptyEvent -> {
                binding.detailsLayout.fadeOutAndInvisible()
                binding.legend.root.fadeInAndVisible()
                binding.legend.emptyImage.fadeInAndVisible()
                binding.legend.emptyTitle.setText(R.string.battery_data_empty_title)
                binding.legend.emptyTitle.fadeInAndVisible()
                binding.legend.emptyMessage.setText(R.string.battery_data_empty_message)
                binding.legend.emptyMessage.fadeInAndVisible()
                binding.legend.progressCircle.fadeOutAndGone()
            }
            LoadingEvent -> {
                binding.detailsLayout.fadeOutAndInvisible()
                binding.legend.root.fadeInAndVisible()
                binding.legend.emptyImage.fadeOutAndGone()
                binding.legend.emptyTitle.setText(R.string.battery_loading_title)
                binding.legend.emptyTitle.fadeInAndVisible()
                binding.legend.emptyMessage.setText(R.string.battery_loading_message)
                binding.legend.emptyMessage.fadeInAndVisible()
                binding.legend.progressCircle.fadeInAndVisible()
            }
        }
    }

    /**
     * The safe cast gives null when the fragment has no activity or the activity does not
     * implement ChartContainer; the click handlers then only set clicked.
     */
    private fun chartContainer(): BatteryLogViewerContract.ChartContainer? =
        (activity as? BatteryLogViewerContract.ChartContainer)

    /**
     * Takes a View so it matches View.OnClickListener and can be passed as a function reference in
     * onViewCreated.
     */
    private fun onEnergyClick(view: View) {
        clicked = true
        chartContainer()?.onEnergyClick()
    }

    private fun onVoltageClick(view: View) {
        clicked = true
        chartContainer()?.onVoltageClick()
    }

    private fun onTemperatureClick(view: View) {
        clicked = true
        chartContainer()?.onTemperatureClick()
    }

    /**
     * X values are sample indices, not times. The timestamps list is kept parallel to the entries
     * so the x-axis formatter can map an index back to a time. For example, three states give
     * energy entries at x = 0, 1 and 2 with timestamps[0..2].
     */
    private fun plotChartData(config: GeneralConfig, state: BatteryLog) {
        val temperatureUnit = config.temperatureUnit
        val rightAxisMode = config.rightAxisMode

        var entry : Entry
        val energyEntries: MutableList<Entry> = ArrayList()
        val voltageEntries: MutableList<Entry> = ArrayList()
        val temperatureEntries: MutableList<Entry> = ArrayList()
        val timestamps = ArrayList<Long>()

        // Exactly one entry per state is added to the active right-axis list, so
        // voltageEntries.size or temperatureEntries.size equals i and the right-axis points share
        // the energy points' x values.
        var i = 0
        for (s in state.states) {
            entry = Entry(i++.toFloat(), s.level.toFloat())
            energyEntries.add(entry)

            when (rightAxisMode) {
                AxisMode.Voltage -> {
                    entry = Entry(voltageEntries.size.toFloat(), config.electricPotentialUnit.convert(s.voltage))
                    voltageEntries.add(entry)
                }
                AxisMode.Temperature -> {
                    entry = Entry(temperatureEntries.size.toFloat(), temperatureUnit.convert(s.temperature))
                    temperatureEntries.add(entry)
                }
                // In this mode only level and timestamps are collected and the right-axis lists
                // stay empty.
                AxisMode.None -> {}
            }
            timestamps.add(s.timestamp)
        }
        val palette = displayInfo
        val data = LineData()
        // The level series always draws its values on the points; the filled area under the line
        // follows showValuesOnChart, and circles follow showCirclesOnChart.
        var dataSet = LineDataSet(energyEntries, getString(R.string.battery_chart_energy_info))
        dataSet.color = palette.chartEnergy
        dataSet.setDrawValues(true)
        dataSet.setCircleColor(palette.chartEnergy)
        dataSet.cubicIntensity = 0.15f
        dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        dataSet.setDrawCircles(config.showCirclesOnChart)
        dataSet.setCircleHoleColor(palette.chartEnergy)
        // Fill alpha is on the 0–255 scale, so 120 is a little under half opacity.
        dataSet.fillAlpha = 120
        dataSet.valueTextColor = palette.chartEnergy
        dataSet.highLightColor = palette.foreground
        dataSet.fillColor = palette.chartEnergy
        dataSet.setDrawFilled(config.showValuesOnChart)
        dataSet.lineWidth = spToPx(3.5f)
        dataSet.valueTypeface = Typeface.DEFAULT_BOLD
        dataSet.axisDependency = YAxis.AxisDependency.LEFT
        // Rounds to a whole percent, so 57.6 is shown as "58%".
        dataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.roundToInt().toString() + "%"
            }
        }

        // Fixes the left axis to 0–100 so the level scale does not autoscale to the data.
        binding?.chart?.axisLeft?.apply {
            axisMinimum = 0f
            axisMaximum = 100f
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return value.roundToInt().toString() + "%"
                }
            }
        }
        data.addDataSet(dataSet)

        // Adds at most one right-axis series. Its point values are never drawn, and the right axis
        // receives a formatter matching the unit. Whether the right axis is enabled is decided
        // later in configureAxes.
        when (rightAxisMode) {
            AxisMode.Temperature -> {
                dataSet = LineDataSet(temperatureEntries, getString(R.string.battery_chart_temperature_info))
                dataSet.color = palette.chartTemperature
                dataSet.setDrawValues(false)
                dataSet.setCircleColor(palette.chartTemperature)
                dataSet.cubicIntensity = 0.15f
                dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
                dataSet.setDrawCircles(config.showCirclesOnChart)
                dataSet.setCircleHoleColor(palette.chartTemperature)
                dataSet.valueTextColor = palette.chartTemperature
                dataSet.highLightColor = palette.foreground
                dataSet.setDrawFilled(config.showValuesOnChart)
                dataSet.fillColor = palette.chartTemperature
                dataSet.lineWidth = spToPx(3.5f)
                dataSet.valueTypeface = Typeface.DEFAULT_BOLD
                dataSet.axisDependency = YAxis.AxisDependency.RIGHT
                dataSet.valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // requireContext throws IllegalStateException if the chart formats a value
                        // while the fragment is not attached to a context.
                        return temperatureUnit.format(requireContext(), value)
                    }
                }
                binding?.chart?.axisRight?.apply {
                    valueFormatter = object : ValueFormatter() {
                        override fun getFormattedValue(value: Float): String {
                            return config.temperatureUnit.format(requireContext(), value)
                        }
                    }
                }
                data.addDataSet(dataSet)
            }
            AxisMode.Voltage -> {
                // The series label embeds the unit text from electricPotentialUnit.format.
                dataSet = LineDataSet(voltageEntries, getString(R.string.battery_chart_voltage, config.electricPotentialUnit.format(requireContext())))
                dataSet.color = palette.chartVoltage
                dataSet.setDrawValues(false)
                dataSet.setCircleColor(palette.chartVoltage)
                dataSet.cubicIntensity = 0.15f
                dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
                dataSet.setDrawCircles(config.showCirclesOnChart)
                dataSet.setCircleHoleColor(palette.chartVoltage)
                dataSet.valueTextColor = palette.chartVoltage
                dataSet.highLightColor = palette.foreground
                dataSet.setDrawFilled(config.showValuesOnChart)
                dataSet.fillColor = palette.chartVoltage
                dataSet.lineWidth = spToPx(3.5f)
                dataSet.valueTypeface = Typeface.DEFAULT_BOLD
                dataSet.axisDependency = YAxis.AxisDependency.RIGHT
                dataSet.valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return config.electricPotentialUnit.format(requireContext(), value)
                    }
                }
                binding?.chart?.axisRight?.apply {
                    valueFormatter = object : ValueFormatter() {
                        override fun getFormattedValue(value: Float): String {
                            return config.electricPotentialUnit.format(requireContext(), value)
                        }
                    }
                }
                data.addDataSet(dataSet)
            }
            AxisMode.None -> {}
        }

        // The data must be assigned before configureAxes runs, because the visible x range it sets
        // applies to the chart's current data.
        val combinedData = CombinedData()
        combinedData.setData(data)
        binding?.chart?.apply {
            this.data = combinedData
            visibility = View.VISIBLE
        }

        // The axis reference is taken before configureAxes, which configures the same xAxis object
        // through the binding.
        val xAxis = binding?.chart?.xAxis
        configureAxes(config, energyEntries.size)
        xAxis?.apply {
            setDrawGridLines(false)
            valueFormatter = object : ValueFormatter() {
                // An integer x gives the exact sample time. A fractional x is linearly
                // interpolated between neighbouring samples: with timestamps[2] = 1000 and
                // timestamps[3] = 2000, the value 2.25 gives 1000 + 250 = 1250. An index outside
                // the list, such as a negative value or a fraction after the last sample, throws,
                // and the catch leaves the label empty.
                override fun getFormattedValue(value: Float): String {
                    var formatted = ""
                    val index = floor(value).toInt()
                    try {
                        if ((value % 1) == 0f) {
                            formatted = TimeFormatter.format(timestamps[index])
                        }
                        else {
                            // Interpolate the time between two neighbouring entries
                            val diff = (timestamps[index+1] - timestamps[index])
                            val v = timestamps[index] + (diff * (value % 1)).roundToLong()
                            formatted = TimeFormatter.format(v)
                        }
                    }
                    catch (e: Exception) {}
                    return formatted
                }
            }
        }

        // Scrolls so the view ends at the axis maximum, showing the newest samples first; the
        // block runs only when both chart and axis are non-null.
        ifBothNotNull(binding?.chart, xAxis) { chart, axis ->
            chart.moveViewToX(axis.axisMaximum)
        }

        // Keeps the header labels in step with the mode and units just plotted.
        updateUnitLabels(rightAxisMode, config.temperatureUnit, config.electricPotentialUnit)
    }

    /** Configures the chart axes. */
    private fun configureAxes(config: GeneralConfig, dataSize: Int) {
        // Text colours for all axes and the legend come from the palette's foreground colour.
        val palette = displayInfo
        val textColor = palette.foreground

        // Configure the chart view axes
        val binding = binding ?: return
        binding.chart.apply {
            axisRight.apply {
                this.textColor = textColor
                // The right axis is shown only for Voltage or Temperature mode, matching whether
                // plotChartData added a right-axis series.
                isEnabled = config.rightAxisMode != AxisMode.None
            }
            axisLeft.apply {
                this.textColor = textColor
                isEnabled = true
            }
            // The chart's built-in legend is disabled; only its text colour is still set.
            legend.apply {
                isEnabled = false
                this.textColor = textColor
            }
            xAxis.apply {
                this.textColor = textColor
                position = XAxis.XAxisPosition.BOTTOM
                isEnabled = true
            }
            description = null
            setTouchEnabled(true)
            isClickable = false
            isDoubleTapToZoomEnabled = false
            // Minimum and maximum are equal, so the window has a fixed width of
            // chartVisibleIntervalRange samples, capped at the data size: a range of 24 with 10
            // samples shows all 10.
            setVisibleXRange(
                min(config.chartVisibleIntervalRange.toFloat(), dataSize.toFloat()),
                min(config.chartVisibleIntervalRange.toFloat(), dataSize.toFloat())
            )
        }
    }

    override fun onConfigChanged(config: GeneralConfig, viewState: DisplayEvent) {
        when (viewState) {
            is LoadedViewState -> {
                // Zero or one sample is treated as empty, so a chart is only drawn when there are
                // at least two points.
                if (viewState.batteryLog.states.size < 2) {
                    applyViewState(EmptyEvent)
                } else {
                    // Plotting happens before the chart fades in, so the new data is already in
                    // place when it appears.
                    plotChartData(config, viewState.batteryLog)
                    binding?.chart?.fadeInAndVisible()
                    applyViewState(viewState)
                }
            }
            else -> {
                // Any state other than loaded hides the chart and lets applyViewState show the
                // overlay.
                binding?.chart?.fadeOutAndInvisible()
                applyViewState(viewState)
            }
        }
    }

    /**
     * Forecast events do not affect this chart.
     */
    override fun onDisplayEventChanged(config: GeneralConfig, viewState: ForecastViewState) {
        // Do nothing
    }

    override fun onDisplayStateChanged(palette: Palette) {
        val binding = binding ?: return
        // Set the colors based on the palette
        binding.detailsLayout.setBackgroundColor(palette.backgroundPrimary)
        binding.titleView.apply {
            setBackgroundColor(palette.backgroundPrimary)
            setTextColor(palette.grey)
        }
        // The four dark-style themes use the list item colour for the divider, and all other
        // themes use the dark primary background.
        binding.divider.setBackgroundColor(
            when (palette.themeSetting) {
                ThemeSetting.DARK,
                ThemeSetting.NAVY,
                ThemeSetting.VIOLET,
                ThemeSetting.RACING_GREEN
                -> palette.listItemBackgroundColor
                else -> palette.backgroundPrimaryDark
            }
        )

        // Each dark-style theme has its own rounded background drawable, and any other theme falls
        // back to the default one.
        binding.contentLayout.setBackgroundResource(
            when (palette.themeSetting) {
                ThemeSetting.DARK -> R.drawable.rectangle_background_dark
                ThemeSetting.NAVY -> R.drawable.rectangle_background_navy
                ThemeSetting.VIOLET -> R.drawable.rectangle_background_violet
                ThemeSetting.RACING_GREEN -> R.drawable.rectangle_background_green
                else -> R.drawable.rectangle_background
            }
        )

        // Recolours the empty/loading overlay so it matches the palette even while hidden.
        binding.legend.emptyImage.drawable.applyTint(palette.blue)
        binding.legend.emptyTitle.setTextColor(palette.foreground)
        binding.legend.emptyMessage.setTextColor(palette.foreground)
        binding.legend.progressCircle.tintProgressBar(palette.blue)
    }

    /** Shows or hides the legend container. */
    fun setLegendVisible(visible: Boolean) {
        // GONE is used when hiding, so the header takes no space and the chart can fill the card.
        if (visible) {
            binding?.headerLayout?.fadeInAndVisible()
        } else {
            binding?.headerLayout?.fadeOutAndGone()
        }
    }

    /**
     * Updates the colors and unit texts of the legend labels.
     */
    fun updateUnitLabels(mode: AxisMode, temperatureUnit: TemperatureUnit, electricPotentialUnit: ElectricPotentialUnit) {
        val binding = binding ?: return
        // The energy label is always coloured with the energy series colour, since that series is
        // always plotted.
        binding.valueView.setTextColor(displayInfo.chartEnergy)
        binding.valueView.tintCompoundDrawables(displayInfo.chartEnergy)
        // The voltage label is at full opacity in its series colour only in Voltage mode;
        // otherwise it is grey at half opacity. Its text is updated in every mode.
        binding.unitView.apply {
            tintTextAndDrawables(
                if (mode == AxisMode.Voltage) displayInfo.chartVoltage else displayInfo.grey
            )
            alpha = if (mode == AxisMode.Voltage) 1f else 0.5f
            text = getString(R.string.battery_chart_voltage, electricPotentialUnit.format(requireContext()))
        }

        // The temperature label follows the same rule for Temperature mode, so at most one of the
        // two right-axis labels is highlighted: in Temperature mode the voltage label is grey at
        // 0.5 and the temperature label is at 1.
        binding.labelView.apply {
            tintTextAndDrawables(
                if (mode == AxisMode.Temperature) displayInfo.chartTemperature else displayInfo.grey
            )
            alpha = if (mode == AxisMode.Temperature) 1f else 0.5f
            text = getString(R.string.battery_chart_temperature, temperatureUnit.label(requireContext()))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, and assigned before root is read, so the !! cannot fail on
        // this path.
        binding = ChartCardBinding.inflate(inflater)
        return binding?.root!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.apply {
            // In portrait, the header labels are clickable, get the preferences' touch listener
            // and are shown. In landscape, the header is removed with GONE and no listeners are
            // attached.
            if (!requireActivity().isLandscape()) {
                valueView.setOnClickListener(::onEnergyClick)
                unitView.setOnClickListener(::onVoltageClick)
                labelView.setOnClickListener(::onTemperatureClick)

                // All three labels are passed to getPreferences().attachTouchListener together
                // with their click listeners.
                getPreferences().attachTouchListener(valueView, unitView, labelView)

                headerLayout.fadeInAndVisible()
            }
            else {
                headerLayout.fadeOutAndGone()
            }
        }
    }

    companion object

}
