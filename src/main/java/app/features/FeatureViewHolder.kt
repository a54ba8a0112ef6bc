/*
 * Binds one feature row: description, checkbox toggle, optional section header and palette
 * colours. Selectable features have row taps, toggle changes and haptics that all request the
 * inverse of the feature's current selection through selectAction. Non-selectable features get a
 * disabled toggle whose listener pins it back to the stored state. Because holders are recycled,
 * every bind resets the listeners and visibility that an earlier bind may have set.
 */
package app.features

import com.belverel.sw.ion.R

import android.content.res.ColorStateList
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.FeatureItemBinding
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setStartDrawable
import app.haptics.VibrationHelper
import app.premium.PremiumFeatureModel
import app.solar.model.Palette

class FeatureViewHolder(
     private val binding: FeatureItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(palette: Palette, haptician: VibrationHelper, feature: PremiumFeatureModel, selectAction: (String, Boolean)-> Unit) {
        binding.description.text = feature.description

        if (feature.isSelectable) {
            // Requests the opposite of the bound state, e.g. isSelected=false sends (id, true);
            // the row stays unchanged until the owner submits new items.
            binding.root.setOnClickListener { selectAction(feature.id, !feature.isSelected) }
            haptician.attachTouchListener(binding.root)

            // The old listener is removed first, so the isChecked assignment below does not fire a
            // callback left over from a previously bound feature.
            binding.toggle.setOnCheckedChangeListener(null)

            binding.toggle.isEnabled = true
            binding.toggle.isChecked = feature.isSelected
            // The new checked value is ignored; the request is worked out from the bound feature,
            // so it matches a row tap.
            binding.toggle.setOnCheckedChangeListener { _, _ ->
                selectAction(feature.id, !feature.isSelected)
                haptician.vibrateLight()
            }
            binding.toggle.fadeInAndVisible()

            binding.description.setStartDrawable(
                if (feature.isSelected)
                    R.drawable.ic_checkbox_checked_small
                else
                    R.drawable.ic_checkbox_unchecked_small
            )
        }
        else {
            // If the checked state ever changes, this listener sets it straight back to the stored
            // selection, so the control cannot drift from the data.
            binding.toggle.setOnCheckedChangeListener { _, _ ->
                binding.toggle.isChecked = feature.isSelected
            }

            // Removes the haptics and click handling a recycled view may still carry from a
            // selectable feature.
            haptician.detachTouchListener(binding.root)
            binding.root.setOnClickListener(null)

            binding.toggle.isChecked = feature.isSelected
            binding.toggle.isEnabled = false
        }

        binding.description.setTextColor(palette.foreground)
        CompoundButtonCompat.setButtonTintList(binding.toggle, ColorStateList.valueOf(palette.blue))
        binding.root.setBackgroundColor(palette.backgroundPrimary)

        // Both branches set visibility, so a recycled row never keeps a header that belongs to
        // another feature.
        if (feature.sectionHeader != null) {
            binding.sectionLabel.text = feature.sectionHeader
            binding.sectionLabel.setTextColor(palette.blue)
            binding.sectionLabel.fadeInAndVisible()
        }
        else {
            binding.sectionLabel.fadeOutAndGone()
        }
    }
}
