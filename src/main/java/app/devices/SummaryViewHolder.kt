/*
 * Binds a section header card from the model's counts and flags. The count subtitle, empty-state
 * card, hidden warning and progress bar are each explicitly faded in or out on every bind. The
 * bottom layout then follows whether the card or the warning is showing.
 */
package app.devices

import com.belverel.sw.ion.R

import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import app.binding.ConstraintCardBinding
import app.connection.DeviceListItem
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.isGone
import app.ext.tintCompoundDrawables
import app.ext.tintProgressBar
import app.solar.model.Palette
import device.DeviceType

class SummaryViewHolder(private val binding: ConstraintCardBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(model: DeviceListItem.SectionHeader, palette: Palette) {
        binding.labelText.text = model.title
        // Both counts must be present: secondary 3 and primary 5 give "3/5", and a null in either
        // gives an empty string.
        binding.detailText.text =
            if (model.secondaryValue != null && model.primaryValue != null) "${model.secondaryValue}/${model.primaryValue}" else ""
        binding.labelText.setTextColor(palette.foreground)
        binding.detailText.setTextColor(palette.foreground)

        // The count badge appears only for collapsible sections with a positive tertiary value; 0
        // or null hides it.
        if (model.isCollapsible && model.tertiaryValue != null && model.tertiaryValue!! > 0) {
            binding.subtitleText.text = "${model.tertiaryValue}"
            binding.subtitleText.setTextColor(palette.grey)
            binding.subtitleText.tintCompoundDrawables(palette.grey)
            binding.subtitleText.fadeInAndVisible()
        } else {
            binding.subtitleText.fadeOutAndGone()
        }

        binding.titleText.setTextColor(palette.foreground)
        binding.cardView.setBackgroundColor(palette.listItemBackgroundColor)

        val value = model.primaryValue
        // The empty-state card shows only for a collapsed section whose primary count is exactly
        // 0, and a null count hides it. Device types other than the two checked leave iconImage
        // unchanged.
        if (!model.isExpanded && value != null && value == 0) {
            if (model.deviceType == DeviceType.RemoteUnknown) {
                binding.iconImage.setImageResource(if (palette.themeSetting.isLight()) R.drawable.icon_google_tv_gray else R.drawable.icon_google_tv_white)
            } else if (model.deviceType == DeviceType.Wearable) {
                binding.iconImage.setImageResource(R.drawable.rounded_sensor_occupied_24)
                binding.iconImage.drawable.applyTint(palette.foreground)
            }
            binding.titleText.text = model.emptyStateText
            binding.cardView.fadeInAndVisible()
        } else {
            binding.cardView.fadeOutAndGone()
        }

        if (model.isHidden) {
            binding.statusImage.setColorFilter(palette.red)
            binding.valueText.setTextColor(palette.red)
            binding.leftLayout.fadeInAndVisible()
        } else {
            binding.leftLayout.fadeOutAndGone()
        }

        // This reads the visibility the two blocks above just set, so it must stay after them.
        if (!binding.cardView.isGone() || !binding.leftLayout.isGone())
            binding.bottomLayout.fadeInAndVisible()
        else
            binding.bottomLayout.fadeOutAndGone()

        if (model.isDismissible) {
            binding.progressBar.clearAnimation()
            binding.progressBar.tintProgressBar(palette.blue)
            binding.progressBar.fadeInAndVisible()
            // Alpha is reset to 1 because an earlier bind's fade below can leave the bar at 0.
            binding.progressBar.alpha = 1f
            // The fade starts after half the timestamp: 4000 gives a 2000 ms delay and full
            // transparency by 2500 ms. A null timestamp skips the fade.
            model.timestamp?.let {
                binding.progressBar.animate()
                    .setStartDelay(it.toLong() / 2)
                    .alpha(0f)
                    .setDuration(500)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
        } else {
            binding.progressBar.fadeOutAndGone()
        }
    }
}
