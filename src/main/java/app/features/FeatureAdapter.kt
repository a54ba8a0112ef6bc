/*
 * Shows a list of premium features in a RecyclerView, with one view type. submitItems replaces the
 * whole list and redraws every row. Each row is bound by FeatureViewHolder with the shared
 * palette, haptics helper and selection callback.
 */
package app.features

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.FeatureItemBinding
import app.haptics.VibrationHelper
import app.premium.PremiumFeatureModel
import app.solar.model.Palette

class FeatureAdapter(
    private val context: Context,
    private val haptician: VibrationHelper,
    private val selectAction: (String, Boolean)-> Unit
) : RecyclerView.Adapter<FeatureViewHolder>() {

    private val items = mutableListOf<PremiumFeatureModel>()
    /**
     * Must be assigned before the first bind; otherwise onBindViewHolder throws
     * UninitializedPropertyAccessException.
     */
    lateinit var palette: Palette

    override fun getItemViewType(position: Int): Int = 1

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        // The callback is passed through unchanged; the adapter does not update items itself, so a
        // new list must be submitted to show a new selection state.
        holder.bind(palette, haptician, items[position], selectAction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder =
        FeatureItemBinding.inflate(LayoutInflater.from(context), parent, false)
            .let { FeatureViewHolder(it) }

    override fun getItemCount(): Int = items.size

    fun submitItems(data: List<PremiumFeatureModel>) {
        // The contents are copied into the adapter's own list, so later changes to the caller's
        // list do not affect the adapter.
        items.clear()
        items.addAll(data)
        // With no diffing, each submit rebinds every visible row.
        notifyDataSetChanged()
    }
}
