/*
 * Binds picker row models to radio-row views and hands each row the selection callback, haptics
 * helper and palette fixed at construction.
 */
package app.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardRadioBinding
import app.haptics.VibrationHelper
import app.picker.holders.RadioOptionViewHolder
import app.solar.model.Palette

class OptionsAdapter(
    private val context: Context,
    private val haptics: VibrationHelper,
    private val onOptionSelected: (Int) -> Unit,
    private var palette: Palette,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<OptionModel>()

    /**
     * Replaces the whole list and redraws every row, so callers pass the complete set each time.
     */
    fun setItems(newItems: List<OptionModel>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // The model's viewType picks the holder kind in onCreateViewHolder.
        return items[position].viewType
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other kind are left unbound.
        when (viewHolder) {
            is RadioOptionViewHolder -> {
                viewHolder.bind(
                    items[position] as OptionModel.RadioOptionModel,
                    onOptionSelected,
                    haptics,
                    palette
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val viewHolder = when (viewType) {
            // Any value other than 0 throws.
            0 -> {
                RadioOptionViewHolder(
                    CardRadioBinding.inflate(
                        layoutInflater,
                        parent,
                        false
                    )
                )
            }
            else -> throw IllegalArgumentException("Unknown model type")
        }

        return viewHolder
    }
}
