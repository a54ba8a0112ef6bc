/*
 * Binds one user-licence row: the model's title, dates and device quota go into the panel's text
 * views. A non-empty title is also rendered to a bitmap in photoImage, and tapping it passes the
 * title to barcodeClickAction. Without a title, the name, image and value views fade out instead.
 * photoImage.tag keeps the bitmap between binds so it can be recycled when the row is reused.
 */
package app.orders.holders

import android.graphics.Bitmap
import app.qrcode.QrCodeGenerator
import androidx.recyclerview.widget.RecyclerView
import app.billing4.LicenseListModel
import app.binding.IncludeFrameBinding
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.haptics.VibrationHelper

class BarcodeSummaryViewHolder(private val binding: IncludeFrameBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        model: LicenseListModel.UserLicenseModel,
        barcodeClickAction: (orderBaseContent: String) -> Unit,
        haptician: VibrationHelper
    ) {
       binding.includedPanel.apply {

           // Order timeWidget
           timeText.setText(model.title)
           labelText.setText(model.validFromLabel)
           footerText.setText(model.expiryLabel)

           // header
           titleText.setText(model.deviceQuota)

           model
               .title
               ?.takeIf { it.isNotEmpty() }
               ?.let {
                   val qrBitmap = QrCodeGenerator.render(it)

                   // Recycle old bimap
                   photoImage
                       .tag
                       ?.let {
                           // The tag holds the bitmap from the previous bind. The view is cleared
                           // before recycle so it never draws a recycled bitmap, and the touch
                           // listener from that bind is detached before the new one is attached
                           // below.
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

           // This runs after either branch, so a row without a title still gets a touch listener
           // on its hidden image.
           haptician.attachTouchListener(photoImage)
       }
    }

}
