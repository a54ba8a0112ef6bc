/*
 * Binds the subscription row: a fixed title coloured from the palette, and a click anywhere on the
 * row that runs the given action, with touch feedback on the same root view.
 */
package viewholders

import androidx.recyclerview.widget.RecyclerView
import app.alerts.ui.BatteryLevelAlertModel
import app.binding.CardThumbBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import com.belverel.sw.ion.R

/** The row offering a subscription for more alert levels. */
class SubscribeViewHolder(private val binding: CardThumbBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        item: BatteryLevelAlertModel.SubscribeButtonModel,
        subscribeClickedAction: () -> Unit,
        palette: Palette,
        haptician: VibrationHelper
    ) {
        binding.titleText.setText(R.string.subscribe_for_more_alerts)
        binding.titleText.setTextColor(palette.foreground)
        // Binding again replaces the listener, so a recycled row runs only the latest action.
        binding.root.setOnClickListener { subscribeClickedAction() }
        haptician.attachTouchListener(binding.root)
    }
}
