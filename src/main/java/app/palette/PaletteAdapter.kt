/*
 * Shows a list of premium items as single-text rows coloured by a palette. Callers must assign
 * palette before rows are bound. They then call submitItems, which replaces the whole list and
 * redraws every row.
 */
package app.palette

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SingleTextBinding
import app.premium.PremiumItem
import app.solar.model.Palette

class PaletteAdapter(private val context: Context) : RecyclerView.Adapter<PaletteViewHolder>() {
    /**
     * Binding a row before this is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var palette: Palette
    private val items = mutableListOf<PremiumItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaletteViewHolder {
        val inflater = LayoutInflater.from(context)
        val binding = SingleTextBinding.inflate(inflater, parent, false)
        return PaletteViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PaletteViewHolder, position: Int) {
        holder.bind(palette, items[position])
    }

    override fun getItemViewType(position: Int): Int {
        // There is only one row layout, so every position reports the same type.
        return 1
    }

    /**
     * The adapter copies the elements into its own list, so later changes to the caller's list do
     * not reach it. The full refresh rebinds all rows.
     */
    fun submitItems(items: List<PremiumItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
