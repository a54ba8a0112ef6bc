/*
 * Serves three fixed pages to a ViewPager. Each page is a vertical RecyclerView backed by its own
 * TickerAdapter, created once when this object is built. instantiateItem inflates a new page view
 * and attaches the adapter kept for that position. destroyItem stops that adapter's jobs before
 * removing the view. The position index ties pages, adapters and the setStats lists together.
 */
package ui.chart.ticker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import app.binding.PagerItemBinding
import app.core.AppLog
import app.solar.model.Palette
import ion3.DurationFormatter

/**
 * Pager adapter for the ticker
 * @param context the context to use to get inflaters from
 * @param durationFormatter formatter used to format durations to strings, only applied if used for [DeviceInfoStatsModel.Item.LongItem]
 */
class TickerPagerAdapter(
    private val context: Context,
    durationFormatter: DurationFormatter,
    palette: Palette
) : PagerAdapter() {

    // One page each for battery, temperature and voltage stats
    private val adapters = listOf(
        TickerAdapter(context, durationFormatter, palette),
        TickerAdapter(context, durationFormatter, palette),
        TickerAdapter(context, durationFormatter, palette)
    )

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Jobs stop before the view is removed; the adapter itself is kept and reattached if this
        // position is instantiated again.
        adapters[position].cancelJobs()
        container.removeView((`object` as ViewGroup))
    }

    override fun getCount(): Int {
        return adapters.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val binding = PagerItemBinding.inflate(inflater, container, false)

        val adapter = adapters[position]

        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            this.adapter = adapter
        }

        container.addView(binding.root)

        return binding.root
    }

    /**
     * instantiateItem returns the page's root view as its key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    var palette: Palette = palette
        set(value) {
            field = value
            // Each TickerAdapter's palette setter cancels its jobs and notifies a data change, so
            // every page rebinds with the new colours.
            adapters.forEach {
                it.palette = value
            }
        }

    /**
     * Helper method to stop jobs in all pages
     */
    fun cancelAll() {
        AppLog.logTicker("Cancelling all jobs in pager")
        adapters.forEach {
            it.cancelJobs()
        }
    }

    /**
     * Lists go to pages by index 0, 1 and 2, and each setItems cancels that page's jobs before
     * replacing its items.
     */
    fun setStats(
        batteryStatsItems: List<DeviceInfoStatsModel>,
        temperatureStatsItems: List<DeviceInfoStatsModel>,
        voltageStatsItems: List<DeviceInfoStatsModel>
    ) {
        adapters[0].run {
            setItems(batteryStatsItems)
        }

        adapters[1].run {
            setItems(temperatureStatsItems)
        }

        adapters[2].run {
            setItems(voltageStatsItems)
        }
    }
}
