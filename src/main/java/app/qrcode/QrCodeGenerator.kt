/*
 * Turns text into a QR code bitmap. ZXing encodes the text into a 512 by 512 bit matrix, and each
 * set bit becomes a foreground pixel and each clear bit a background pixel, both given as ARGB
 * ints.
 */
package app.qrcode

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeGenerator {
    fun render(text: String, foreground: Int = 0xFF000000.toInt(), background: Int = 0xFFFFFFFF.toInt()): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until matrix.width) {
            for (y in 0 until matrix.height) {
                bitmap.setPixel(x, y, if (matrix.get(x,y)) foreground else background)
            }
        }
        return bitmap
    }
}
