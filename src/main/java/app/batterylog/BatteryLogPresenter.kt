/*
 * Drives the battery log screen. setDevice loads the device's daily logs on the io scheduler, keys
 * them by formatted date in days, and publishes the chosen day to BatteryLogDataSource for the
 * pages. It also follows the device's sync state to open or close the connect dialog and re-read
 * the log. Export runs onExportRequested, setExportFormat, setDateRange and onExportFileSelected
 * in that order, each storing what the next one needs. onDetach ends both the Rx subscriptions and
 * the coroutine.
 */
package app.batterylog

import android.net.Uri
import app.ads.FileExportRewardStore
import app.battery.repository.BatteryStateRepository
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.billing.BillingService
import app.billing3.Feature
import app.config2.AxisMode
import app.config2.GeneralConfigRepository
import app.devicedata.CombinedDeviceDataRepository
import app.devicedata.CombinedDeviceDataRepository.LogState
import app.export.ExportDateRange
import app.export.ExportResult
import app.export.ExportUseCases
import app.solar.ThemeProvider
import app.solar.model.Palette
import app.time.TimeFormatter
import battery.BatteryLog
import dates.DayRange
import export2.ExportFormat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import mvp.BasePresenter

/**
 * Shows a device's battery log one day at a time, syncs it from the device, and exports a range of
 * days to a file.
 */
class BatteryLogPresenter(
    private val repository: BatteryStateRepository,
    private val dataSource: BatteryLogDataSource,
    private val configRepository: GeneralConfigRepository,
    private val themeProvider: ThemeProvider,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val billing: BillingService,
    private val rewardStore: FileExportRewardStore,
    private val exportUseCases: ExportUseCases,
    private val deviceData: CombinedDeviceDataRepository,
    private val deviceRegistry: DeviceConnectionRegistry
) : BasePresenter<BatteryLogView>() {

    private val disposables = CompositeDisposable()
    private val scope = MainScope()
    /**
     * Empty until setDevice. Every repository and registry call uses it, so setDevice must come
     * first.
     */
    private var deviceId = ""
    /**
     * The keys keep the order in which each date first appears, and each date holds the last log
     * formatted to it.
     */
    private var days: Map<String, BatteryLog> = emptyMap()
    /**
     * Survives refreshLog, so the user's day stays selected while it still exists.
     */
    private var selectedDate: String? = null
    private var exportFormat = ExportFormat.TXT
    private var exportRange: ExportDateRange? = null

    fun getChartPreferences(): Palette = themeProvider.theme

    /**
     * Prefers the user's alias, then the registry name, then the raw id.
     */
    private fun deviceName() = deviceNameRegistry.getAlias(deviceId) ?: deviceNameRegistry.getName(deviceId) ?: deviceId

    fun setDevice(deviceId: String) {
        this.deviceId = deviceId
        view?.setDeviceTitle(deviceName())
        applyPalette()
        refreshLog()
        // distinctUntilChanged stops a repeated state from reopening the dialog or re-reading the
        // log. A device with no entry maps to null, which onLogState ignores.
        scope.launch {
            deviceData.logStatesFlow.map { it[deviceId] }.distinctUntilChanged().collect(::onLogState)
        }
    }

    /**
     * The device's log request, as it stands and changes: waiting shows the connect dialog; the
     * stored log is then re-read, or the sync error shown.
     */
    private fun onLogState(state: LogState?) {
        when (state) {
            LogState.Awaiting -> view?.showDeviceConnect(deviceName(), deviceRegistry.getDeviceType(deviceId))
            LogState.Ready -> {
                view?.dismissDeviceConnect()
                refreshLog()
            }
            LogState.Error -> {
                view?.dismissDeviceConnect()
                view?.showSyncError()
            }
            null -> {}
        }
    }

    /**
     * Reads the config once, so the chart colours and the axis label use the same right-axis mode.
     */
    private fun applyPalette() {
        val config = configRepository.current
        view?.applyPalette(themeProvider.theme)
        view?.applyChartPalette(themeProvider.theme, config.rightAxisMode)
        view?.showRightAxisMode(config.rightAxisMode, config.temperatureUnit, config.electricPotentialUnit)
    }

    fun refreshLog() {
        // Published first, so the pages show loading until the logs arrive.
        dataSource.publish(LoadingEvent)
        show(repository.getDailyStates(deviceId)) { logs ->
            days = logs.associateBy { TimeFormatter.formatDate(it.timestampMillis()) }
            if (days.isEmpty()) {
                dataSource.publish(EmptyEvent)
                view?.hideDateSlider(themeProvider.theme)
            } else {
                view?.setDateOptions(days.keys.toList())
                view?.showDateSlider(themeProvider.theme)
                // Keeps the previous day when it is still present, otherwise takes the last key.
                // With keys A, B and C and B selected, B stays; with nothing selected, C is
                // chosen.
                val date = selectedDate?.takeIf(days::containsKey) ?: days.keys.last()
                selectDate(date, false)
                view?.selectDateInPicker(date)
            }
        }
    }

    fun selectDate(date: String, fromUser: Boolean) {
        selectedDate = date
        // A date not in days publishes EmptyEvent, yet it still becomes the selection.
        dataSource.publish(days[date]?.let(::LoadedViewState) ?: EmptyEvent)
    }

    fun onMonthlyViewSelected() {
        // Publishes a multi-day log without touching selectedDate, so the next refresh shows the
        // selected day again.
        show(repository.getStatesForDays(deviceId, 30).toObservable()) { dataSource.publish(LoadedViewState(it)) }
    }

    fun setChartLoading(loading: Boolean) {
        view?.setLoading(loading)
    }

    /**
     * The outcome comes back through logStatesFlow to onLogState, not through this call.
     */
    fun forceRequestSync() = deviceData.requestDeviceBatteryLog(deviceId)

    fun onPrimaryAction() = refreshLog()

    fun onSecondaryAction() {
        view?.dismissDeviceConnect()
    }

    fun onNoOpAction() {}

    fun onMonitorClicked() {
        view?.openConfiguration()
    }

    fun onFilterClicked() {
        view?.showDateControls()
    }

    fun toggleRightAxis() {
        view?.showRightAxisMenu()
    }

    fun selectRightAxisMode(mode: AxisMode) {
        // The commit comes before applyPalette, so the config it re-reads already carries the new
        // mode.
        configRepository.commit { it.rightAxisMode = mode }
        applyPalette()
    }

    /**
     * A purchase allows export on its own. Otherwise a stored reward does, and a successful export
     * spends it.
     */
    private fun canExport() = billing.isPurchased(Feature.FileExports) || rewardStore.hasFileExportReward

    fun onExportRequested() {
        if (canExport()) view?.showExportDialog() else view?.showRewardedAdDialog()
    }

    /**
     * Re-runs the export check: the export dialog shows once either condition holds, and the
     * rewarded-ad dialog shows otherwise.
     */
    fun refreshPremiumState() = onExportRequested()

    /** The date picker counts days from UTC midnights: a local time goes to it, and comes back, on the same date. */
    private fun toPickerDay(time: Long) = (time + TimeZone.getDefault().getOffset(time)).let { it - it % TimeUnit.DAYS.toMillis(1) }

    /**
     * Inverse of toPickerDay. In a zone at UTC+2, a local 01:00 is 23:00 UTC the day before.
     * toPickerDay adds 2 hours and truncates to that date's UTC midnight, and this subtracts the 2
     * hours again to reach local midnight.
     */
    private fun fromPickerDay(day: Long) = day - TimeZone.getDefault().getOffset(day)

    fun setExportFormat(format: ExportFormat) {
        exportFormat = format
        val now = System.currentTimeMillis()
        // The first entry's time starts the range. With no logs, the range and the selection both
        // collapse to today.
        val first = days.values.firstOrNull()?.timestampMillis() ?: now
        val selection = selectedDate?.let(days::get)?.timestampMillis() ?: now
        view?.showDateRangePicker(themeProvider.theme.datePickerStyle, DayRange(toPickerDay(first), toPickerDay(now)), toPickerDay(selection))
    }

    fun setDateRange(start: Long, end: Long) {
        // Adding one day makes the range end at the local midnight after the last picked day, so
        // that day is exported whole.
        exportRange = ExportDateRange(fromPickerDay(start), fromPickerDay(end + TimeUnit.DAYS.toMillis(1)))
        view?.launchFileCreation(exportFormat.mimeType, "battery_log_$deviceId${exportFormat.extension}")
    }

    fun onExportFileSelected(uri: Uri) {
        val range = exportRange ?: return
        // Any format other than CSV and JSON, TXT included, goes to the plaintext exporter.
        val export = when (exportFormat) {
            ExportFormat.CSV -> exportUseCases.exportCsv(deviceId, range, uri)
            ExportFormat.JSON -> exportUseCases.exportJson(deviceId, range, uri)
            else -> exportUseCases.exportPlaintext(deviceId, range, uri)
        }
        // The exporters answer Cancelled once the file is written and closed, Completed when closing fails.
        show(export.filter { it != ExportResult.Pending }.take(1), { view?.showExportError() }) {
            if (it == ExportResult.Completed) {
                view?.showExportError()
            } else {
                // Only users without the purchase lose their reward here.
                if (!billing.isPurchased(Feature.FileExports)) rewardStore.hasFileExportReward = false
                // Falls back to the whole URI text when the URI has no last path segment.
                view?.showExportSuccess(uri.lastPathSegment ?: uri.toString())
                view?.shareFile(uri)
            }
        }
    }

    /**
     * Subscribes on io and delivers on the main thread, so callbacks can touch the view. The
     * throwable is dropped and onError runs instead, by default the error dialog.
     */
    private fun <T : Any> show(source: Observable<T>, onError: () -> Unit = { view?.showErrorDialog() }, onNext: (T) -> Unit) {
        disposables.add(
            source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext) { onError() }
        )
    }

    override fun onDetach() {
        // clear disposes the current subscriptions and still accepts new ones. Cancelling scope
        // stops the logStatesFlow collector started in setDevice.
        disposables.clear()
        scope.cancel()
    }
}
