/*
 * Binds an unpaired device to a list row: the badge is faded out, the row reports taps with the
 * device id and display name, and the icon, texts and colors come from the model and the palette.
 * The colors never depend on device state.
 */
package app.devices

import androidx.recyclerview.widget.RecyclerView
import app.binding.PulsatorCardBinding2
import app.connection.DeviceListItem
import app.ext.applyTint
import app.ext.fadeOutAndGone
import app.ext.lastFourChars
import app.haptics.VibrationHelper
import app.solar.model.Palette

/**
 * ViewHolder for rendering unpaired device rows.
 * The status indicator is hidden for these rows.
 */

public class DeviceStatusViewHolder(private val binding: PulsatorCardBinding2) :
    RecyclerView.ViewHolder(binding.root) {
    public fun bind(
        model: DeviceListItem.UnpairedDevice,
        deviceClickAction: (id: String, name: String) -> Unit,
        haptician: VibrationHelper,
        palette: Palette
    ) {
        with(binding) {
            badgeImage.fadeOutAndGone()
            // The lambda captures this model, so rebinding a recycled holder replaces the listener
            // with one for the new item.
            root.setOnClickListener { deviceClickAction(model.id, model.displayName) }

            subtitleText.text = model.displayName
            titleText.text = model.id.lastFourChars()

            thumbImage.setImageResource(DeviceIconMapper.iconFor(model.deviceType))

            haptician.attachTouchListener(root)

            containerLayout.setBackgroundColor(palette.listItemBackgroundColor)

            thumbImage.drawable.applyTint(palette.foreground)
            subtitleText.setTextColor(palette.foreground)
            titleText.setTextColor(palette.blueGrey)
        }
    }
}
