// Stands in for the tooltip library that app.clipboard.ClipboardCopier uses, which no registry here
// serves: a plain popup with the text, shown above its anchor, that reports clicks and closes
// itself after its duration.
package app.tooltip

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

enum class ArrowPosition { TOP, BOTTOM, LEFT, RIGHT }

enum class TooltipAnimation { NONE, FADE }

interface TooltipListener {
    fun onClick(clickedView: View)
}

class Tooltip private constructor(private val popup: PopupWindow, private val duration: Long) {

    val isShowing: Boolean
        get() = popup.isShowing

    fun show(anchor: View) {
        popup.showAsDropDown(anchor, 0, -(anchor.height + popup.height))
        if (duration > 0) Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, duration)
    }

    fun dismiss() {
        if (popup.isShowing) popup.dismiss()
    }

    class Builder(private val context: Context) {
        private var width = 0
        private var height = 0
        private var textSize = 14f
        private var alpha = 1f
        private var radius = 0f
        private var duration = 0L
        private var text: CharSequence = ""
        private var textColor = 0
        private var backgroundColor = 0
        private var clickable = false
        private var listener: TooltipListener? = null

        fun arrowWidth(width: Int) = this
        fun arrowPosition(position: ArrowPosition) = this
        fun setClickable(clickable: Boolean) = apply { this.clickable = clickable }
        fun width(width: Int) = apply { this.width = width }
        fun height(height: Int) = apply { this.height = height }
        fun setTextSize(size: Float) = apply { textSize = size }
        fun alpha(alpha: Float) = apply { this.alpha = alpha }
        fun setRadius(radius: Float) = apply { this.radius = radius }
        fun setDimAmount(amount: Float) = this
        fun duration(millis: Long) = apply { duration = millis }
        fun text(text: CharSequence) = apply { this.text = text }
        fun setTextColor(color: Int) = apply { textColor = color }
        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
        fun setListener(listener: TooltipListener) = apply { this.listener = listener }
        fun animation(animation: TooltipAnimation) = this

        fun build(): Tooltip {
            val density = context.resources.displayMetrics.density
            val label = TextView(context).apply {
                text = this@Builder.text
                textSize = this@Builder.textSize
                setTextColor(textColor)
                alpha = this@Builder.alpha
                background = GradientDrawable().apply {
                    setColor(backgroundColor)
                    cornerRadius = radius * density
                }
            }
            val popup = PopupWindow(label, (width * density).toInt(), (height * density).toInt(), clickable)
            if (clickable) label.setOnClickListener { listener?.onClick(it) }
            return Tooltip(popup, duration)
        }
    }
}
