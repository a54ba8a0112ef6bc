/*
 * Renders one stats row in a compact card, either as fixed text or as a duration refreshed every
 * 10 seconds by a coroutine. Each bind cancels the coroutine left by the previous bind of this
 * holder before it starts any new one. The optional indicator becomes a signed percentage, colored
 * by whether lower values are better, and is faded out when absent.
 */
package ui.chart.ticker

import androidx.recyclerview.widget.RecyclerView
import app.binding.CompactCardBinding
import app.core.AppLog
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

class StatsRowViewHolder(
    val durationFormatter: DurationFormatter,
    private val binding: CompactCardBinding,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Points at the loop from the latest LongItem bind. It is null after a TextItem bind and can
     * only be replaced from bind.
     */
    var timerJob: Job? = null
        private set

    fun bind(
        palette: Palette,
        item: DeviceInfoStatsModel.Item
    ) = with(binding) {
        root.setCardBackgroundColor(palette.listItemBackgroundColor)

        // Clean up old timer
        timerJob?.cancel()
        timerJob = null
        // Any Job kept in the value view's tag is cancelled too, with runSafely wrapping the
        // cancel call.
        binding.valueText.tag?.let {
            if (it is Job) {
                runSafely { it.cancel() }
                AppLog.log("Cancelled old timer job")
            }
        }

        when (item) {
            is DeviceInfoStatsModel.Item.LongItem -> {
                // This scope is not tied to the view or its lifecycle. In this code the job is
                // ended by the cancel at the start of a later bind.
                timerJob = CoroutineScope(Dispatchers.Default).launch {
                    AppLog.log("Ticker countdown started")
                    while (true) {
                        AppLog.log("countdown updated")
                        withContext(Dispatchers.Main) {
                            binding.valueText.text = if (item.amount > 0) {
                                durationFormatter.format(item.amount)
                            } else {
                                item.zeroLabel
                            }
                        }
                        // The 10 s delay cannot be cancelled, so a cancel takes effect when the
                        // next withContext(Dispatchers.Main) starts, up to 10 s later, and no
                        // further text is written.
                        withContext(NonCancellable) {
                            delay(10_000L)
                        }
                    }
                }
            }

            is DeviceInfoStatsModel.Item.TextItem -> {
                binding.valueText.text = item.value
            }
        }
        binding.subtitleText.text = item.label

        item.badgeValue?.let {
            binding.valueText.setStartDrawable(it)
        } ?: binding.valueText.clearDrawables()
        binding.subtitleText.setTextColor(palette.foreground)
        binding.valueText.setTextColor(item.order)

        item.indicator?.let {
            val formattedValue = it.value
            // Only positive values get an explicit plus prefix before the formatted number.
            binding.titleText.text = if (formattedValue > 0) {
                "+${PercentFormatter.format(formattedValue)}%"
            } else {
                "${PercentFormatter.format(formattedValue)}%"
            }

            // Determine color based on actual value and relation
            val colorCode = when {
                formattedValue == 0F -> palette.foreground // Neutral color for zero value
                // Example: with lowerIsBetter, -3 is green and 5 is red; otherwise -3 is red and 5
                // is green.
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
    }


}
