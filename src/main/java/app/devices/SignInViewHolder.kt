/*
 * Binds the row that prompts the user to sign in: a tap calls the supplied action and touch
 * feedback is attached. Everything drawn comes from the palette, with a dark or light sign-in icon
 * picked from its theme setting and the texts and image tinted with its foreground color.
 */
package app.devices

import androidx.recyclerview.widget.RecyclerView
import com.belverel.sw.ion.R
import app.binding.CardInfoBinding
import app.connection.DeviceListItem
import app.ext.applyTint
import app.haptics.VibrationHelper
import app.solar.model.Palette

/**
 * ViewHolder for rendering a clickable row that prompts the user to sign in.
 */

public class SignInViewHolder(private val binding: CardInfoBinding) : RecyclerView.ViewHolder(binding.root) {
    public fun bind(
        model: DeviceListItem.SpacerItem,
        signInClickAction: () -> Unit,
        haptician: VibrationHelper,
        palette: Palette
    ) {
        with(binding) {
            root.setOnClickListener { signInClickAction() }
            haptician.attachTouchListener(root)
            container.setBackgroundColor(palette.listItemBackgroundColor)
            // The icon is chosen on each bind, so a theme change shows once the row is bound
            // again.
            icon.setImageResource(
                if (palette.themeSetting.isDark) {
                    R.drawable.ic_signin_dark
                } else {
                    R.drawable.ic_signin_light
                }
            )
            subtitle.setTextColor(palette.foreground)
            title.setTextColor(palette.foreground)
            image.drawable.applyTint(palette.foreground)
        }
    }
}
