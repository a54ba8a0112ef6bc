/*
 * Binds a title-only row: the label gets the item's title in the foreground colour, while the
 * subtitle and card of the shared layout are faded out and hidden.
 */
package app.devices

import androidx.recyclerview.widget.RecyclerView
import app.binding.ConstraintCardBinding
import app.connection.DeviceListItem
import app.ext.fadeOutAndGone
import app.solar.model.Palette

class EmptyViewHolder2(private val binding: ConstraintCardBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(model: DeviceListItem.TitleItem, palette: Palette) {
        binding.labelText.text = model.title
        binding.labelText.setTextColor(palette.foreground)
        binding.subtitleText.fadeOutAndGone()
        binding.cardView.fadeOutAndGone()

    }
}
