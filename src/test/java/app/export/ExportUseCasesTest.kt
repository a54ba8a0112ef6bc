package app.export

import analytics.AnalyticsTracker
import android.app.Application
import android.net.Uri
import app.analytics.events.AnalyticsEvent
import app.analytics.events.DeviceType
import app.battery.offMainThread
import app.battery.repository.BatteryStateRepository
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery.resetMainDatabase
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceInfoSource
import app.battery5.DeviceNameRegistry
import app.config.AppPreferences
import app.config2.GeneralConfigRepository
import app.core.AppVersionInfo
import app.export2.CsvExporter
import app.export3.ExportWriter
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import app.report2.BatteryReportBuilder
import app.report3.LogRowMapper
import app.report3.ReportBuilder
import app.report3.StatusStringResolver
import battery.BatteryState
import battery.export.JsonLogExporter
import battery.export.TextLogExporter
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import ion3.DurationFormatter
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExportUseCasesTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    private object NoAnalytics : AnalyticsTracker {
        override fun logException(throwable: Throwable) {}
        override fun logEvents(vararg event: AnalyticsEvent) {}
        override fun logEventWithException(event: AnalyticsEvent, throwable: Throwable) {}
        override fun setUserDeviceType(userDeviceType: DeviceType) {}
    }

    @After
    fun closeDatabase() = resetMainDatabase()

    @Test
    fun batteryLogRowsAreExportedAsCsvJsonAndText() {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "4.18"
        val database = MainDatabase.getDatabase(context)
        val prefs = EnumPrefs(context, "ion")
        val appPreferences = AppPreferences(prefs).apply { localNodeId = "phone" }
        val configRepository = GeneralConfigRepository(prefs)
        val connected = ConnectedDeviceRepository(database.connectedDeviceDao)
        val cloud = CloudDeviceRepository(database.cloudDeviceDao)
        val names = DeviceNameRegistry(context, connected, cloud, IonBroadcastMap(context.packageName))
        val durations = DurationFormatter(context)
        val statuses = StatusStringResolver(context)
        val rows = LogRowMapper(context, durations, statuses, configRepository)
        val states = BatteryStateRepository(database.batteryLogDao)
        val useCases = ExportUseCases(
            states,
            ReportBuilder(context, durations, statuses, configRepository, names, AppVersionInfo(context)),
            rows,
            DeviceInfoSource(
                DeviceConnectionRegistry(context, appPreferences, connected, cloud, MonitorConfigStore(prefs)),
                connected,
                cloud,
                BatteryInfoProvider(context, appPreferences, NoAnalytics)
            ),
            CsvExporter(context, configRepository),
            JsonLogExporter(context),
            ExportWriter(context, rows, configRepository),
            TextLogExporter(
                context,
                BatteryReportBuilder(context, statuses, configRepository, names, RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld))
            )
        )
        val now = System.currentTimeMillis()
        offMainThread {
            states.insertStates(listOf(
                BatteryState("a", "phone", now - 3_600_000, 80, 30f, 3900, 2, false, false, null),
                BatteryState("b", "phone", now - 1_800_000, 75, 31f, 3850, 2, false, false, null)
            )).blockingAwait()
        }
        val range = ExportDateRange(now - 7_200_000, now)
        fun export(name: String, run: (Uri) -> ExportResult): String {
            val uri = Uri.parse("content://exports/$name")
            val output = ByteArrayOutputStream()
            shadowOf(context.contentResolver).registerOutputStream(uri, output)
            offMainThread { run(uri) }
            return output.toString()
        }

        val csv = export("log.csv") { useCases.exportCsv("phone", range, it).blockingFirst() }
        val json = export("log.json") { useCases.exportJson("phone", range, it).blockingFirst() }
        val text = export("log.txt") { useCases.exportPlaintext("phone", range, it).blockingFirst() }
        val aiText = export("log-ai.txt") { useCases.exportAiSummary("phone", it).blockingFirst() }

        assertEquals(3, csv.trim().lines().size)
        assertTrue(csv.lines()[1].contains("75%") && csv.lines()[2].contains("80%"))
        assertTrue(json.contains("\"level_percent\":75") && json.contains("\"level_percent\":80"))
        assertTrue(text.contains("Level: 75%") && text.contains("Level: 80%"))
        assertTrue(aiText.contains("\"level_percent\":75"))
    }
}
