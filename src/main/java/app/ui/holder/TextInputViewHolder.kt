/*
 * Binds an editable card to a MenuItem2.EditTextItem and writes user edits back into that item.
 * The one text watcher is added in init and lives as long as the holder. It reads whichever model
 * is current, so bind must detach the model before it changes the text.
 */
package app.ui.holder

import android.text.InputFilter
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import app.binding.EditCardBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.ui.items.MenuItem2

class TextInputViewHolder(
    private val binding: EditCardBinding,
    private val haptician: VibrationHelper,
) : RecyclerView.ViewHolder(binding.root) {

    private var model: MenuItem2.EditTextItem? = null

    init {
        haptician.attachTouchListener(binding.inputField)
        binding.inputField.doAfterTextChanged { editable ->
            val item = model ?: return@doAfterTextChanged
            val text = editable?.toString().orEmpty()
            // Equal text is skipped, so putting back the model's own text never fires
            // textChangedAction.
            if (text != item.text) {
                item.text = text
                item.textChangedAction(text)
            }
        }
    }

    fun bind(palette: Palette, model: MenuItem2.EditTextItem) {
        // Cleared first, so the setText below neither writes into nor reports to the old or the
        // new model.
        this.model = null
        binding.root.setCardBackgroundColor(palette.listItemBackgroundColor)
        binding.titleText.text = model.title
        binding.titleText.setTextColor(palette.foreground)
        binding.hintText.text = model.hint
        binding.hintText.setTextColor(palette.foreground)
        binding.inputField.filters = arrayOf(InputFilter.LengthFilter(model.maxLength))
        binding.inputField.isSingleLine = model.singleLine
        binding.inputField.setTextColor(palette.foreground)
        binding.inputField.setText(model.text)
        this.model = model
    }
}
