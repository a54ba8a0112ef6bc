/*
 * Binds one subscription offer to a recycled panel view. It sets the title, price and background
 * colours. It then styles the row one way for special offers and another way for ordinary ones,
 * and shows or hides a discount label. It makes the row tappable only when the offer is not the
 * user's active subscription. Recycled rows can carry state from a previous offer, so both sides
 * of each branch set the same properties.
 */
package subscription

import android.content.res.ColorStateList
import androidx.recyclerview.widget.RecyclerView
import app.billing3.ProductOfferModel
import app.binding.IncludePanelBinding
import app.extensions.getContext2
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setEndDrawable
import app.ext.tintCompoundDrawables
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.format.PercentFormatter
import com.belverel.sw.ion.R

class PlanViewHolder(private val binding: IncludePanelBinding): RecyclerView.ViewHolder(binding.root) {
    internal fun bind(
        palette: Palette,
        haptician: VibrationHelper,
        subscriptionType: ProductOfferModel,
        selectAction: (product: ProductOfferModel) -> Unit
    ) {
        binding.title.text = subscriptionType.offerName
        binding.price.text = subscriptionType.formattedPrice
        binding.card.setCardBackgroundColor(palette.listItemBackgroundColor)

        binding.container.setBackgroundColor(palette.listItemBackgroundColor)

        // Special offers get the highlighted container background, a crown icon after the price
        // tinted blue, and the limited-offer label. The else branch clears the container
        // background and the price icon with resource 0, and fades the label out, so a recycled
        // row loses the highlight.
        if (subscriptionType.specialOffer != null) {
            binding.discount.setBackgroundResource(R.drawable.round_background)
            binding.discount.backgroundTintList = ColorStateList.valueOf(palette.blue)

            binding.container.setBackgroundResource(R.drawable.round_background_highlight)
            binding.price.setEndDrawable(R.drawable.ic_crown)
            binding.price.tintCompoundDrawables(palette.blue)
            binding.limitedOfferLabel.fadeInAndVisible()
        } else {
            binding.discount.setBackgroundResource(R.drawable.round_background)
            binding.container.setBackgroundResource(0)
            binding.price.setEndDrawable(0)
            binding.limitedOfferLabel.fadeOutAndGone()
        }
        // The discount text is filled from the save-percentage string with the formatted percent,
        // and the label is only visible when discountPercent is set.
        if (subscriptionType.discountPercent != null) {
            binding.discount.text = getContext2().getString(R.string.save_percentage_label, PercentFormatter.formatPercent(subscriptionType.discountPercent!!))
            binding.discount.fadeInAndVisible()
        }
        else binding.discount.fadeOutAndGone()
        // For an offer that is not active, a tap calls selectAction with this offer and haptic
        // feedback is attached. For the active subscription, the click listener and haptics are
        // removed and the title is drawn in blue, so that row cannot be selected again.
        if (!subscriptionType.isActiveSubscription) {
            binding.root.setOnClickListener { selectAction(subscriptionType) }
            binding.title.setTextColor(palette.foreground)
            binding.price.setTextColor(palette.blue)
            haptician.attachTouchListener(binding.root)
        } else {
            binding.root.setOnClickListener(null)
            binding.title.setTextColor(palette.blue)
            binding.price.setTextColor(palette.blue)
            haptician.detachTouchListener(binding.root)
        }
    }
}
