/*
 * Binds the buy button row: the label comes from the model, and the tint and text colour come from
 * the palette's blue and white. A click calls buyButtonClickAction with no arguments, and haptic
 * touch handling is attached to the same button.
 */
package app.orders.holders

import android.content.res.ColorStateList
import androidx.recyclerview.widget.RecyclerView
import app.billing4.LicenseListModel
import app.binding.ButtonFrameBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette

class BuyButtonViewHolder(private val binding: ButtonFrameBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        palette: Palette,
        model: LicenseListModel.BuyButtonModel,
        buyButtonClickAction: () -> Unit,
        haptician: VibrationHelper
    ) {
        binding.button.apply {
            setText(model.label)
            backgroundTintList = ColorStateList.valueOf(palette.blue)
            setTextColor(palette.white)

            setOnClickListener { buyButtonClickAction.invoke() }
            haptician.attachTouchListener(this)
        }
    }
}
