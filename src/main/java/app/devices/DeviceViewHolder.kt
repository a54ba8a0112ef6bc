/*
 * Binds a paired device to a list row, choosing the badge icon and every tint and text color from
 * isEnabled. Enabled rows show the check badge with everything grey; disabled rows show the power
 * badge in amber, a foreground icon and name, and a blueGrey id.
 */
package app.devices

import androidx.recyclerview.widget.RecyclerView
import com.belverel.sw.ion.R
import app.binding.PulsatorCardBinding2
import app.connection.DeviceListItem
import app.ext.applyTint
import app.ext.lastFourChars
import app.haptics.VibrationHelper
import app.solar.model.Palette

/**
 * ViewHolder for rendering paired device rows.
 * Displays enabled and disabled states with color-coded styling.
 */

public class DeviceViewHolder(private val binding: PulsatorCardBinding2) : RecyclerView.ViewHolder(binding.root) {

    public fun bind(
        model: DeviceListItem.PairedDevice,
        deviceClickAction: (id: String, name: String) -> Unit,
        haptician: VibrationHelper,
        palette: Palette
    ) {
        with(binding) {
            badgeImage.setImageResource(
                if (model.isEnabled) R.drawable.ic_check_circle_small else R.drawable.ic_power_circle
            )

            root.setOnClickListener { deviceClickAction(model.id, model.displayName) }

            subtitleText.text = model.displayName
            titleText.text = model.id.lastFourChars()

            thumbImage.setImageResource(DeviceIconMapper.iconFor(model.deviceType))

            haptician.attachTouchListener(root)

            containerLayout.setBackgroundColor(palette.listItemBackgroundColor)

            // One color serves both the icon and the name; for example, isEnabled false gives
            // palette.foreground for both.
            val contentColor = if (model.isEnabled) palette.grey else palette.foreground
            thumbImage.drawable.applyTint(contentColor)
            subtitleText.setTextColor(contentColor)
            titleText.setTextColor(if (model.isEnabled) palette.grey else palette.blueGrey)
            // Tinting comes after setImageResource, so it acts on the drawable shown now; tinting
            // first would color the drawable that is about to be replaced.
            badgeImage.drawable.applyTint(if (model.isEnabled) palette.grey else palette.amber)
        }
    }
}
