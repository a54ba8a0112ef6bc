/*
 * Shows the mapped alert rows in a RecyclerView. Each model's alertType becomes the view type,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder passes the model,
 * profile, click callback, palette and haptics to that holder. Items and palette are set from
 * outside, and each setter redraws the whole list.
 */
package app.alerts.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.alert.AlertProfile
import app.binding.CardImageBinding
import app.binding.CardImageItemBinding
import app.binding.CardThumbBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import viewholders.AddAlertViewHolder
import viewholders.AlertViewHolder
import viewholders.SubscribeViewHolder

class BatteryLevelAlertsAdapter(
    private val context: Context,
    private val alertProfile: AlertProfile,
    private val haptician: VibrationHelper,
    private val addAlertClickedAction: () -> Unit,
    private val removeAlertClickedAction: (Int) -> Unit,
    private val subscribeClickedAction: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * setPalette must be called before any row is bound; reading the palette before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var palette: Palette
    /**
     * The adapter keeps its own copy, so later changes to the list passed to setItems do not reach
     * it.
     */
    private val items: MutableList<BatteryLevelAlertModel> = ArrayList()

    fun setPalette(palette: Palette) {
        this.palette = palette
        // A new palette affects every row, so all rows are rebound.
        notifyDataSetChanged()
    }

    fun setItems(items: List<BatteryLevelAlertModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Because the type comes from the model, the holder created for a position matches the cast
     * done in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].alertType
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is AlertViewHolder -> {
                // The cast depends on the holder having been created from this position's
                // alertType; a model whose type disagrees throws ClassCastException.
                val item = items[position] as BatteryLevelAlertModel.AlertModel
                viewHolder.bind(item, alertProfile, removeAlertClickedAction, palette, haptician)
            }

            is AddAlertViewHolder -> {
                val item = items[position] as BatteryLevelAlertModel.AddAlertModel
                viewHolder.bind(item, alertProfile, addAlertClickedAction, palette, haptician)
            }

            is SubscribeViewHolder -> {
                val item = items[position] as BatteryLevelAlertModel.SubscribeButtonModel
                viewHolder.bind(item, subscribeClickedAction, palette, haptician)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        // Any view type other than the three constants throws, so a new model subtype needs a
        // branch here as well.
        return when(viewType) {
            BatteryLevelAlertModel.ALERT_TYPE_ITEM ->
                AlertViewHolder(CardImageItemBinding.inflate(inflater, parent, false))

            BatteryLevelAlertModel.ADD_ALERT_ITEM ->
                AddAlertViewHolder(CardImageBinding.inflate(inflater, parent, false))

            BatteryLevelAlertModel.SUBSCRIBE_ITEM ->
                SubscribeViewHolder(CardThumbBinding.inflate(inflater, parent, false))

            else -> throw IllegalArgumentException("Unknown model type")
        }
    }
}
