/*
 * Robolectric tests check that cancelJobs cancels the countdown job of every row currently bound
 * on screen, for both TickerAdapter and LoopingTickerAdapter. Each test puts the adapter in a
 * RecyclerView on a themed activity and scrolls far down. It asserts that each shown row's
 * timerJob is active, calls cancelJobs, and then expects every one of those jobs to be cancelled.
 */
package ui.chart.ticker

import android.app.Application
import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config2.GeneralConfigRepository
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.ThemeTrialManager
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import ion3.DurationFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TickerAdapterTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
    private val prefs = EnumPrefs(activity, "ion")
    private val palette = ThemeProvider(
        activity,
        GeneralConfigRepository(prefs),
        ThemeTrialManager(activity, prefs, RemoteConfigManager(activity, RemoteConfigManager.DeviceType.Handheld), IonBroadcastMap(activity.packageName))
    ).theme
    /**
     * Item n lasts (n + 1) minutes in milliseconds. For example, item 0 has 60_000 and item 39 has
     * 2_400_000.
     */
    private val items = List(40) { DeviceInfoStatsModel.Item.LongItem("Time to full $it", (it + 1) * 60_000L, "Full", Color.WHITE) }

    /** Shows the adapter in a list scrolled to [position] and returns the view holders of the rows on screen. */
    private fun rowsShownAt(adapter: RecyclerView.Adapter<*>, position: Int): List<RecyclerView.ViewHolder> {
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = adapter
        activity.setContentView(list)
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        val rows = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
        // Every shown row must sit past the child count, so only rows reached by scrolling are
        // checked. With 40 items scrolled to 39 and, say, 10 children, all positions must be above
        // 10.
        assertTrue(rows.isNotEmpty() && rows.all { it.bindingAdapterPosition > list.childCount })
        return rows
    }

    @Test
    fun cancellingJobsStopsTheCountdownsOfTheStatsRowsShownFurtherDownTheList() {
        val adapter = TickerAdapter(activity, DurationFormatter(activity), palette).apply { setItems(items) }
        val rows = rowsShownAt(adapter, items.lastIndex).map { it as StatsRowViewHolder }
        assertTrue(rows.all { it.timerJob!!.isActive })

        adapter.cancelJobs()

        // Comparing against a list of true with the same size shows which row's job was not
        // cancelled.
        assertEquals(rows.map { true }, rows.map { it.timerJob!!.isCancelled })
    }

    @Test
    fun cancellingJobsStopsTheCountdownsOfTheLoopingTickerRowsShown() {
        val adapter = LoopingTickerAdapter(activity, DurationFormatter(activity), palette).apply { setItems(items.take(3)) }
        // Position 1_000 with only three items passes the assertion in rowsShownAt only if the
        // looping adapter reports far more positions than it has items.
        val rows = rowsShownAt(adapter, 1_000).map { it as TickerItemViewHolder }
        assertTrue(rows.all { it.timerJob!!.isActive })

        adapter.cancelJobs()

        assertEquals(rows.map { true }, rows.map { it.timerJob!!.isCancelled })
    }
}
