/*
 * Shows product offers in a RecyclerView, one panel per offer, and hands the shared palette,
 * haptics helper and selection callback to PlanViewHolder on each bind. setItems replaces the
 * whole list and rebinds every row. palette is lateinit, so it must be assigned before the first
 * bind or binding throws.
 */
package subscription

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.billing3.ProductOfferModel
import app.binding.IncludePanelBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette

class PlanAdapter(
    private val context: Context,
    private val haptician: VibrationHelper,
    private val selectAction: (product: ProductOfferModel) -> Unit
) : RecyclerView.Adapter<PlanViewHolder>() {
    private val items =  arrayListOf<ProductOfferModel>()
    lateinit var palette: Palette

    /**
     * Every row reports the same view type, so any holder can be recycled for any position.
     */
    override fun getItemViewType(position: Int) = 1

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        holder.bind(palette, haptician, items[position], selectAction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val inflater = LayoutInflater.from(context)
        val binding = IncludePanelBinding.inflate(inflater, parent, false)
        return PlanViewHolder(binding)
    }

    /**
     * Copies the elements into the adapter's own list, then calls notifyDataSetChanged, because
     * there is no per-item diffing.
     */
    fun setItems(items: List<ProductOfferModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size
}
