/*
 * Binds a single-button row whose root view is the button itself. A checked item makes it run the
 * click action with a blue tint, while an unchecked one drops the listener and turns grey.
 */
package app.ui.holder

import android.content.res.ColorStateList
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.binding.SingleButtonBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.ui.items.MenuItem2

class ButtonViewHolder(
    private val binding: SingleButtonBinding,
    private val haptician: VibrationHelper,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(palette: Palette, item: MenuItem2.TextItem) {
        val button = itemView as Button
        button.text = item.text
        if (item.checked) {
            button.setOnClickListener {
                item.clickAction.invoke()
            }
            button.backgroundTintList = ColorStateList.valueOf(palette.blue)
        } else {
            // Clearing the listener stops a recycled button from firing an earlier item's action.
            button.setOnClickListener(null)
            button.backgroundTintList = ColorStateList.valueOf(palette.grey)
        }
        haptician.attachTouchListener(button)
    }
}
