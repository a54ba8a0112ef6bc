/*
 * Binds a duration-picker card with a fixed expiry subtitle, palette tints and the item's click
 * action. Its title depends on whether the item is checked and on its iconRes count.
 */
package app.ui.holder

import com.belverel.sw.ion.R

import androidx.recyclerview.widget.RecyclerView
import app.binding.CardFilterBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.ui.items.MenuItem2
import app.time.TimeFormatter
import app.ext.applyTint
import app.extensions.context

class QuantityViewHolder(
    private val binding: CardFilterBinding,
    private val haptician: VibrationHelper,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: MenuItem2.DurationItem, palette: Palette) {
        binding.subtitle.text = context.getString(R.string.expires_on)

        // Checked with iconRes 5 gives the seconds-captioned plural for 5, and checked with 0
        // formats item.duration into the minutes message. Unchecked with 5 gives the
        // every-x-seconds plural. Unchecked with 0, or any negative iconRes, falls to the
        // pick-expiration prompt.
        binding.title.text = when {
            item.checked && item.iconRes > 0 -> {
                context.resources.getQuantityString(R.plurals.seconds_captioned, item.iconRes, item.iconRes)
            }
            item.checked && item.iconRes == 0 -> {
                context.getString(
                    R.string.expires_after_minutes,
                    TimeFormatter.formatDuration(item.duration)
                )
            }
            !item.checked && item.iconRes > 0 -> {
                context.resources.getQuantityString(R.plurals.every_x_seconds, item.iconRes, item.iconRes)
            }
            else -> {
                context.getString(R.string.pick_expiration_time)
            }
        }

        binding.root.setOnClickListener { item.clickAction.invoke() }
        // Both image drawables are tinted in place on every bind.
        binding.image.drawable.applyTint(palette.foreground)
        binding.subtitle.setTextColor(palette.foreground)
        binding.title.setTextColor(palette.foreground)
        binding.filterImage.drawable.applyTint(palette.foreground)
        binding.cardContent.setCardBackgroundColor(palette.listItemBackgroundColor)
        haptician.attachTouchListener(itemView)
    }
}
