/*
 * Feeds a RecyclerView with a mixed list of license rows: dividers, user licenses, theme and
 * remove-ads add-ons, a buy button and pending orders. Each LicenseListModel carries a type that
 * getItemViewType hands to onCreateViewHolder, which inflates the matching binding and holder.
 * onBindViewHolder then picks its branch by holder class and casts the item back to its model.
 * setItems and setPalette both replace state and redraw every row, and setPalette must run before
 * any divider or buy-button row is bound, because those rows read the lateinit palette.
 */
package app.billing4

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.BarcodeThemeItemBinding
import app.binding.ButtonFrameBinding
import app.binding.CardThreeTextBinding
import app.binding.FrameHolderBinding
import app.binding.FrameTextBinding
import app.binding.IncludeFrameBinding
import app.haptics.VibrationHelper
import app.orders.holders.BarcodeSummaryViewHolder
import app.orders.holders.BarcodeThemeViewHolder
import app.orders.holders.BarcodeViewHolder
import app.orders.holders.BuyButtonViewHolder
import app.orders.holders.PendingOrderViewHolder
import app.orders.holders.TextViewHolder
import app.solar.model.Palette

class LicenseListAdapter(
    private val context: Context,
    private val haptician: VibrationHelper,
    private val barcodeClickAction: (String?) -> Unit,
    private val buyButtonClickAction: () -> Unit,
    private val pendingOrderClickAction: () -> Unit,
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read only by the divider and buy-button bindings; reading it before setPalette throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var palette: Palette

    /**
     * The adapter's own list of rows: setItems copies into it, so later changes to the list passed
     * in do not reach the adapter.
     */
    private val items: MutableList<LicenseListModel> = mutableListOf()

    fun setPalette(palette: Palette) {
        this.palette = palette
        // A full refresh, since every visible divider and buy button must redraw with the new
        // colours.
        notifyDataSetChanged()
    }

    fun setItems(items: List<LicenseListModel>) {
        this.items.apply {
            // Clearing and then adding replaces the whole list; an empty list leaves no rows.
            clear()
            addAll(items)
        }
        // Any position may have moved, so the adapter redraws everything instead of notifying
        // single items.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The type stored in the model decides the holder; for example a DividerModel has
        // TEXT_TYPE 0, which inflates FrameTextBinding into a TextViewHolder.
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Each branch must pair with the model subclass of the same type, because onBindViewHolder
        // casts by holder class and a mismatch fails there with ClassCastException; any type other
        // than the six constants throws here.
        return when (viewType) {
            LicenseListModel.TEXT_TYPE -> {
                val binding = FrameTextBinding.inflate(inflater, parent, false)
                TextViewHolder(binding)
            }
            LicenseListModel.LICENSE_TYPE -> {
                val binding = IncludeFrameBinding.inflate(inflater, parent, false)
                BarcodeSummaryViewHolder(binding)
            }
            LicenseListModel.THEME_TYPE -> {
                val binding = BarcodeThemeItemBinding.inflate(inflater, parent, false)
                BarcodeThemeViewHolder(binding)
            }
            LicenseListModel.REMOVE_ADS_TYPE -> {
                val binding = FrameHolderBinding.inflate(inflater, parent, false)
                BarcodeViewHolder(binding)
            }
            LicenseListModel.BUY_BUTTON_TYPE -> {
                val binding = ButtonFrameBinding.inflate(inflater, parent, false)
                BuyButtonViewHolder(binding)
            }
            LicenseListModel.PENDING_ORDER_TYPE -> {
                val binding = CardThreeTextBinding.inflate(inflater, parent, false)
                PendingOrderViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Unknown adapter type")
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The three license kinds share barcodeClickAction, while the buy button and pending order
        // rows get their own callbacks; every branch except the divider also receives the haptics
        // helper.
        when (viewHolder) {
            is TextViewHolder -> viewHolder.bind(palette, items[position] as LicenseListModel.DividerModel)
            is BarcodeSummaryViewHolder -> viewHolder.bind(items[position] as LicenseListModel.UserLicenseModel, barcodeClickAction, haptician)
            is BarcodeThemeViewHolder -> viewHolder.bind(items[position] as LicenseListModel.ThemeAddOnModel, barcodeClickAction, haptician)
            is BarcodeViewHolder -> viewHolder.bind(items[position] as LicenseListModel.RemoveAdsAddOnModel, barcodeClickAction, haptician)
            is BuyButtonViewHolder -> viewHolder.bind(palette, items[position] as LicenseListModel.BuyButtonModel, buyButtonClickAction, haptician)
            is PendingOrderViewHolder -> viewHolder.bind(items[position] as LicenseListModel.PendingOrderModel, pendingOrderClickAction, haptician)
        }
    }
}
