/*
 * Binds a sign-in status card. A signed-in user sees their username, a how-it-works link and an
 * optional count line, while a signed-out user sees an access message with the sign-in status and
 * proxy info. The progress bar is hidden, the image is picked by the palette's dark setting, and
 * the whole card runs the item's click action.
 */
package app.ui.holder

import com.belverel.sw.ion.R

import androidx.recyclerview.widget.RecyclerView
import app.binding.CardProgressBinding
import app.haptics.VibrationHelper
import app.solar.model.Palette
import app.ui.items.MenuItem2
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.extensions.context

/**
 * ViewHolder for authentication and sign-in related UI elements.
 * Handles login state display and sign-in prompts.
 */
class AuthViewHolder(
    private val binding: CardProgressBinding,
    private val haptician: VibrationHelper
): RecyclerView.ViewHolder(binding.root) {

    fun bind(palette: Palette, model: MenuItem2.AuthItem) {
        val firebaseUser = model.authState
        if (firebaseUser.isSignedIn) {
            binding.statusText.text = firebaseUser.username!!
            binding.subtitleText.run {
                // A null iconRes hides the count line and zero shows the not-blocked message. Any
                // other value fills the plural, where labelRes picks the plural form and iconRes
                // and labelRes are the format arguments, so labelRes must be non-null here.
                if (model.iconRes != null) {
                    text = if (model.iconRes == 0) {
                        context.getString(R.string.sender_not_blocked)
                    } else {
                        context.resources.getQuantityString(
                            R.plurals.sender_blocked_multiple,
                            model.labelRes!!,
                            model.iconRes!!,
                            model.labelRes!!
                        )
                    }
                    fadeInAndVisible()
                } else {
                    fadeOutAndGone()
                }
            }
            binding.titleText.text = context.getString(R.string.how_it_works)
        } else {
            binding.statusText.text = context.getString(R.string.access_denied)
            binding.subtitleText.text = context.getString(R.string.signed_in_status)
            binding.subtitleText.fadeInAndVisible()
            binding.titleText.text = context.getString(R.string.proxy_info)
        }

        binding.root.setOnClickListener { model.clickAction.invoke() }
        binding.progressBar.fadeOutAndGone()
        binding.titleText.fadeInAndVisible()
        binding.frameLayout.setBackgroundColor(palette.listItemBackgroundColor)
        binding.imageView.setImageResource(if (palette.themeSetting.isDark){
            R.drawable.ic_cloud_drizzle
        } else {
            R.drawable.ic_cloud_snow
        })
        binding.statusText.setTextColor(palette.foreground)
        binding.titleText.setTextColor(palette.blue)
        // Amber only when the user is signed in, both values are present and iconRes is at least
        // labelRes. For example, iconRes 3 with labelRes 3 gives amber, while iconRes 2 with
        // labelRes 3 gives foreground.
        binding.subtitleText.setTextColor(when {
            !firebaseUser.isSignedIn -> palette.foreground
            model.labelRes == null || model.iconRes == null -> palette.foreground
            model.iconRes!! >= model.labelRes!! -> palette.amber
            else -> palette.foreground
        })
        haptician.attachTouchListener(binding.root)
    }
}
