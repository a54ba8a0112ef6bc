/*
 * Binds a loading placeholder row: paints both placeholder blocks and the message area with the
 * palette's grey, then starts the shimmer animation on the root view.
 */
package ui.chart.ticker

import androidx.recyclerview.widget.RecyclerView
import app.binding.ShimmerPlaceholderBinding
import app.solar.model.Palette

class SeparatorViewHolder(
    val binding: ShimmerPlaceholderBinding
) : RecyclerView.ViewHolder(binding.root) {


    fun bind(
        palette: Palette,
        item: DeviceInfoStatsModel.Placeholder
    ) = with(binding) {

        firstPlaceholder.setBackgroundColor(palette.grey)

        secondPlaceholder.setBackgroundColor(palette.grey)

        messageText.setBackgroundColor(palette.grey)
        root.startShimmer()

    }


}
