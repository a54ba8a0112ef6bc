package ui.chart.ticker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CompactCardBinding
import app.binding.StatsPlaceholderBinding
import app.core.AppLog
import app.solar.model.Palette
import ion3.DurationFormatter

/**
 * Ticker adapter, contains a set of [DeviceInfoStatsModel] and exposes these as an adapter to a ticker (recycler view)
 * @param context the context to use to get inflaters from
 * @param formatter formatter used to format durations to strings, only applied if used for [DeviceInfoStatsModel.Item.LongItem]
 */
open class TickerAdapter(
    private val context: Context,
    private val formatter: DurationFormatter,
    palette: Palette
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only while attached; while it is null, cancelJobs does nothing.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Jobs held by bound rows are cancelled before every row is rebound with the new palette.
     */
    var palette: Palette = palette
        set(value) {
            field = value
            cancelJobs()
            notifyDataSetChanged()
        }

    /**
     * Helper method to stop running jobs and shimmer animations of the bound view holders
     */
    fun cancelJobs() {
        // Each laid-out child's adapter position is looked up; a child that has none gives null
        // and matches neither branch, so only rows currently bound are touched.
        AppLog.logTicker("Cancelling all jobs (recycler=$recyclerView)")
        recyclerView?.run {
            if (childCount >= 0) {
                for (pos in (0 until childCount).map { getChildAdapterPosition(getChildAt(it)) }) {
                    //Care need to be taken to account for viewType when getting access to the viewholder
                    //All operations are bound to the viewType of the viewholder
                    if (findViewHolderForAdapterPosition(pos) is StatsRowViewHolder) {
                        (findViewHolderForAdapterPosition(pos) as StatsRowViewHolder).apply {
                            timerJob?.let {
                                it.cancel()
                                AppLog.logJob("Job cancelled")
                            }
                        }
                    } else if (findViewHolderForAdapterPosition(pos) is StatsPlaceholderRowViewHolder) {
                        (findViewHolderForAdapterPosition(pos) as StatsPlaceholderRowViewHolder).apply {
                            binding.shimmer.run {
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
     * Stops jobs of the rows bound to the old list before replacing it, then rebinds all rows. An
     * empty list leaves zero rows.
     */
    fun setItems(items: List<DeviceInfoStatsModel>) {
        cancelJobs()
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The model decides the type: 0 for any Item, 1 for Placeholder. onCreateViewHolder must map
     * the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        //This should not happen; although internally we expect a paged list, we only want the viewholders to
        //interact with a single view, hence we project the modulo onto the actual range
        val actualPosition = (position % items.size)

        // The casts hold only while viewType and model class agree. A StatsRowViewHolder is only
        // created for type 0, which only Item subclasses carry.
        if (viewHolder is StatsRowViewHolder) {
            (items[actualPosition] as DeviceInfoStatsModel.Item).let {
                viewHolder.bind(palette, it)
            }
        } else if (viewHolder is StatsPlaceholderRowViewHolder) {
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
            // Any viewType other than 0 or 1 throws IllegalArgumentException.
            0 -> {
                //Long or String stats item
                StatsRowViewHolder(
                    formatter,
                    CompactCardBinding.inflate(inflater, parent, false)
                )
            }
            1 -> {
                StatsPlaceholderRowViewHolder(
                    binding = StatsPlaceholderBinding.inflate(inflater, parent, false)
                )
            }
            else -> throw IllegalArgumentException("Unknown model type")
        }
    }

    /**
     * Jobs are cancelled while the recycler is still referenced. After it is cleared, cancelJobs
     * would reach no rows.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        cancelJobs()
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
