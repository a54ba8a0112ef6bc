package ui.chart.ticker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.BarrierListItemBinding
import app.binding.ShimmerPlaceholderBinding
import app.core.AppLog
import app.solar.model.Palette
import ion3.DurationFormatter

/**
 * Tickers as list with looping behavior.
 * IMPORTANT: requires [cancelJobs] to be called when ticker is stopped
 * @param context the context to use to get inflaters from
 * @param formatter formatter used to format durations to strings, only applied if used for [DeviceInfoStatsModel.Item.LongItem]
 */
open class LoopingTickerAdapter(
    private val context: Context,
    private val formatter: DurationFormatter,
    palette: Palette
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Unlike TickerAdapter, this only rebinds. Running jobs are left alone, so callers stop them
     * through cancelJobs.
     */
    var palette: Palette = palette
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var recyclerView: RecyclerView? = null

    /**
     * Helper method to stop running jobs and shimmer animations of the bound view holders
     */
    fun cancelJobs() {
        AppLog.logTicker("Cancelling all jobs (recycler=$recyclerView)")
        recyclerView?.run {
            if (childCount >= 0) {
                for (pos in (0 until childCount).map { getChildAdapterPosition(getChildAt(it)) }) {
                    //Care need to be taken to account for viewType when getting access to the viewholder
                    //All operations are bound to the viewType of the viewholder
                    if (findViewHolderForAdapterPosition(pos) is TickerItemViewHolder) {
                        (findViewHolderForAdapterPosition(pos) as TickerItemViewHolder).apply {
                            timerJob?.let {
                                it.cancel()
                                AppLog.logJob("Job cancelled")
                            }
                        }
                    } else if (findViewHolderForAdapterPosition(pos) is SeparatorViewHolder) {
                        (findViewHolderForAdapterPosition(pos) as SeparatorViewHolder).apply {
                            // Here the placeholder's root view is itself the shimmer layout.
                            binding.root.run {
                                stopShimmer()
                            }
                        }
                    }
                }
            }
            System.gc()
        }
    }

    private val items = mutableListOf<DeviceInfoStatsModel>()

    /**
     * Stops jobs of bound rows, swaps the list and rebinds. An empty list drops the count to 0.
     */
    fun setItems(items: List<DeviceInfoStatsModel>) {
        cancelJobs()
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Always throws NullPointerException unless a subclass overrides it.
     */
    open fun reset() {
        throw NullPointerException()
    }

    /**
     * A non-empty list reports Int.MAX_VALUE rows so scrolling never reaches an end. Each position
     * is folded back onto items with modulo. With 3 items, position 7 shows items[7 % 3] =
     * items[1].
     */
    override fun getItemCount(): Int {
        return if (items.isNotEmpty()) {
            return Int.MAX_VALUE
        } else 0
    }

    /**
     * Only called when the count is non-zero, so items.size is at least 1 here.
     */
    override fun getItemViewType(position: Int): Int {
        return items[(position % items.size)].viewType
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        //This should not happen; although internally we expect a paged list, we only want the viewholders to
        //interact with a single view, hence we project the modulo onto the actual range
        val actualPosition = (position % items.size)

        // Type 0 only creates TickerItemViewHolder, and only Item has type 0, so this cast follows
        // from the view type.
        if (viewHolder is TickerItemViewHolder) {
            (items[actualPosition] as DeviceInfoStatsModel.Item).let {
                viewHolder.bind(palette, it)
            }
        } else if (viewHolder is SeparatorViewHolder) {
            (items[actualPosition] as DeviceInfoStatsModel.Placeholder).let {
                viewHolder.bind(palette, it)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            // 0 maps to Item rows, 1 to Placeholder rows. Any other value throws
            // IllegalArgumentException.
            0 -> {
                //Long or String stats item
                TickerItemViewHolder(
                    formatter,
                    BarrierListItemBinding.inflate(inflater, parent, false))
            }
            1 -> {
                SeparatorViewHolder(ShimmerPlaceholderBinding.inflate(inflater, parent, false))
            }
            else -> throw IllegalArgumentException("Unknown model type")
        }
    }

    /**
     * Jobs are cancelled before the recycler reference is dropped, otherwise cancelJobs would find
     * nothing to stop.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        cancelJobs()
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
