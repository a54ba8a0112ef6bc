/*
 * Binds one radio option card: palette colours, the model's label and checked state, an optional
 * colour swatch, and haptic touch feedback. The card and the radio both report the same model
 * index to onOptionSelected, so tapping either one selects the option.
 */
package app.picker.holders

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardRadioBinding
import app.haptics.VibrationHelper
import app.picker.OptionModel
import app.solar.model.Palette

class RadioOptionViewHolder(
    private val binding: CardRadioBinding,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        model: OptionModel.RadioOptionModel,
        onOptionSelected: (Int) -> Unit,
        haptics: VibrationHelper,
        palette: Palette,
    ) {
        binding.cardView.setCardBackgroundColor(palette.listItemBackgroundColor)
        binding.dividerView.setBackgroundColor(palette.divider)
        binding.optionRadio.text = model.label
        binding.optionRadio.isChecked = model.selected
        binding.optionRadio.setTextColor(palette.foreground)
        // The swatch is hidden when colorValue is null; otherwise it is shown and tinted with that
        // colour.
        binding.iconImage.isVisible = model.colorValue != null
        model.colorValue?.let { binding.iconImage.setColorFilter(it) }
        haptics.attachTouchListener(binding.root, binding.optionRadio)
        // Listeners are set again on every bind, so the lambdas capture the index of the model
        // just bound rather than a recycled one.
        binding.root.setOnClickListener { onOptionSelected(model.index) }
        binding.optionRadio.setOnClickListener { onOptionSelected(model.index) }
    }
}
