/*
 * Shows a flat list of configuration items in a RecyclerView, picking a view holder from each
 * item's type code and binding it with a shared palette. Callers supply the palette and the items,
 * and each change redraws the whole list. The auth entry can be swapped in place.
 * onCreateViewHolder maps each type code to a binding and holder, and onBindViewHolder casts the
 * item to the model that holder expects.
 */
package config

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActionBinding
import app.binding.CardFilterBinding
import app.binding.CardProgressBinding
import app.binding.EditCardBinding
import app.binding.FrameCaptionBinding
import app.binding.ImageFilterCardBinding
import app.binding.RadioGroupFormBinding
import app.binding.SingleButtonBinding
import app.binding.SwitchCardBinding
import app.binding.ThumbnailCardBinding
import app.haptics.VibrationHelper
import app.ui.holder.ActionViewHolder
import app.ui.holder.AppearanceViewHolder
import app.ui.holder.AuthViewHolder
import app.ui.holder.ButtonViewHolder
import app.ui.holder.CardViewHolder
import app.ui.holder.InfoViewHolder
import app.ui.holder.ListItemViewHolder
import app.ui.holder.QuantityViewHolder
import app.ui.holder.TextInputViewHolder
import app.ui.holder.TextViewHolder
import app.ui.holder.ToggleViewHolder
import app.ui.items.MenuItem2 as ConfigurationAdapterModel
import app.billing3.Feature
import app.solar.model.Palette
import util.exhaustive

/**
 * Adapter for general configuration items
 */
class ConfigurationAdapter(
    private val context: Context,
    private val haptician: VibrationHelper,
    private val requestSubscriptionAction: (Feature) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter-owned backing list: callers' lists are copied into it, so later edits to those lists
     * do not show here.
     */
    private val items = mutableListOf<ConfigurationAdapterModel>()
    /**
     * Every bind reads this, so binding before setPalette throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var palette: Palette

    /**
     * Redraws all rows so that existing holders pick up the new colours.
     */
    fun setPalette(palette: Palette) {
        this.palette = palette

        notifyDataSetChanged()
    }

    /**
     * Replaces the whole list rather than merging, and an empty input leaves zero rows.
     */
    fun setItems(items: List<ConfigurationAdapterModel>) {
        this.items.clear()
        this.items += items

        notifyDataSetChanged()
    }

    /**
     * Only the first AuthItem is replaced. If there is none, indexOfFirst gives -1, takeIf turns
     * that into null, and nothing changes or redraws.
     */
    fun replaceAuthenticationModel(newSummaryModel: ConfigurationAdapterModel.AuthItem) {
        items.indexOfFirst { it is ConfigurationAdapterModel.AuthItem }
                .takeIf { it >= 0 }
                ?.let { index ->
                    items.removeAt(index)
                    // Inserting at the removed index keeps the entry in place, so an auth item at
                    // position 3 stays at 3.
                    items.add(index, newSummaryModel)

                    notifyDataSetChanged()
                }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Each type code must be one that onCreateViewHolder handles, or holder creation throws
     * IllegalArgumentException.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Each cast assumes that the item's type code produced this holder. An item whose model
        // does not match its code fails with ClassCastException. Holder classes not listed here
        // are left unbound.
        when (holder) {
            is ListItemViewHolder -> holder.bind(palette, item as ConfigurationAdapterModel.ActionItem)
            is TextInputViewHolder -> holder.bind(palette, item as ConfigurationAdapterModel.EditTextItem)
            is ToggleViewHolder -> holder.bind(palette, item as ConfigurationAdapterModel.CheckboxItem, requestSubscriptionAction)
            is TextViewHolder -> holder.bind(palette, item as ConfigurationAdapterModel.HeaderItem)
            is ActionViewHolder -> holder.bind(palette, item as ConfigurationAdapterModel.SubscriptionItem)
            is QuantityViewHolder -> holder.bind(item as ConfigurationAdapterModel.DurationItem, palette)
            is InfoViewHolder -> holder.bind(item as ConfigurationAdapterModel.ButtonItem, palette)
            is AuthViewHolder -> holder.bind(palette, item as ConfigurationAdapterModel.AuthItem)
            is AppearanceViewHolder -> holder.bind(palette, item as ConfigurationAdapterModel.ThemeItem)
            is ButtonViewHolder -> holder.bind(palette, item as ConfigurationAdapterModel.TextItem)
            is CardViewHolder -> holder.bind(item as ConfigurationAdapterModel.SubtitleItem, palette)
        }
    }

    /**
     * Types 0 and 1 inflate the same switch card layout but get different holders. Each branch
     * matches a distinct constant, so the order of the branches has no effect.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        // view types as reported by ConfigurationAdapterModel.type
        return when (viewType) {
            0 -> {
                ListItemViewHolder(SwitchCardBinding.inflate(inflater, parent, false), haptician)
            }
            6 -> {
                TextInputViewHolder(EditCardBinding.inflate(inflater, parent, false), haptician)
            }
            1 -> {
                ToggleViewHolder(SwitchCardBinding.inflate(inflater, parent, false), haptician)
            }
            2 -> {
                TextViewHolder(FrameCaptionBinding.inflate(inflater, parent, false))
            }
            3 -> {
                ActionViewHolder(ActionBinding.inflate(inflater, parent, false), haptician)
            }
            4 -> {
                QuantityViewHolder(CardFilterBinding.inflate(inflater, parent, false), haptician)
            }
            5 -> {
                InfoViewHolder(ThumbnailCardBinding.inflate(inflater, parent, false), haptician)
            }
            7 -> {
                AuthViewHolder(CardProgressBinding.inflate(inflater, parent, false), haptician)
            }
            8 -> {
                AppearanceViewHolder(RadioGroupFormBinding.inflateWithParent(inflater, parent, false), haptician)
            }
            9 -> {
                ButtonViewHolder(SingleButtonBinding.inflate(inflater, parent, false), haptician)
            }
            10 -> {
                CardViewHolder(ImageFilterCardBinding.inflate(inflater, parent, false), haptician)
            }

            else -> throw IllegalArgumentException("Unknown adapter type $viewType")
        }.exhaustive
    }
}
