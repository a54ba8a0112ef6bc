/*
 * Declares the Koin modules that put the app's trackers, report and summary builders, broadcast
 * components and Firebase singletons into one dependency container. Each `single` is built the
 * first time it is requested and then shared, while `factory` makes a new object on every request.
 * Each bare get() is resolved by Koin from the type of the matching constructor parameter. Every
 * such type must therefore be declared in a module loaded into the same container, or resolution
 * fails when the object is first built.
 */
package app.di

import aiconfig.AIConfigRepository
import analytics.AnalyticsTracker
import analytics.FirebaseAnalyticsTracker
import app.billing2.BillingReceiverRegistrar
import app.broadcast.BroadcastRegistrar
import app.broadcast.IonEventReceiver
import app.core.AppVersionInfo
import app.dailysummary.AIDailySummaryNotificationProcessor
import app.report2.AiFeatureGate
import app.report2.BatteryReportBuilder
import app.session.SessionTracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Koin module that provides the session tracker.
 */
val sessionModule = module {
        single { SessionTracker(androidContext(), get(), get()) }
}

/**
 * Koin module for AI report generation and daily summary processing.
 */
val syncModule = module {
        single { AIConfigRepository(get()) }

        single { BatteryReportBuilder(androidContext(), get(), get(), get(), get()) }

        single { AiFeatureGate(get(), get(), get(), get()) }

        // The twenty get() calls line up one-to-one with the constructor's parameters after the
        // context. Adding or removing a constructor parameter means adding or removing a get()
        // here as well.
        single {
                AIDailySummaryNotificationProcessor(
                        androidContext(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get()
                )
        }
}

val analyticsModule = module {
        // getInstance needs the application context, while Crashlytics below takes none. Both are
        // kept as singles so all injected users share one instance.
        single { FirebaseAnalytics.getInstance(androidContext()) }
        single { FirebaseCrashlytics.getInstance() }
        // Bound under the AnalyticsTracker interface, so classes that ask for AnalyticsTracker get
        // this implementation without naming it.
        single<AnalyticsTracker> { FirebaseAnalyticsTracker(get(), get()) }
}

/**
 * Koin module that provides device/version data.
 */
val versionModule = module {
        single { AppVersionInfo(androidContext()) }
}

/** Broadcast maps keyed by the app's package name and the components that send and receive them */
val dataModule = module {
        single { IonBroadcastMap(androidContext().packageName) }
        single { BroadcastRegistrar(androidContext(), get(), get(), get(), get()) }
        single { androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(androidContext()) }
        // A factory, so every request gets a new receiver instead of a shared one.
        factory { IonEventReceiver(androidContext(), get()) }
        single { BillingBroadcastMap(androidContext().packageName) }
        single { BillingReceiverRegistrar(androidContext(), get()) }
}
/**
 * Each of these hands its module DSL scope to an outside declarer. The val names do not match the
 * declarer names (for example mediaModule uses JsonConverterModule), so trace a binding by the
 * declarer.
 */
val toolsModule = module { ToolsModule.declare(this) }
val networkModule = module { IonModuleDefinition.instance.defineIonModule(this) }
val broadcastModule = module { AppModule.instance.configure(this) }
val storageModule = module { StorageModule.declare(this) }
val integrationModule = module { IntegrationModule.declare(this) }
val mediaModule = module { JsonConverterModule.declare(this) }
val featureModule = module { DependencyModule.declare(this) }
val keyModule = module { KeyModule.declare(this) }
val proxyModule = module { ProxyModule.declare(this) }
val notificationModule = module { NotificationModule.declare(this) }
val quotaModule = module { QuotaModule.declare(this) }
val jobModule = module { JobModule.declare(this) }
val geoModule = module { BillingModuleDefinition.instance.defineBillingModule(this) }
val sensorModule = module { SensorModule.declare(this) }
