package ui.chart.ticker

import androidx.recyclerview.widget.RecyclerView
import app.binding.StatsPlaceholderBinding
import app.solar.model.Palette

/**
 * Viewholder for displaying empty (placeholder) items in a ticker
 * @param binding binding object to attach proxies to the actual view
 */
class StatsPlaceholderRowViewHolder(
    val binding: StatsPlaceholderBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * The placeholder carries no data, so only the palette changes the row. The shimmer started
     * here runs until the adapter's cancelJobs calls stopShimmer.
     */
    fun bind(palette: Palette, item: DeviceInfoStatsModel.Placeholder) {
        binding.root.run {
            setCardBackgroundColor(palette.listItemBackgroundColor)
        }

        binding.secondDivider.setBackgroundColor(palette.grey)
        binding.thirdDivider.setBackgroundColor(palette.grey)
        binding.firstDivider.setBackgroundColor(palette.grey)

        binding.shimmer.startShimmer()
    }
}
