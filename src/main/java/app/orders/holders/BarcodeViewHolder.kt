/*
 * Binds the remove-ads add-on row: the title and dates go into three text views. The header always
 * shows the remove-ads name and icon, with the clr_fg colour on the texts. A non-empty title
 * becomes a bitmap in photoImage whose click passes the title to barcodeClickAction. Without a
 * title, the name, image and value views fade out. The previous bitmap is kept in the tag for
 * recycling.
 */
package app.orders.holders

import android.graphics.Bitmap
import app.qrcode.QrCodeGenerator
import androidx.recyclerview.widget.RecyclerView
import com.belverel.sw.ion.R
import app.billing4.LicenseListModel
import app.binding.FrameHolderBinding
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.getColorRes
import app.extensions.getContext2
import app.haptics.VibrationHelper

class BarcodeViewHolder(private val binding: FrameHolderBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        model: LicenseListModel.RemoveAdsAddOnModel,
        barcodeClickAction: (orderBaseContent: String) -> Unit,
        haptician: VibrationHelper
    ) {
        binding.contentInclude.apply {

            // Order model
            timeText.setText(model.title)
            labelText.setText(model.validFromLabel)
            captionText.setText(model.expiryLabel)

            // header
            titleText.setText(getContext2().getString(R.string.packages_remove_ads))
            iconImage.setImageResource(R.drawable.ic_ad_blocker_padded)

            // Reset colors
            val fg = getContext2().getColorRes(R.color.clr_fg)
            timeText.setTextColor(fg)
            labelText.setTextColor(fg)
            captionText.setTextColor(fg)

            model
                .title
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    val qrBitmap = QrCodeGenerator.render(it)

                    // Recycle old bimap
                    photoImage
                        .tag
                        ?.let {
                            // The bitmap from the last bind is taken off the view before recycle
                            // so the view never draws a recycled bitmap. Its touch listener is
                            // detached so the attach at the end replaces it.
                            if (it is Bitmap && !it.isRecycled) {
                                photoImage.setImageBitmap(null)
                                it.recycle()
                            }
                            haptician.detachTouchListener(photoImage)
                        }

                    photoImage
                        .apply {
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

            // This runs on both branches, including when the image has just been faded out.
            haptician.attachTouchListener(photoImage)
        }
    }

}
