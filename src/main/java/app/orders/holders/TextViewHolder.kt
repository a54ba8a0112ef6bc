/*
 * Binds a divider caption: a non-null title is shown in the palette's foreground colour and faded
 * in, while a null title fades the caption out instead.
 */
package app.orders.holders

import androidx.recyclerview.widget.RecyclerView
import app.billing4.LicenseListModel
import app.binding.FrameTextBinding
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.solar.model.Palette

class TextViewHolder(private val binding: FrameTextBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        palette: Palette,
        model: LicenseListModel.DividerModel
    ) {
        binding.captionText.apply {

            if (model.title != null) {
                setText(model.title)
                setTextColor(palette.foreground)
                fadeInAndVisible()
            } else fadeOutAndGone()
        }
    }
}
