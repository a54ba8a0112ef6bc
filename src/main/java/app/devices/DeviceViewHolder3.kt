/*
 * Binds one shared device entry to a card row with a single click path: every tap hands the id and
 * display name to the caller's callback. The enabled flag chooses the badge image and all tints,
 * which are grey when enabled and otherwise foreground, blueGrey and blue.
 */
package app.devices

import com.belverel.sw.ion.R

import androidx.recyclerview.widget.RecyclerView
import app.binding.PulsatorCardBinding2
import app.connection.DeviceListItem
import app.ext.applyTint
import app.ext.lastFourChars
import app.haptics.VibrationHelper
import app.devices.DeviceIconMapper
import app.solar.model.Palette

internal class DeviceViewHolder3(
    private val binding: PulsatorCardBinding2
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(
        model: DeviceListItem.SharedDevice,
        deviceClickAction: (String, String) -> Unit,
        haptician: VibrationHelper,
        palette: Palette
    ) {
        binding.badgeImage.setImageResource(if (model.isEnabled) R.drawable.rounded_arrow_forward_ios_24 else R.drawable.sharp_phone_iphone_24)
        binding.root.setOnClickListener {
            deviceClickAction.invoke(
                model.id,
                model.displayName
            )
        }
        binding.subtitleText.text = model.displayName
        binding.titleText.text = model.id.lastFourChars()
        binding.thumbImage.setImageResource(DeviceIconMapper.iconFor(model.deviceType))
        haptician.attachTouchListener(binding.root)

        // The background is taken from the palette on every bind, so a palette change shows once
        // the row is rebound.
        binding.containerLayout.setBackgroundColor(palette.listItemBackgroundColor)
        val foregroundColor =
            if (model.isEnabled) palette.grey else palette.foreground
        binding.thumbImage.drawable.applyTint(foregroundColor)
        binding.subtitleText.setTextColor(foregroundColor)
        binding.titleText.setTextColor(if (model.isEnabled) palette.grey else palette.blueGrey)

        // The badge image is chosen at the top of bind, so this tint lands on the current
        // drawable.
        binding.badgeImage.drawable.applyTint(if (model.isEnabled) palette.grey else palette.blue)
    }
}
