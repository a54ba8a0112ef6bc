/*
 * Binds a pending-order card: the title is the orders_pending_access_open_app_store string
 * formatted with the model's orderProvider. setAllClickListeners sends clicks on the card root to
 * pendingOrderAction, and haptic touch handling is attached to that same root view.
 */
package app.orders.holders

import androidx.recyclerview.widget.RecyclerView
import com.belverel.sw.ion.R
import app.billing4.LicenseListModel
import app.binding.CardThreeTextBinding
import app.ext.setAllClickListeners
import app.extensions.getContext2
import app.haptics.VibrationHelper

class PendingOrderViewHolder(private val binding: CardThreeTextBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        model: LicenseListModel.PendingOrderModel,
        pendingOrderAction: () -> Unit,
        haptician: VibrationHelper
    ) {
        binding
            .titleText
            .apply {
                setText(getContext2().getString(R.string.orders_pending_access_open_app_store, model.orderProvider))
            }

        binding.root.setAllClickListeners {
            pendingOrderAction.invoke()
        }

        haptician.attachTouchListener(binding.root)
    }
}
