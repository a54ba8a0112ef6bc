/*
 * Binds a subscription menu row. When the subscription is unlocked it shows the subscription name,
 * or a cancelled message if it no longer renews, with a manage link. Otherwise it shows an ad-free
 * offer that starts the subscribe flow. Colors come from the palette, and haptic feedback is
 * attached on every bind.
 */
package app.ui.holder

import com.belverel.sw.ion.R

import androidx.recyclerview.widget.RecyclerView
import app.binding.ActionBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.ui.items.MenuItem2
import app.ext.applyTint
import app.extensions.context

class ActionViewHolder(
    private val binding: ActionBinding,
    private val haptician: VibrationHelper,
): RecyclerView.ViewHolder(binding.root) {

    fun bind(palette: Palette, model: MenuItem2.SubscriptionItem) {
        model.subscriptionData.run {
            // The click listener is replaced in both branches, so a recycled row never keeps the
            // other state's action.
            if (isUnlocked) {
                binding.primaryText.text =
                    if(isAutoRenewing) {
                        // An unlocked subscription that no longer renews shows the cancelled
                        // message instead of the name, but keeps the manage action.
                        model.subscriptionName
                    } else {
                        context.getString(R.string.cancelled_subscription)
                    }
                binding.secondaryText.text =
                    context.getString(R.string.manage_subscription)
                binding.root.setOnClickListener {
                    model.manageAction.invoke()
                }
            } else {
                binding.primaryText.text = context.getString(R.string.go_ad_free)
                binding.secondaryText.text =  context.getString(R.string.live_unlimited_captions)
                binding.root.setOnClickListener {
                    model.subscribeAction.invoke()
                }
                binding.root.setBackgroundColor(palette.listItemBackgroundColor)
            }
        }
        binding.iconImage.drawable.applyTint(palette.foreground)
        binding.primaryText.setTextColor(palette.foreground)
        binding.secondaryText.setTextColor(palette.blue)
        binding.detailText.setTextColor(palette.foreground)
        binding.root.setBackgroundColor(palette.listItemBackgroundColor)
        haptician.attachTouchListener(itemView)

    }

}
