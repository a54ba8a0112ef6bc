/*
 * Shows the active widgets as a RecyclerView list that mixes section header rows with widget rows.
 * The model's kind is used as the view type. onCreateViewHolder inflates the matching binding for
 * that view type, and onBindViewHolder casts the model to the matching subclass. The palette must
 * be set before any row is bound, and each list update replaces all rows and redraws them.
 */
package app.milelin

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.FrameCaptionBinding
import app.binding.PulsatorCardBinding
import app.devices3.DeviceViewHolder
import app.devices3.SummaryViewHolder
import app.haptics.VibrationHelper
import app.solar.model.Palette
import widget.WidgetType

class ActiveWidgetAdapter(
    private val context: Context,
    private val haptician: VibrationHelper,
    private val onWidgetClicked: (WidgetType, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is the adapter's own copy of the rows; updateItems overwrites it in place instead of
     * sharing the caller's list.
     */
    private val models: MutableList<ActiveWidgetModel> = mutableListOf()
    /**
     * This must be set through setPalette before the first bind, because onBindViewHolder reads it
     * and a lateinit property throws if it is read before it is assigned.
     */
    private lateinit var palette: Palette
    private var editMode = false

    fun setPalette(palette: Palette) {
        this.palette = palette
        notifyDataSetChanged()
    }

    /**
     * The edit-mode flag applies to every widget row, and the full redraw means each visible row
     * is bound again with it.
     */
    fun updateItems(items: List<ActiveWidgetModel>, editModeEnabled: Boolean) {
        editMode = editModeEnabled

        models.clear()
        models.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return models.size
    }

    override fun getItemViewType(position: Int): Int {
        return models[position].kind
    }

    /**
     * The casts hold only while SummaryViewHolder is created for SECTION_HEADER_TYPE and
     * DeviceViewHolder for BATTERY_WIDGET_TYPE, so those two pairings must change together.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is SummaryViewHolder) {
            val model = models[position] as ActiveWidgetModel.SectionHeaderModel
            viewHolder.bind(model, palette)
        } else if (viewHolder is DeviceViewHolder) {
            val model = models[position] as ActiveWidgetModel.WidgetModel
            viewHolder.bind(model, onWidgetClicked, editMode, haptician, palette)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(context)
        when (viewType) {
            ActiveWidgetModel.SECTION_HEADER_TYPE -> {
                val binding = FrameCaptionBinding.inflate(inflater, parent, false)
                vh = SummaryViewHolder(binding)
            }
            ActiveWidgetModel.BATTERY_WIDGET_TYPE -> {
                val binding = PulsatorCardBinding.inflate(inflater, parent, false)
                vh = DeviceViewHolder(binding)
            }
            else -> {
                // Any kind other than the two defined constants stops here, so adding a model
                // subclass also needs a branch in this when.
                throw IllegalArgumentException("Unknown adapter type")
            }
        }
        return vh
    }
}
