/*
 * Binds the NotificationBuilder type to one WearNotifier, so consumers asking for
 * NotificationBuilder receive it.
 */
package app.di

import android.content.Intent
import analytics.AnalyticsTracker
import app.battery5.BatteryInfoProvider
import app.billing.BillingService
import app.config.AppPreferences
import ion3.DurationFormatter
import app.monitor3.MonitorConfigStore
import app.notify.NotificationBuilder
import app.notify.WearNotifier
import app.solar.ThemeProvider
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Three of WearNotifier's inputs are Intents that Koin finds by name qualifier; each needs a
 * definition with exactly that string, or building WearNotifier fails.
 */
internal val LaunchIntentFactory = module {
    // Registered under NotificationBuilder only, so get<WearNotifier>() would not find this
    // definition.
    single<NotificationBuilder> {
        // WearNotifier gets androidContext() directly and shares BillingService, AnalyticsTracker
        // and IonBroadcastMap with the monitors that later take it as NotificationBuilder.
        WearNotifier(
            context = androidContext(),
            monitorConfigRepository = get<MonitorConfigStore>(),
            appConfigRepository = get<AppPreferences>(),
            localDeviceInfo = get<BatteryInfoProvider>(),
            launchIntent = get<Intent>(named("launch_activity")),
            zalvoNorIntent = get<Intent>(named("ai_analyst_activity")),
            troubleshootingIntent = get<Intent>(named("troubleshooting_activity")),
            durationFormatter = get<DurationFormatter>(),
            billingRepository = get<BillingService>(),
            analytics = get<AnalyticsTracker>(),
            solarRepository = get<ThemeProvider>(),
            broadcasts = get<IonBroadcastMap>()
        )
    }
}
