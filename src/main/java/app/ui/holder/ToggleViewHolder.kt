/*
 * Binds a settings row with a switch, title, subtitle and detail line, driven by many flags on the
 * checkbox item. A loading item only hides the row. Otherwise later steps overwrite earlier ones,
 * so the end drawable, detail text and switch enabled state come from the last step that touches
 * them. Rows that are neither badged nor highlighted are dimmed and made inert, highlighted rows
 * send taps to the subscription request callback, and the switch is styled last from the palette.
 */
package app.ui.holder

import com.belverel.sw.ion.R

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.SwitchCardBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.solar.model.SwitchStyler
import app.ui.items.MenuItem2
import app.billing3.Feature
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setEndDrawable
import app.ext.tintCompoundDrawables
import app.ext.clearDrawables

class ToggleViewHolder (
    private val binding: SwitchCardBinding,
    private val haptician: VibrationHelper,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        palette: Palette,
        model: MenuItem2.CheckboxItem,
        requestSubscriptionAction: (Feature)-> Unit
    ) {

        // Returns before anything else is rebound, so the hidden row keeps the texts and listeners
        // of its previous bind until a non-loading item arrives.
        if (model.loading) {
            binding.frameContainer.fadeOutAndGone()
            return
        }

        binding.frameContainer.fadeInAndVisible()
        binding.titleText.text = model.title

        // enabled takes precedence over visible. These end drawables and colors can still be
        // replaced by the later subtitle, inert-row, style and highlight steps.
        if (model.enabled) {
            binding.subtitleText.setTextColor(palette.amber)
            binding.detailText.setTextColor(palette.amber)
            binding.titleText.setEndDrawable(R.drawable.ic_arrow_up_circle)
            binding.titleText.tintCompoundDrawables(palette.amber)
        } else if (model.visible) {
            binding.subtitleText.setTextColor(palette.amber)
            binding.detailText.setTextColor(palette.amber)
            binding.titleText.setEndDrawable(R.drawable.ic_lightning_filled)
            binding.titleText.tintCompoundDrawables(palette.foreground)

        } else {
            binding.subtitleText.setTextColor(palette.foreground)
            binding.detailText.setTextColor(palette.foreground)
            binding.titleText.setEndDrawable(0)
        }

        // An empty subtitle removes the end drawable, though the style block below sets or clears
        // it again.
        if (model.subtitle.isNullOrEmpty()) {
            binding.titleText.setEndDrawable(0)
            binding.subtitleText.fadeOutAndGone()

        } else {
            binding.subtitleText.text = model.subtitle
            binding.subtitleText.fadeInAndVisible()
        }

        if (!model.description.isNullOrEmpty()) {
            binding.detailText.text = model.description
            binding.detailText.fadeInAndVisible()
            binding.detailText.setTextColor(if(model.checked) {
                palette.amber
            } else {
                palette.foreground
            })
        } else {
            binding.detailText.fadeOutAndGone()
        }

        binding.relativeLayout.visibility = View.VISIBLE
        binding.toggleSwitch.visibility = View.VISIBLE
        // The listener is removed before isChecked is set, so pushing the model state into a
        // recycled switch cannot call the previous item's checkboxAction.
        binding.toggleSwitch.setOnCheckedChangeListener(null)
        binding.toggleSwitch.isChecked = model.dismissable
        binding.toggleSwitch.isEnabled = model.badged
        itemView.alpha = if(model.badged || model.highlighted) {
            1.0f
        } else {
            0.5f
        }

        // A row that is neither badged nor highlighted is dimmed to 0.5, its row taps run no
        // action, and touch haptics are detached.
        if (!model.badged && !model.highlighted) {
            binding.toggleSwitch.setOnCheckedChangeListener(null)
            itemView.setOnClickListener(null)
            binding.titleText.setEndDrawable(R.drawable.ic_lightning_filled)
            binding.titleText.tintCompoundDrawables(palette.foreground)
            haptician.detachTouchListener(binding.root)
        } else {
            haptician.attachTouchListener(binding.root)
            binding.toggleSwitch.setOnCheckedChangeListener { _, isDismissAfterReboot ->
                model.checkboxAction.invoke(isDismissAfterReboot)
                haptician.vibrateLight()
            }
            itemView.setOnClickListener {
                // With no clickAction, tapping the row clicks the switch, which flips it and
                // reaches checkboxAction through the listener above.
                model.clickAction?.invoke() ?: binding.toggleSwitch.performClick()
            }
        }

        // Runs after the earlier end-drawable choices, so its result replaces them; only the
        // highlighted branch can change the drawable again.
        when (model.style) {
            is MenuItem2.AiSetting.AiPowered -> {
                binding.titleText.setEndDrawable(R.drawable.ic_sparkling)
                binding.titleText.tintCompoundDrawables(palette.blue)
            }
            is MenuItem2.AiSetting.ToggleSetting -> {
                binding.titleText.setEndDrawable(R.drawable.ic_rosette)
                binding.titleText.tintCompoundDrawables(
                    if(model.style == MenuItem2.AiSetting.ToggleSetting.OnState) {
                        palette.blue
                    } else {
                        palette.grey
                    }
                )
            }
            else -> {
                binding.titleText.clearDrawables()
            }
        }

        if (model.highlighted) {
            // A missing icon counts as level 1. Level 2 shows the screen-filter text, and any
            // other level shows the captions text.
            val level = model.icon?.level ?: 1
            binding.detailText.text = if(level==2) {
                binding.detailText.context.getString(R.string.unlimited_screen_filters)
            } else {
                binding.detailText.context.getString(R.string.unlimited_captions)
            }
            binding.detailText.fadeInAndVisible()
            binding.titleText.setEndDrawable(R.drawable.ic_ribbon)
            binding.titleText.tintCompoundDrawables(palette.grey)
            binding.detailText.setTextColor(palette.foreground)
            // Both branches set isEnabled, so the toggle ends enabled only for badged rows that
            // are not highlighted.
            binding.toggleSwitch.isEnabled = false
            // Replaces the row click set above; with a null icon the tap does nothing.
            itemView.setOnClickListener {
                model.icon?.let {
                    requestSubscriptionAction.invoke(it)
                }
            }
        } else {
            binding.toggleSwitch.isEnabled = model.badged
        }
        binding.footerText.fadeOutAndGone()
        binding.subtitleText.alpha = 0.9f
        binding.detailText.alpha = 0.7f
        binding.frameContainer.setBackgroundColor(palette.listItemBackgroundColor)
        binding.titleText.setTextColor(palette.foreground)
        // Set after all earlier choices, so instruction text ends in the foreground color, or amber
        // for a checked row that is not highlighted, with alpha 0.6.
        binding.detailText.setTextColor(if (model.checked && !model.highlighted) palette.amber else palette.foreground)
        binding.detailText.alpha = 0.6f

        // Switch colors are applied only for badged rows that are not highlighted.
        SwitchStyler.style(
            switch = binding.toggleSwitch,
            palette = palette.switchPalette,
            applyColor = model.badged && !model.highlighted,
        )
    }
}
