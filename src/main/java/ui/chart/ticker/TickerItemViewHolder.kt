/*
 * Binds a list row with a label, a value that is either text or a duration redrawn every 10
 * seconds, an optional percentage indicator and an optional trend icon. The duration timer is a
 * coroutine kept in timerJob and cancelled at the start of every bind, so rebinding a recycled row
 * replaces its timer rather than adding one. Indicator and trend views fade in when their data is
 * present and fade out otherwise.
 */
package ui.chart.ticker

import androidx.recyclerview.widget.RecyclerView
import app.binding.BarrierListItemBinding
import app.core.AppLog
import app.ext.applyTint
import app.ext.clearDrawables
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.util.runSafely
import app.ext.setStartDrawable
import app.format.PercentFormatter
import app.solar.model.Palette
import ion3.DurationFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TickerItemViewHolder(
    val durationFormatter: DurationFormatter,
    private val binding: BarrierListItemBinding,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Null after a TextItem bind; otherwise it is the loop launched for the current LongItem.
     */
    var timerJob: Job? = null
        private set

    fun bind(
        palette: Palette,
        item: DeviceInfoStatsModel.Item
    ) = with(binding) {

        // Clean up old timer
        timerJob?.cancel()
        timerJob = null
        // Any Job held in the duration view's tag is cancelled too, with runSafely guarding the
        // call.
        binding.durationText.tag?.let {
            if (it is Job) {
                runSafely { it.cancel() }
                AppLog.log("Cancelled old timer job")
            }
        }
        when (item) {
            is DeviceInfoStatsModel.Item.LongItem -> {
                // Launched in a fresh scope that is not bound to the view. In this code it is
                // ended by the cancel at the start of the next bind.
                timerJob = CoroutineScope(Dispatchers.Default).launch {
                    AppLog.log("Ticker countdown started")
                    while (true) {
                        AppLog.log("countdown updated")
                        withContext(Dispatchers.Main) {
                            binding.durationText.text = if (item.amount > 0) {
                                durationFormatter.format(item.amount)
                            } else {
                                item.zeroLabel
                            }
                        }
                        // The delay ignores cancellation, so a cancelled loop still waits out its
                        // 10 s. It then stops on entering withContext(Dispatchers.Main), without
                        // writing text.
                        withContext(NonCancellable) {
                            delay(10_000L)
                        }
                    }
                }
            }

            is DeviceInfoStatsModel.Item.TextItem -> {
                binding.durationText.text = item.value
            }
        }
        binding.subtitleText.text = item.label
        item.badgeValue?.let {
            binding.durationText.setStartDrawable(it)
        } ?: binding.durationText.clearDrawables()

        binding.subtitleText.setTextColor(palette.foreground)
        binding.durationText.setTextColor(item.order)
        item.indicator?.let {
            val formattedValue = it.value
            // Example: 2.5 shows as a plus sign followed by the formatted value; -2.5 and 0 get no
            // added prefix.
            binding.titleText.text = if (formattedValue > 0) {
                "+${PercentFormatter.format(formattedValue)}%"
            } else {
                "${PercentFormatter.format(formattedValue)}%"
            }

            // Determine color based on actual value and relation
            val colorCode = when {
                // Zero is neutral. With lowerIsBetter a negative value is green; otherwise a
                // negative value is red.
                formattedValue == 0F -> palette.foreground // Neutral color for zero value
                it.lowerIsBetter -> {
                    // For metrics where lower is better
                    if (formattedValue < 0F) palette.green else palette.red
                }

                else -> {
                    // For metrics where higher is better
                    if (formattedValue < 0F) palette.red else palette.green
                }
            }

            binding.titleText.setTextColor(colorCode)
            binding.titleText.fadeInAndVisible()
        } ?: binding.titleText.fadeOutAndGone()

        item.trend?.let {
            // The trend's first value is the image resource, and its second is the tint applied to
            // that image's drawable.
            binding.thumbnailImage.setImageResource(it.first)
            binding.thumbnailImage.drawable.applyTint(it.second)
            binding.thumbnailImage.fadeInAndVisible()
        } ?: binding.thumbnailImage.fadeOutAndGone()
    }
}
