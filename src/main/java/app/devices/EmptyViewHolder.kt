package app.devices

import androidx.recyclerview.widget.RecyclerView
import app.binding.SimpleFrameBinding
import app.connection.DeviceListItem

/**
 * ViewHolder for rendering an empty divider row.
 */

public class EmptyViewHolder(
    private val binding: SimpleFrameBinding
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Divider rows carry no data and the layout alone draws them, so rebinding a recycled holder
     * changes nothing.
     */
    public fun bind(
        model: DeviceListItem.DividerItem,
    ) {
        // No-op: nothing to bind
    }
}
