/*
 * Binds one action row: a title, an optional subtitle, a loading icon, an end drawable that
 * depends on the style, a detail line and an optional badge footer, all coloured from the palette.
 * Because holders are recycled, each view is set or cleared in both branches. Later blocks
 * override earlier ones: the visible block replaces the detail text and the end drawable, and the
 * final colouring pass decides the detail colour.
 */
package app.ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belverel.sw.ion.R
import app.binding.SwitchCardBinding
import app.ext.applyTint
import app.ext.clearDrawables
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.setEndDrawable
import app.ext.tintCompoundDrawables
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.ui.items.MenuItem2

class ListItemViewHolder(
    private val binding: SwitchCardBinding,
    private val haptician: VibrationHelper
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(palette: Palette, model: MenuItem2.ActionItem) {
        with(binding) {
            titleText.text = model.title
            if (model.subtitle.isNullOrEmpty()) {
                subtitleText.fadeOutAndGone()
            } else {
                subtitleText.text = model.subtitle
                subtitleText.fadeInAndVisible()
            }

            // The layout and the switch are hidden on every bind and the switch listener is
            // cleared, so this binder never shows the toggle.
            relativeLayout.fadeOutAndGone()
            toggleSwitch.fadeOutAndGone()
            // Clear existing listener (if any)
            toggleSwitch.setOnCheckedChangeListener(null)

            // Rows that are not highlighted are dimmed to 0.4 alpha and lose both their click and
            // touch listeners.
            itemView.alpha = if (model.highlighted) 1.0f else 0.4f
            if (model.highlighted) {
                // call the item's action on click
                itemView.setOnClickListener {
                    // A null clickAction makes the click do nothing.
                    model.clickAction?.invoke()
                }
            }else {
                // disable click
                itemView.setOnClickListener(null)
            }
            if (model.highlighted)
            // attach touch listener to vibrate
                haptician.attachTouchListener(root)
            else
                haptician.detachTouchListener(root)
            // The icon shows only while the model is loading.
            iconImage.visibility = if (!model.loading){
                    View.GONE
                } else {
                    View.VISIBLE
            }
            // AiPowered gets a blue AI icon. ToggleSetting gets a toggle icon, blue when the style
            // equals OnState and grey otherwise. Any other style clears the title drawables.
            when(model.style){
                is MenuItem2.AiSetting.AiPowered -> {
                    titleText.setEndDrawable(R.drawable.ic_ai)
                    titleText.tintCompoundDrawables(palette.blue)
                }
                is MenuItem2.AiSetting.ToggleSetting ->{
                    titleText.setEndDrawable(R.drawable.ic_toggle)
                    titleText.tintCompoundDrawables(
                        if (model.style == MenuItem2.AiSetting.ToggleSetting.OnState) {
                            palette.blue
                        } else {
                            palette.grey
                        })
                }
                else -> {
                    titleText.clearDrawables()
                }
            }

            if (model.description.isNullOrEmpty()) {
                detailText.fadeOutAndGone()
            } else {
                detailText.text = model.description
                detailText.fadeInAndVisible()
                // This colour is overwritten by the colouring pass at the end.
                detailText.setTextColor(if (model.selected)
                        palette.amber else palette.foreground)
            }

            if (model.visible) {

                // Icon level 2 picks the ads string. Any other level, or a null icon, picks the
                // free string. Either one replaces the description text.
                detailText.text =
                    if (model.icon?.level == 2) detailText.context.getString(R.string.feature_ads)
                    else detailText.context.getString(R.string.feature_free)

                detailText.fadeInAndVisible()

                detailText.setTextColor(palette.foreground)
                // This replaces the style icon set above, so this block must stay after the style
                // branch.
                titleText.setEndDrawable(R.drawable.ic_swipe)
                titleText.tintCompoundDrawables(palette.grey)

            }

            // The badge needs both icon and count; either being null hides it, which keeps the
            // !! below non-null.
            if (model.badgeIcon == null || model.badgeCount == null) {
                footerText.fadeOutAndGone()
            } else {
                // The count is shown as plain digits, so 3 becomes "3".
                footerText.text = "${model.badgeCount}"

                footerText.setTextColor(palette.foreground)

                footerText.setEndDrawable(model.badgeIcon!!)
                footerText.tintCompoundDrawables(palette.foreground)

                footerText.fadeInAndVisible()
            }


            frameContainer.setBackgroundColor(palette.listItemBackgroundColor)
            titleText.setTextColor(palette.foreground)
            iconImage.drawable.applyTint(palette.foreground)
            subtitleText.apply {
                setTextColor(palette.foreground)
                alpha = 0.9f
            }
            detailText.apply {
                // This decides the final detail colour: amber only when the row is selected and
                // not visible. For example, a row that is both selected and visible gets the
                // foreground colour.
                setTextColor(if (model.selected && !model.visible) palette.amber else palette.foreground)
                alpha = 0.6f
            }
        }
    }

}
