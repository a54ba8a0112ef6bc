/*
 * Copies text to the system clipboard by two routes: a private click listener that shows a tooltip
 * on the tapped view and copies that view's text when the tooltip is tapped, and copyText, which
 * copies a given string at once. Both routes show a toast with the copied text, dismiss any open
 * tooltip and give a 20 ms vibration. The tooltip field holds one tooltip at a time, and each
 * click dismisses the previous one before building a new one.
 */
package app.clipboard

import com.belverel.sw.ion.R

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.tooltip.ArrowPosition
import app.tooltip.Tooltip
import app.tooltip.TooltipAnimation
import app.tooltip.TooltipListener

class ClipboardCopier(
    private val context: Context,
    @ColorRes textColorRes: Int,
    @ColorRes backgroundColorRes: Int
) {

    /**
     * labelRes supplies the clip description label that copyText uses.
     */
    enum class ContentType(@StringRes val labelRes: Int) {
        OrderID(R.string.order_id),
        HealthCheckSummary(R.string.health_check_summary)
    }

    private val clipboardManager: ClipboardManager =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    private val vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * Resolved once here, so every tooltip built later reuses these ARGB ints instead of the
     * resource IDs.
     */
    @ColorInt private val textColor: Int = ContextCompat.getColor(context, textColorRes)
    @ColorInt private val backgroundColor: Int = ContextCompat.getColor(context, backgroundColorRes)
    /**
     * Holds the latest tooltip; the click listener replaces it and dismissTooltip reads it.
     */
    private var tooltip: Tooltip? = null
    private val copyClickListener = View.OnClickListener { view ->
        dismissTooltip()

        // A new tooltip is built on each click, with a duration of 5000; the listener captures the
        // clicked view, so tapping the tooltip copies that view's text.
        tooltip = Tooltip.Builder(context)
            .arrowWidth(10)
            .arrowPosition(ArrowPosition.BOTTOM)
            .setClickable(true)
            .width(65)
            .height(120)
            .setTextSize(14f)
            .alpha(0.62f)
            .setRadius(4f)
            .setDimAmount(0.9f)
            .duration(5000)
            .text(context.getString(R.string.copy_hint))
            .setTextColor(textColor)
            .setBackgroundColor(backgroundColor)
            .setListener(object :
                TooltipListener {
                // The anchor view must be a TextView, or the cast below throws when the tooltip is
                // tapped.
                override fun onClick(clickedView: View) {
                    // Copies the anchor view's text, joining its lines with commas.
                    val text = (view as TextView).text.toString().replace("\n", ", ")

                    clipboardManager.setPrimaryClip(
                        ClipData.newPlainText(
                            "Journey data",
                            text
                        )
                    )

                    Toast.makeText(
                        context,
                        context.getString(R.string.copied_toast, text),
                        Toast.LENGTH_LONG
                    )
                        .show()

                    dismissTooltip()
                    vibrator.vibrate(20)
                }
            })
            .animation(TooltipAnimation.FADE)
            .build()
        // The tooltip is anchored to the clicked view.
        tooltip?.show(view)
    }

    fun dismissTooltip() {
        // Dismisses only a tooltip that is showing; the reference is kept, so a later call finds
        // it not showing and does nothing.
        if (tooltip?.isShowing == true) {
            tooltip?.dismiss()
        }
    }

    /**
     * Copy only a specific text to clipboard.
     */
    fun copyText(contentType: ContentType, text: String) {
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                context.getString(contentType.labelRes),
                text
            )
        )

        Toast.makeText(context, context.getString(R.string.copied_toast, text), Toast.LENGTH_LONG).show()

        dismissTooltip()

        // Android Q and later get a one-shot effect at default amplitude; older versions use the
        // plain millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    20,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            vibrator.vibrate(20)
        }
    }
}
