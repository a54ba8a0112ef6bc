/*
 * Puts a premium item's text into the row and colours it with the palette's foreground.
 */
package app.palette

import androidx.recyclerview.widget.RecyclerView
import app.binding.SingleTextBinding
import app.premium.PremiumItem
import app.solar.model.Palette

class PaletteViewHolder(private val binding: SingleTextBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(palette: Palette, model: PremiumItem) {
        binding.text.text = model.text
        binding.text.setTextColor(palette.foreground)
    }
}
