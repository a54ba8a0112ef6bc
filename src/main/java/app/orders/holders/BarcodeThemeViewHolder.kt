/*
 * Binds one theme add-on row: the title and dates fill three text views. The theme option picks a
 * localized header name, an icon and a text colour. A non-empty title is rendered to a bitmap in
 * photoImage, and tapping it passes the title to barcodeClickAction. An empty or null title fades
 * the name, image and value views out instead. photoImage.tag carries the shown bitmap across
 * rebinds so the holder can recycle it when the row is reused.
 */
package app.orders.holders

import android.graphics.Bitmap
import app.qrcode.QrCodeGenerator
import androidx.recyclerview.widget.RecyclerView
import com.belverel.sw.ion.R
import app.billing4.LicenseListModel
import app.binding.BarcodeThemeItemBinding
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.getColorRes
import app.extensions.getContext2
import app.haptics.VibrationHelper

class BarcodeThemeViewHolder(private val binding: BarcodeThemeItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        model: LicenseListModel.ThemeAddOnModel,
        barcodeClickAction: (orderBaseContent: String) -> Unit,
        haptician: VibrationHelper
    ) {
        binding.contentInclude.apply {

            // Order model
            timeText.setText(model.title)
            labelText.setText(model.validFromLabel)
            captionText.setText(model.expiryLabel)

            // header
            when(model.theme) {

                // Each listed option takes its name and icon from its own resources, but all four
                // apply the same clr_theme_bg colour to the three text views.
                LicenseListModel.ThemeAddOnModel.ThemeOption.Navy -> {
                    titleText.setText(getContext2().getString(R.string.navy))
                    iconImage.setImageResource(R.drawable.themes_navy)

                    // Reset colors
                    val fg = getContext2().getColorRes(R.color.clr_theme_bg)
                    timeText.setTextColor(fg)
                    labelText.setTextColor(fg)
                    captionText.setTextColor(fg)
                }

                LicenseListModel.ThemeAddOnModel.ThemeOption.Violet -> {
                    titleText.setText(getContext2().getString(R.string.violet))
                    iconImage.setImageResource(R.drawable.themes_violet)

                    // Reset colors
                    val fg = getContext2().getColorRes(R.color.clr_theme_bg)
                    timeText.setTextColor(fg)
                    labelText.setTextColor(fg)
                    captionText.setTextColor(fg)
                }

                LicenseListModel.ThemeAddOnModel.ThemeOption.AllThemes -> {
                    titleText.setText(getContext2().getString(R.string.all_themes))
                    iconImage.setImageResource(R.drawable.themes_default_theme)

                    // Reset colors
                    val fg = getContext2().getColorRes(R.color.clr_theme_bg)
                    timeText.setTextColor(fg)
                    labelText.setTextColor(fg)
                    captionText.setTextColor(fg)
                }

                // Any option not listed here falls to the empty else branch. The title, icon and
                // text colours then keep whatever the view last showed, which on a reused row is
                // the previous item's values.
                LicenseListModel.ThemeAddOnModel.ThemeOption.RacingGreen -> {
                    titleText.setText(getContext2().getString(R.string.theme_racing_green))
                    iconImage.setImageResource(R.drawable.themes_green)

                    // Reset colors
                    val fg = getContext2().getColorRes(R.color.clr_theme_bg)
                    timeText.setTextColor(fg)
                    labelText.setTextColor(fg)
                    captionText.setTextColor(fg)
                }

                else -> {} // Do nothing
            }

            model
                .title
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    // takeIf turns an empty title into null, so a null title and an empty one both
                    // reach the run branch. An empty title therefore hides the views rather than
                    // rendering an empty code.
                    val qrBitmap = QrCodeGenerator.render(it)

                    // Recycle old bimap
                    photoImage
                        .tag
                        ?.let {
                            // The old bitmap is unset from the view before recycle, because
                            // drawing a recycled Bitmap fails. The detach runs whenever any tag is
                            // present, even if that bitmap was already recycled.
                            if (it is Bitmap && !it.isRecycled) {
                                photoImage.setImageBitmap(null)
                                it.recycle()
                            }
                            haptician.detachTouchListener(photoImage)
                        }

                    photoImage
                        .apply {
                            // The same object goes into the view and the tag, so the next bind
                            // finds exactly the on-screen bitmap to recycle. The click lambda
                            // reads model.title again at tap time.
                            setImageBitmap(qrBitmap)
                            tag = qrBitmap

                            // Add click
                            setOnClickListener { barcodeClickAction.invoke(model.title!!) }
                            fadeInAndVisible() }

                    // type label
                    valueText
                        .setText(model.orderTypeCode)
                    valueText.fadeInAndVisible()

                } ?: run {

                nameText.fadeOutAndGone()
                photoImage.fadeOutAndGone()
                valueText.fadeOutAndGone()
            }

            // This is attached after either branch; the matching detach above runs only when an
            // earlier bind left a tag.
            haptician.attachTouchListener(photoImage)
        }
    }

}
