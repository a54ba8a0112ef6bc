/*
 * Binds one remote device entry to a card row: the id passed through lastFourChars becomes the
 * title, the display name the subtitle, and a type-based icon the thumbnail. The visible flag
 * picks the badge image and every tint, while the enabled flag decides what a tap does.
 */
package app.devices

import com.belverel.sw.ion.R

import androidx.recyclerview.widget.RecyclerView
import app.binding.PulsatorCardBinding2
import app.connection.DeviceListItem
import app.core.ActionPerformer
import app.extensions.getContext2
import app.ext.applyTint
import app.ext.lastFourChars
import app.haptics.VibrationHelper
import app.devices.DeviceIconMapper
import app.solar.model.Palette

internal class DeviceActionViewHolder(
    private val binding: PulsatorCardBinding2
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(
        model: DeviceListItem.RemoteDevice,
        deviceClickAction: (String, String) -> Unit,
        haptician: VibrationHelper,
        palette: Palette
    ) {
        binding.badgeImage.setImageResource(if (model.isVisible) R.drawable.remote_icon else R.drawable.outline_disabled_visible_24)
        // The listener is registered anew on every bind, so the lambda reads the model now bound
        // rather than an earlier one. Disabled devices go to the caller's callback, and enabled
        // ones run ActionPerformer and vibrate.
        binding.root.setOnClickListener {
            if (!model.isEnabled) {
                deviceClickAction.invoke(
                    model.id,
                    model.displayName
                )
            } else {
                ActionPerformer.perform(getContext2(), binding.root)
                haptician.vibrateClick()
            }
        }

        binding.subtitleText.text = model.displayName
        binding.titleText.text = model.id.lastFourChars()
        binding.thumbImage.setImageResource(DeviceIconMapper.iconFor(model.deviceType))
        haptician.attachTouchListener(binding.root)

        binding.containerLayout.setBackgroundColor(palette.listItemBackgroundColor)
        val foregroundColor =
            if (model.isVisible) palette.grey else palette.foreground
        // This tints the drawable that was just set above, so it must follow setImageResource.
        binding.thumbImage.drawable.applyTint(foregroundColor)
        binding.subtitleText.setTextColor(foregroundColor)
        binding.titleText.setTextColor(if (model.isVisible) palette.grey else palette.blueGrey)

        binding.badgeImage.drawable.applyTint(if (model.isVisible) palette.grey else palette.green)
    }
}
