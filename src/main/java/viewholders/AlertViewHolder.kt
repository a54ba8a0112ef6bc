/*
 * Binds one alert row and defines alertIcon, which the add row also uses; only the delete image
 * takes clicks and touch feedback, not the row.
 */
package viewholders

import androidx.recyclerview.widget.RecyclerView
import app.alert.AlertProfile
import app.alerts.ui.BatteryLevelAlertModel
import app.binding.CardImageItemBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import com.belverel.sw.ion.R

/** One alert level; the image removes it. */
class AlertViewHolder(private val binding: CardImageItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        item: BatteryLevelAlertModel.AlertModel,
        alertProfile: AlertProfile,
        removeAlertClickedAction: (Int) -> Unit,
        palette: Palette,
        haptician: VibrationHelper
    ) {
        // The level shown as a percentage, for example 20 as 20%.
        binding.title.text = "${item.level}%"
        binding.title.setTextColor(palette.foreground)
        binding.icon.setImageResource(alertIcon(alertProfile))
        binding.image.setImageResource(R.drawable.ic_summary_delete)
        // The callback gets the level, not the adapter position, so the level is what identifies
        // the alert to remove.
        binding.image.setOnClickListener { removeAlertClickedAction(item.level) }
        haptician.attachTouchListener(binding.image)
    }
}

/**
 * Charge gets the charging icon; every other profile gets the battery alert icon.
 */
internal fun alertIcon(alertProfile: AlertProfile): Int =
    if (alertProfile == AlertProfile.Charge) R.drawable.ic_charging_small else R.drawable.ic_battery_alert
