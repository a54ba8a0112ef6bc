/*
 * Builds the detailed export model for one battery log and its device: creator and unit labels,
 * device and battery details, a summary of the whole log, and the states grouped into days. The
 * summary sorts states oldest first to measure the gaps between readings, while the day groups
 * follow the sort order from the general configuration. Per-state change rates use the same rule
 * as the CSV row mapper, and status text comes from StatusStringResolver. The log must hold at
 * least one state, since the earliest and latest timestamps and the final day group depend on it.
 */
package app.report3

import battery.BatteryLog
import app.deviceinfo.DeviceInfo
import app.time.TimeFormatter
import mapping.ListProvider
import app.format.NumberFormatHolder
import app.format.PercentFormatter
import labels.DeviceInfoLabel
import android.content.Context
import app.common.SortOrder
import app.core.AppVersionInfo
import battery.export2.BatteryInfoExportModel
import battery.export2.BatteryLogDayExportModel
import battery.export2.BatteryStateExportModel
import battery.export2.CreatorExportModel
import battery.export2.DetailedBatteryLogExportModel
import battery.export2.DeviceInfoExportModel
import battery.export2.LogSummaryExportModel
import battery.export2.UnitsExportModel
import ion3.DurationFormatter
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.battery5.DeviceNameRegistry
import units.ElectricPotentialUnit
import units.TemperatureUnit
import java.util.ArrayList
import java.util.Date

class ReportBuilder(
    private val context: Context,
    private var durationFormatter: DurationFormatter,
    private var statusResolver: StatusStringResolver,
    private val configRepository: GeneralConfigRepository,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val appVersionInfo: AppVersionInfo,
) : ListProvider<BatteryLog, DeviceInfo, DetailedBatteryLogExportModel> {

    val emptyString: String by lazy { "" }

    private val electricPotentialUnit: ElectricPotentialUnit
        get() = generalConfig.electricPotentialUnit

    private val generalConfig: GeneralConfig
        get() = configRepository.current

    private val temperatureUnit: TemperatureUnit
        get() = generalConfig.temperatureUnit

    private val appVersionName
        get() = appVersionInfo.versionName

    override fun apply(log: BatteryLog, deviceInfo: DeviceInfo): DetailedBatteryLogExportModel {
        val versionName = appVersionName
        val creator = CreatorExportModel(
            creator = "W&N Energy Monitor",
            creatorVersion = versionName
        )
        // Unit labels come from the configured units through the context and are lowercased,
        // matching the units applied to the summary and row values below.
        val units = UnitsExportModel(
            temperatureUnit = temperatureUnit
                .label(context)
                .lowercase(),
            electricPotentialUnit = electricPotentialUnit
                .label(context)
                .lowercase()
        )
        // The nickname is looked up by device id; capacity becomes a labelled string only when the
        // device reports one and otherwise stays null.
        val deviceNickname = deviceNameRegistry.getAlias(deviceInfo.deviceId)
        val deviceInfoModel = DeviceInfoExportModel(
            nickname = deviceNickname,
            model = deviceInfo.model,
            manufacturer = deviceInfo.manufacturer,
            batteryInfo = BatteryInfoExportModel(
                technology = deviceInfo.technology,
                capacity = deviceInfo.capacity?.let {
                    context.getString(
                        DeviceInfoLabel.CAPACITY_LABEL,
                        PercentFormatter.formatCapacity(it.toInt())
                    )
                }
            )
        )

        // minOf and maxOf throw NoSuchElementException on an empty collection, so a log without
        // states fails here.
        val start = log.states.minOf { it.timestamp } // earliest
        val end = log.states.maxOf { it.timestamp } // latest

        val startDateTimeCell = TimeFormatter.formatDateTime(start)
        val endDateTimeCell = TimeFormatter.formatDateTime(end)

        val size = log.states.size
        var totalTiming = 0L
        var longestTiming = 0L
        var shortestTiming = 0L
        val sortedByTime = log.states
            .sortedWith { state1, state2 -> compareValues(state1.timestamp, state2.timestamp) } //from earliest to the latest
        // Walks consecutive pairs from oldest to newest, and zero means "not yet set", so the
        // first gap sets both extremes. Gaps of 10,000 and 50,000 ms give shortest 10,000, longest
        // 50,000 and total 60,000. With one state the loop adds nothing and all three stay zero.
        sortedByTime.forEachIndexed { index, batteryState ->
                if (index > 0) {
                    val previous = sortedByTime[index.dec()]
                    val currentTiming = batteryState.timestamp - previous.timestamp
                    if (currentTiming > longestTiming || longestTiming == 0L) {
                        longestTiming = currentTiming
                    }
                    if (currentTiming < shortestTiming || shortestTiming == 0L) {
                        shortestTiming = currentTiming
                    }
                    totalTiming += currentTiming
                }
            }
        // n states have n - 1 gaps; a single state has none and gives zero. For example, gaps
        // summing to 90,000 ms over 4 states give 30,000 ms.
        val averageTiming = if (size > 1) totalTiming.div(size - 1) else 0L

        val logPeriodAverageCell = durationFormatter.format(averageTiming)
        val shortestLogCell = durationFormatter.format(shortestTiming)
        val longestLogCell = durationFormatter.format(longestTiming)

        val averageDrainRate = log.averageDrainRate
        // The log-wide averages become labelled per-hour strings only when positive; zero or
        // negative leaves the summary field null.
        val maxDrainRateCell = if (averageDrainRate.toFloat() > 0) {
            context.getString(
                DeviceInfoLabel.DRAIN_RATE_FORMAT,
                NumberFormatHolder.numberFormat.format(averageDrainRate.toFloat()),
            )
        } else null

        val averageChargeRate = log.averageChargeRate
        val maxChargeRateCell = if (averageChargeRate.toFloat() > 0) {
            context.getString(
                DeviceInfoLabel.CHARGE_RATE_FORMAT,
                NumberFormatHolder.numberFormat.format(averageChargeRate.toFloat()),
            )
        } else null

        // Summary temperatures and voltages stay as converted values, not strings; voltages use
        // convert here, while each row uses convertForDisplay.
        val highestTemperature = temperatureUnit.convert(log.highestTemperature)
        val lowestTemperature = temperatureUnit.convert(log.lowestTemperature)
        val averageTemperature = temperatureUnit.convert(log.averageTemperature)

        val minVoltage = electricPotentialUnit.convert(log.lowestVoltage)
        val averageVoltage = electricPotentialUnit.convert(log.averageVoltage)
        val maxVoltage = electricPotentialUnit.convert(log.highestVoltage)

        val logSummary = LogSummaryExportModel(
            startDate = startDateTimeCell,
            endDate = endDateTimeCell,
            length = size,
            shortestInterval = shortestLogCell,
            averageInterval = logPeriodAverageCell,
            longestInterval = longestLogCell,
            averageDrainRate = maxDrainRateCell,
            averageChargeRate = maxChargeRateCell,
            highestTemperature = highestTemperature,
            lowestTemperature = lowestTemperature,
            averageTemperature = averageTemperature,
            lowestVoltage = minVoltage,
            averageVoltage = averageVoltage,
            highestVoltage = maxVoltage,
        )

        // rows collects the states of the day being filled and data the finished days; currentDate
        // and currentDateLong hold the previous state's day and are null only before the first
        // state.
        var rows = ArrayList<BatteryStateExportModel>()
        val data = ArrayList<BatteryLogDayExportModel>()

        var currentDate: String? = null
        var currentDateLong: String? = null

        val sortMethod = generalConfig.exportSortingOrder

        val sortedStates = when (sortMethod) {
            SortOrder.ASC -> log.states.sortedWith { state1, state2 -> compareValues(state1.timestamp, state2.timestamp) }
            SortOrder.DESC -> log.states.sortedWith { state1, state2 -> compareValues(state2.timestamp, state1.timestamp) }
        }

        sortedStates.forEachIndexed { indexState, state ->
            val dateString = TimeFormatter.formatDate(Date(state.timestamp)).replace("/", "-")
            val longDateString = TimeFormatter.formatLongDate(Date(state.timestamp))
            // A new date closes the previous day: its rows are stored under the earlier date and a
            // fresh list is started. Ascending states on days A, A, B store day A with two rows
            // when B arrives, and day B is added after the loop. In descending order the newest
            // day comes first.
            if (currentDate != null && dateString != currentDate) {
                data.add(
                    BatteryLogDayExportModel(
                        date = currentDate,
                        longFormatDate = currentDateLong!!,
                        states = rows,
                    ),
                )
                rows = ArrayList()
            }

            val time = TimeFormatter.formatTime(Date(state.timestamp))

            // As in the CSV mapper, this is the state just before in time for either sort order,
            // and the change-rate rule below is the same, including the empty cell for equal
            // levels.
            val previousState = when (sortMethod) {
                SortOrder.ASC -> sortedStates.getOrNull(indexState.dec())
                SortOrder.DESC -> sortedStates.getOrNull(indexState.inc())
            }

            // Level change in percent per hour relative to the previous state
            val changeRateCell = previousState?.let { prevState ->
                if (state.level < prevState.level ||
                    (state.level == prevState.level && state.level < 100)
                ) {
                    // prevState is older, so both differences are negative and the quotient
                    // positive; a drop from 60% to 57% over 45 minutes gives -3 / -45 * 60 = 4%
                    // per hour.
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

            // Unlike the CSV rows, temperature and voltage stay as converted values, level stays
            // an integer, and the flags below show explicit yes or no labels rather than a blank.
            val temperatureCell = temperatureUnit.convert(state.temperature)

            val voltageCell = electricPotentialUnit.convertForDisplay(state.voltage)

            val statusCell = statusResolver.getStatusText(
                state.level,
                state.isCharging,
                state.isPlugged,
            )
            val chargingCell = when (state.isCharging) {
                true -> context.getString(DeviceInfoLabel.YES_LABEL)
                false -> context.getString(DeviceInfoLabel.NO_LABEL)
            }
            val cablePluggedCell = when (state.isPlugged) {
                true -> context.getString(DeviceInfoLabel.YES_LABEL)
                false -> context.getString(DeviceInfoLabel.NO_LABEL)
            }

            rows.add(
                BatteryStateExportModel(
                    time = time,
                    status = statusCell,
                    levelPercent = state.level,
                    changeRate = changeRateCell,
                    temperature = temperatureCell,
                    voltage = voltageCell,
                    charging = chargingCell,
                    pluggedIn = cablePluggedCell,
                ),
            )
            currentDate = dateString
            currentDateLong = longDateString
        }
        // Adds the last day, which the loop never closes because no later date follows it.
        data.add(
            BatteryLogDayExportModel(
                date = currentDate!!, // report has to have at least 1 state
                longFormatDate = currentDateLong!!,
                states = rows,
            ),
        )
        return DetailedBatteryLogExportModel(
            creatorInfo = creator,
            deviceInfo = deviceInfoModel,
            logSummary = logSummary,
            log = data,
            units = units,
        )
    }
}
