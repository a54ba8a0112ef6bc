/*
 * Turns a battery log into flat CSV row models, one per recorded state, ordered by the sort order
 * in the general configuration. Each row holds the date, time, level, a per-hour change rate
 * against the state just before it in time, temperature and voltage in the configured units, a
 * status text from StatusStringResolver, and the charging and plugged flags. The date cell is
 * filled only on the first row of each day, so rows read as grouped by date. Units and sort order
 * are read through the repository on every access, so each call uses the configuration current at
 * that moment.
 */
package app.report3

import battery.BatteryLog
import app.time.TimeFormatter
import mapping.Converter
import app.format.NumberFormatHolder
import app.format.PercentFormatter
import labels.DeviceInfoLabel
import android.content.Context
import app.common.SortOrder
import battery.export2.BatteryDataCsvExportModel
import ion3.DurationFormatter
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import units.ElectricPotentialUnit
import units.TemperatureUnit
import java.util.ArrayList
import java.util.Date

class LogRowMapper(
    private val context: Context,
    private var durationFormatter: DurationFormatter,
    private var statusResolver: StatusStringResolver,
    private val configRepository: GeneralConfigRepository,
) : Converter<BatteryLog, List<BatteryDataCsvExportModel>> {

    val emptyString: String by lazy { "" }

    private val electricPotentialUnit: ElectricPotentialUnit
        get() = generalConfig.electricPotentialUnit

    /**
     * Read from the repository on each access, and the unit properties and sort order go through
     * it, so nothing is cached between calls.
     */
    private val generalConfig: GeneralConfig
        get() = configRepository.current

    private val temperatureUnit: TemperatureUnit
        get() = generalConfig.temperatureUnit

    override fun apply(log: BatteryLog): List<BatteryDataCsvExportModel> {
        val exportModels = ArrayList<BatteryDataCsvExportModel>()
        // ASC puts the oldest state first and DESC the newest; sortedWith is stable, so states
        // with equal timestamps keep their relative order.
        val sortMethod = generalConfig.exportSortingOrder
        val sortedStates = when (sortMethod) {
            SortOrder.ASC -> log.states.sortedWith { state1, state2 -> compareValues(state1.timestamp, state2.timestamp) }
            SortOrder.DESC -> log.states.sortedWith { state1, state2 -> compareValues(state2.timestamp, state1.timestamp) }
        }

        var previousDateString: String? = null
        sortedStates.forEachIndexed { index, state ->
            val dateString = TimeFormatter.formatDate(Date(state.timestamp)).replace("/", "-")
            // Blank when this row falls on the same day as the row before it, so each date appears
            // once, on its day's first row; previousDateString is set at the end of every
            // iteration.
            val dateCell = if (dateString == previousDateString) emptyString else dateString

            val time = TimeFormatter.formatTime(Date(state.timestamp))

            val levelStr = context.getString(DeviceInfoLabel.LEVEL_LABEL, state.level)

            // Picks the neighbour that is earlier in time for either sort order: the row before in
            // ascending output, the row after in descending output. The earliest state has none
            // and gets an empty change cell.
            val previousState = when (sortMethod) {
                SortOrder.ASC -> sortedStates.getOrNull(index - 1)
                SortOrder.DESC -> sortedStates.getOrNull(index + 1)
            }

            // Level change in percent per hour relative to the previous state
            val changeRate = previousState?.let { prevState ->
                if (state.level < prevState.level ||
                    (state.level == prevState.level && state.level < 100)
                ) {
                    // prevState is older and has the higher level, so both differences are
                    // negative and the rate comes out positive: 80% falling to 78% over 30 minutes
                    // gives -2 / -30 * 60 = 4% per hour. Equal levels leave percentDeclined at
                    // zero and an empty cell.
                    val drainTime = (prevState.timestamp - state.timestamp).toFloat()
                    val percentDeclined = (state.level - prevState.level).toFloat()
                    if (percentDeclined == 0f) return@let null
                    val drainTimeInMinutes = drainTime / 60000
                    val drainRate = percentDeclined / drainTimeInMinutes * 60
                    context.getString(
                        DeviceInfoLabel.DRAIN_RATE_FORMAT,
                        NumberFormatHolder.numberFormat.format(drainRate),
                    )
                } else if (prevState.level < state.level) {
                    // Both differences are positive; 50% rising to 55% over 15 minutes gives 5 /
                    // 15 * 60 = 20% per hour.
                    val chargeTime = (state.timestamp - prevState.timestamp).toFloat()
                    val percentIncrease = (state.level - prevState.level).toFloat()
                    if (percentIncrease == 0f) return@let null
                    val chargeTimeInMinutes = chargeTime / 60000
                    val chargeRate = percentIncrease / chargeTimeInMinutes * 60
                    context.getString(
                        DeviceInfoLabel.CHARGE_RATE_FORMAT,
                        NumberFormatHolder.numberFormat.format(chargeRate),
                    )
                } else {
                    null
                }
            } ?: emptyString

            val temperatureString = PercentFormatter.formatTemperature(
                temperatureUnit.convert(state.temperature),
            )

            val voltageString = PercentFormatter.formatElectricPotential(
                electricPotentialUnit.convertForDisplay(state.voltage),
            )

            val statusStr = statusResolver.getStatusText(
                state.level,
                state.isCharging,
                state.isPlugged,
            )

            // A yes label when true and a blank cell otherwise; the plugged flag below works the
            // same way.
            val chargingStr = when (state.isCharging) {
                true -> context.getString(DeviceInfoLabel.YES_LABEL)
                false -> emptyString
            }

            val pluggedStr = when (state.isPlugged) {
                true -> context.getString(DeviceInfoLabel.YES_LABEL)
                false -> emptyString
            }

            exportModels.add(
                BatteryDataCsvExportModel(
                    date = dateCell,
                    time = time,
                    status = statusStr,
                    level = levelStr,
                    changeRate = changeRate,
                    temperature = temperatureString,
                    voltage = voltageString,
                    charging = chargingStr,
                    pluggedIn = pluggedStr,
                ),
            )

            previousDateString = dateString
        }
        return exportModels
    }
}
