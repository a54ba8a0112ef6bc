/*
 * Shows a device's battery levels as a line chart, with a text placeholder while loading or when
 * there is nothing to show. The device id comes from the arguments set by newInstance. The view
 * model is asked to load when the view is created and to refresh on every resume. Its chartState
 * flow decides what is visible, and each Loaded state replaces the whole chart data set.
 */
package com.belverel.sw.ion.ui_v2.device_info.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.binding.ChartPagerBinding
import com.belverel.sw.ion.R
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A device's latest battery log as a chart, loaded through [ChartAndTickerViewModel].
 */
class ChartAndTickerFragment : Fragment() {

    private val viewModel: ChartAndTickerViewModel by viewModel()
    private var binding: ChartPagerBinding? = null

    /**
     * Read again on each access; an absent argument yields an empty id.
     */
    private val deviceId: String
        get() = requireArguments().getString(DEVICE_ID, "")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ChartPagerBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadChartData(deviceId)
        // Collected in the view lifecycle scope, so collection stops with the view and no state
        // reaches a destroyed view.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.chartState.collect(::showState) }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshIfStale(deviceId)
    }

    private fun showState(state: ChartState) {
        // Guard for a state arriving while no view exists.
        val binding = binding ?: return
        val loaded = state as? ChartState.Loaded
        binding.emptyView.isVisible = loaded == null
        // Loading shows the loading title; any other state without data shows the empty title.
        binding.emptyView.setText(if (state is ChartState.Loading) R.string.battery_loading_title else R.string.battery_data_empty_title)
        binding.chart.isVisible = loaded != null
        if (loaded == null) return
        // The x value is the position in the log, not a time: the third state is drawn at x = 2,
        // with its level as y.
        val entries = loaded.todayBatteryLog.states.mapIndexed { i, s -> Entry(i.toFloat(), s.level.toFloat()) }
        binding.chart.data = CombinedData().apply {
            setData(LineData().apply { addDataSet(LineDataSet(entries, getString(R.string.battery_chart_energy_info))) })
        }
        // Redraws so the newly set data appears.
        binding.chart.invalidate()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val DEVICE_ID = "device_id"

        fun newInstance(deviceId: String) = ChartAndTickerFragment().apply { arguments = bundleOf(DEVICE_ID to deviceId) }
    }
}
