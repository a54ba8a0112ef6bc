/*
 * Registers Koin dependency definitions for the app. activityModule builds navigation Intents,
 * most of them tagged with the local node id from AppPreferences. The analytics and data modules
 * wire ad and export/report classes together. Other modules are pulled in from separate objects so
 * every module can be referenced from one place. Every definition calls androidContext(), so it
 * resolves only after the Koin start-up has supplied a Context.
 */
package app.di2

import android.content.Intent
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.FileExportRewardStore
import app.battery5.DeviceNameRegistry
import app.config.AppPreferences
import app.config2.GeneralConfigRepository
import app.core.AppVersionInfo
import app.export.ExportUseCases
import app.export2.CsvExporter
import app.export3.ExportWriter
import app.report3.LogRowMapper
import app.report3.ReportBuilder
import app.report3.StatusStringResolver
import battery.export.JsonLogExporter
import battery.export.TextLogExporter
import ion3.DurationFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each factory builds a new Intent per lookup, so localNodeId is read from preferences at request
 * time rather than captured once. Callers fetch these by string qualifier, and a mismatched name
 * fails resolution at runtime.
 */
val activityModule = module {
    factory(named("dashboard_activity")) {
        Intent(androidContext(), com.belverel.sw.ion.ui_v2.log_viewer.BatteryLogViewerActivity::class.java).apply {
            putExtra("device_id", get<AppPreferences>().localNodeId)
        }
    }
    factory(named("launch_activity")) {
        Intent(androidContext(), com.belverel.sw.ion.ui_v2.launch.HandheldServiceLaunchActivity::class.java).apply {
            putExtra("device_id", get<AppPreferences>().localNodeId)
        }
    }
    // Unlike its siblings, this Intent carries no "device_id" extra.
    factory(named("onboarding_activity")) {
        Intent(androidContext(), com.belverel.sw.ion.ui_v2.onboarding.OnboardingActivity::class.java)
    }
    factory(named("ai_analyst_activity")) {
        com.belverel.sw.ion.ui_v2.ai_analyst.ZalvoNorActivity.createIntent(
            androidContext(),
            get<AppPreferences>().localNodeId
        )
    }
    factory(named("troubleshooting_activity")) {
        com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingActivity.createIntent(
            androidContext(),
            get<AppPreferences>().localNodeId
        )
    }
}
val broadcastModule = BroadcastModule.module
val extraModule = ExtraModule.module
val syncModule = SyncModule.module
val wearableModule = WearableModule.module
val coreModule = CoreModule2.module
val analyticsModule = module {
    // The four positional get() calls resolve constructor parameters by type, and the instance is
    // created lazily on first request. A type missing from the loaded modules fails only at that
    // moment.
    single<AdsInitializer> {
        AdsInitializer(get(), get(), get(), get())
    }
    single<FileExportRewardStore> {
        FileExportRewardStore(get())
    }
    // factory, so each injection point gets its own listener, while the dependency it receives is
    // resolved from the graph.
    factory<AdAnalyticsListener> {
        AdAnalyticsListener(get())
    }
}
val serviceModule = ServiceModule.module
val handheldModule = HandheldModule.module
val appModule = AppModule.module
val dataModule = module {
    single<ExportUseCases> {
        // Eight dependencies are resolved by parameter type, so reordering constructor parameters
        // of the same type would silently swap them.
        ExportUseCases(get(), get(), get(), get(), get(), get(), get(), get())
    }
    // One shared instance serves both ReportBuilder and LogRowMapper below.
    single<StatusStringResolver> {
        StatusStringResolver(context = androidContext())
    }
    // Declared as factory, so each request yields a fresh builder, while the collaborators it
    // receives are shared singles.
    factory<ReportBuilder> {
        ReportBuilder(
            context = androidContext(),
            durationFormatter = get<DurationFormatter>(),
            statusResolver = get<StatusStringResolver>(),
            configRepository = get<GeneralConfigRepository>(),
            deviceNameRegistry = get<DeviceNameRegistry>(),
            appVersionInfo = get<AppVersionInfo>()
        )
    }
    single<LogRowMapper> {
        LogRowMapper(
            context = androidContext(),
            durationFormatter = get<DurationFormatter>(),
            statusResolver = get<StatusStringResolver>(),
            configRepository = get<GeneralConfigRepository>()
        )
    }
    single<CsvExporter> {
        CsvExporter(
            context = androidContext(),
            configRepository = get()
        )
    }
    single<JsonLogExporter> {
        JsonLogExporter(context = androidContext())
    }
    single<TextLogExporter> {
        TextLogExporter(context = androidContext(), converter = get())
    }
    single<ExportWriter> {
        ExportWriter(context = androidContext(), logEntryMapper = get(), generalConfigRepository = get())
    }
}
