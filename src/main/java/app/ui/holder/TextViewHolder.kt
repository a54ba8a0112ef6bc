/*
 * Binds a section header that fades in blue text when the item has some, and fades the caption out
 * when it is null, leaving the old text in place.
 */
package app.ui.holder

import androidx.recyclerview.widget.RecyclerView
import app.binding.FrameCaptionBinding
import app.solar.model.Palette
import app.ui.items.MenuItem2
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone

class TextViewHolder (
    private val binding: FrameCaptionBinding
): RecyclerView.ViewHolder(binding.root) {

    fun bind(palette: Palette, model: MenuItem2.HeaderItem) {
        binding.captionText.run {
            if (model.text != null) {
                text = model.text
                setTextColor(palette.blue)
                fadeInAndVisible()
            } else {
                fadeOutAndGone()
            }
        }
    }
}
