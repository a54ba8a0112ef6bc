/*
 * Shows a section header model's title as a caption coloured with the palette's blue.
 */
package app.devices3

import androidx.recyclerview.widget.RecyclerView
import app.milelin.ActiveWidgetModel
import app.binding.FrameCaptionBinding
import app.solar.model.Palette

class SummaryViewHolder(private val binding: FrameCaptionBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(model: ActiveWidgetModel.SectionHeaderModel, palette: Palette) {
        binding.captionText.text = model.title
        binding.captionText.setTextColor(palette.blue)
    }
}
