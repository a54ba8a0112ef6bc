package co.strangewatch.utility.ion.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A horizontally scrolling row of values, one of them selected. Tapping a value selects it and
 * tells the listener its index; setSelectedItem selects without telling the listener.
 */
class HorizontalPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    fun interface OnItemSelected {
        fun onItemSelected(index: Int)
    }

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var listener: OnItemSelected? = null
    private var textColor: Int? = null
    private var selectedIndex = -1

    private var items: Array<out CharSequence> = emptyArray()

    val values: Array<out CharSequence>
        get() = items

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    fun setValues(values: Array<out CharSequence>) {
        items = values
        row.removeAllViews()
        values.forEachIndexed { index, value ->
            row.addView(TextView(context).apply {
                text = value
                gravity = Gravity.CENTER
                val padding = (12 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding / 2, padding, padding / 2)
                textColor?.let { setTextColor(it) }
                setOnClickListener {
                    select(index)
                    listener?.onItemSelected(index)
                }
            })
        }
        if (selectedIndex >= values.size) selectedIndex = -1
        select(selectedIndex)
    }

    fun setOnItemSelectedListener(listener: OnItemSelected?) {
        this.listener = listener
    }

    fun setSelectedItem(index: Int) {
        select(index)
    }

    fun setTextColor(color: Int) {
        textColor = color
        for (i in 0 until row.childCount) (row.getChildAt(i) as TextView).setTextColor(color)
    }

    private fun select(index: Int) {
        selectedIndex = index
        for (i in 0 until row.childCount) {
            (row.getChildAt(i) as TextView).setTypeface(null, if (i == index) Typeface.BOLD else Typeface.NORMAL)
        }
        row.getChildAt(index)?.let { item -> post { smoothScrollTo(item.left - (width - item.width) / 2, 0) } }
    }
}
