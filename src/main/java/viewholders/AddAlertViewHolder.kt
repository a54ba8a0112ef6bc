/*
 * Binds the row that adds an alert level: a fixed title coloured from the palette, the icon for
 * the alert profile, and a click anywhere on the row that runs the given action.
 */
package viewholders

import androidx.recyclerview.widget.RecyclerView
import app.alert.AlertProfile
import app.alerts.ui.BatteryLevelAlertModel
import app.binding.CardImageBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import com.belverel.sw.ion.R

/** The row that adds an alert level. */
class AddAlertViewHolder(private val binding: CardImageBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        item: BatteryLevelAlertModel.AddAlertModel,
        alertProfile: AlertProfile,
        addAlertClickedAction: () -> Unit,
        palette: Palette,
        haptician: VibrationHelper
    ) {
        binding.titleText.setText(R.string.add_alert_level)
        binding.titleText.setTextColor(palette.foreground)
        // alertIcon, shared with the alert row, shows the charging icon for Charge and the battery
        // alert icon for every other profile.
        binding.iconView.setImageResource(alertIcon(alertProfile))
        binding.root.setOnClickListener { addAlertClickedAction() }
        // Touch feedback goes on the root, the same view that takes the click.
        haptician.attachTouchListener(binding.root)
    }
}
