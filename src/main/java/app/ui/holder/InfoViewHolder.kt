/*
 * Binds a fixed promotional card whose texts come from string resources, not from the item, which
 * only supplies the click action. The image switches between two artwork drawables by the
 * palette's dark-theme flag, and the text, photo icon and card background take palette colors.
 */
package app.ui.holder

import com.belverel.sw.ion.R

import androidx.recyclerview.widget.RecyclerView
import app.binding.ThumbnailCardBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.ui.items.MenuItem2
import app.ext.applyTint
import app.extensions.context

class InfoViewHolder(
    private val binding: ThumbnailCardBinding,
    private val haptician: VibrationHelper,
): RecyclerView.ViewHolder(binding.root) {

    fun bind(item: MenuItem2.ButtonItem, palette: Palette) {

        binding.subtitleText.text = context.getString(R.string.live_transcribe)
        binding.titleText.text = context.getString(R.string.camera_text)
        binding.root.setOnClickListener { item.clickAction.invoke() }
        binding.imageView.setImageResource(if (palette.isDarkTheme) {
            R.drawable.img_live_captions
        } else {
            R.drawable.img_live_captions_board
        })

        binding.subtitleText.setTextColor(palette.foreground)
        binding.titleText.setTextColor(palette.foreground)
        // Tints whatever drawable the photo image currently holds; this holder never replaces it.
        binding.photoImage.drawable.applyTint(palette.foreground)
        binding.cardView.setCardBackgroundColor(palette.listItemBackgroundColor)
        haptician.attachTouchListener(itemView)
    }
}
