/*
 * Binds a card whose title and subtitle come from the item, with a fixed filter icon and a red
 * inner card. Text and both icons are tinted with the palette foreground, and a tap runs the
 * item's click action.
 */
package app.ui.holder

import com.belverel.sw.ion.R

import androidx.recyclerview.widget.RecyclerView
import app.binding.ImageFilterCardBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.ui.items.MenuItem2
import app.ext.applyTint

class CardViewHolder(
    private val binding: ImageFilterCardBinding,
    private val haptician: VibrationHelper
): RecyclerView.ViewHolder(binding.root) {

    fun bind(item: MenuItem2.SubtitleItem, palette: Palette) {
        binding.titleText.text = item.title
        binding.subtitleText.text = item.subtitle
        binding.root.setOnClickListener { item.clickAction.invoke() }
        // The resource is set before the tint below, so the tint lands on this drawable rather
        // than on a previous one.
        binding.iconImage.setImageResource(R.drawable.ic_photo_filter_roll)
        binding.titleText.setTextColor(palette.foreground)
        binding.subtitleText.setTextColor(palette.foreground)
        binding.iconImage.drawable.applyTint(palette.foreground)
        binding.filterImage.drawable.applyTint(palette.foreground)
        binding.innerCard.setCardBackgroundColor(palette.red)
        haptician.attachTouchListener(binding.root)
    }
}
