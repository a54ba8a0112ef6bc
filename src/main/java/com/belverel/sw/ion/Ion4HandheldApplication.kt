/*
 * Sets up the handheld app process at launch: it picks the production environment, starts Koin
 * with a fixed module list plus the registry's modules, and then runs the startup steps in a set
 * order. The injected fields are lazy Koin delegates, so they resolve on first use and can only be
 * read after startKoin has run in onCreate. Node identity is settled before the monitor config is
 * migrated and updated, because those steps key on the stored local node id. Remote config,
 * purchase restore, the report device type and ads setup come last.
 */
package com.belverel.sw.ion

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.AppCheckProviderFactory
import com.google.firebase.appcheck.FirebaseAppCheck
import com.belverel.galsalia.config.MonitorConfig
import app.ads.AdsInitializer
import analytics.AnalyticsTracker
import app.billing.BillingService
import app.core.AppVersionInfo
import core.logApp
import device.DeviceType as DeviceCategory
import di.AppModuleRegistry
import di.AppModules
import env.AppEnvironment
import app.analytics.events.DeviceType
import app.format.NumberFormatHolder
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.haptics.VibrationHelper
import device.type.DeviceType as HardwareType
import app.identity.IdGenerator
import app.identity.IdPrefix
import app.di.*
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceNameRegistry
import app.monitor3.MonitorConfigMigration
import app.monitor3.MonitorConfigStore
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import app.config.AppPreferences
import app.remoteconfig.RemoteConfigManager
import report.ReportService
import signin.signInModule
import app.time.TimeFormatter
import app.util.JsonUtils
import app.util.TimeUtils

/** Application for I4. */
open class Ion4HandheldApplication : MultiDexApplication() {
  /**
   * Each injected field is resolved on its first access, not at construction; the field names do
   * not match their types, so go by the type.
   */
  private val settingsStore: VibrationHelper by inject()

  private val authProvider: AnalyticsTracker by inject()

  private val nodeStore: AppPreferences by inject()

  private val deviceStore: GeneralConfigRepository by inject()

  private val syncService: MonitorConfigStore by inject()

  private val configStore: MonitorConfigMigration by inject()

  private val peerStore: BatteryInfoProvider by inject()

  private val scheduleStore: RemoteConfigManager by inject()

  private val profileStore: BillingService by inject()

  private val nodeRepository: DeviceNameRegistry by inject()

  private val appCheckFactory: AppCheckProviderFactory by inject()

  private val localService: AdsInitializer by inject()

  private val reportService: ReportService by inject()

  private val database: AppVersionInfo by inject()

  /**
   * Read once from the version info and reused by both the config update and the log line in
   * applyConfigVersion.
   */
  private val configVersionLazy: Long by lazy { database.versionCode }

  /**
   * Built when the object is constructed but only handed to Koin in onCreate, in this order, ahead
   * of the registry's modules.
   */
  private val koinModules: List<Module> =
    listOf(
      AppModules.appModule(),
      signInModule,
      versionModule,
      dataModule,
      toolsModule,
      notificationModule,
      networkModule,
      broadcastModule,
      storageModule,
      integrationModule,
      mediaModule,
      featureModule,
      jobModule,
      keyModule,
      proxyModule,
      analyticsModule,
      quotaModule,
      AppModules.activityModule(),
      AppModules.broadcastModule(),
      AppModules.wearableModule(),
      AppModules.syncModule(),
      AppModules.coreModule2(),
      AppModules.serviceModule(),
      AppModules.analyticsModule(),
      AppModules.handheldModule(),
      ExtraModules.deviceModule(),
      sensorModule,
      ExtraModules.extraModule(),
      AppModules.appDependencyModule(),
      AppModules.dataModule(),
      sessionModule,
      syncModule
    )

  /** Current general config. */
  protected val formatConfig: GeneralConfig
    get() = deviceStore.current

  companion object {
    /**
     * Set in onCreate to the running application.
     */
    private var instance: Ion4HandheldApplication? = null
  }


  override fun attachBaseContext(context: Context) {
    super.attachBaseContext(context)
    // Runs right after the base context is attached, before onCreate.
    MultiDex.install(this)
  }

  override fun onCreate() {
    super.onCreate()
    // Configure app environment
    AppEnvironment.apply {
      mode = AppEnvironment.Mode.PRODUCTION
      isLoggingEnabled = false
    }
    // Assigned before Koin starts, so it is already set while the modules load.
    instance = this

    val allModules = mutableListOf<Module>()
    allModules.addAll(koinModules)
    allModules.addAll(AppModuleRegistry.modules())

    startKoin {
      androidContext(this@Ion4HandheldApplication)
      modules(allModules)
    }

    initFirebase()
    // Must come before applyConfigVersion: on a first launch the local node id is empty until this
    // call creates and stores it.
    initNodeIdentity()

    // Each formatConfig read goes back to the repository's current value.
    applyFormatting()
    applyConfigVersion()
    scheduleStore.fetchRemoteConfig()
    profileStore.restorePurchases()

    reportService.setDeviceType(DeviceType.Handheld)
    startSync()
  }

  /** Initialize Firebase apps. */
  private fun initFirebase() {
    FirebaseApp.initializeApp(this)
    // getInstance works on the default app, so it needs initializeApp to have run first.
    val appCheck: FirebaseAppCheck = FirebaseAppCheck.getInstance();
    appCheck.installAppCheckProviderFactory (
      appCheckFactory
    )
  }

  /** Create or pull the node ID from storage. */
  private fun initNodeIdentity() {
    // Set device for monitoring:
    MonitorConfig.defaultHardwareType = HardwareType.Phone
    // Device types are set before any node is registered.
    peerStore.deviceType = DeviceCategory.Phone
    authProvider.setUserDeviceType(DeviceType.Handheld)

    // A non-empty stored id means an earlier launch; if the registry has no name for it, it is
    // registered again with the device name.
    if (nodeStore.localNodeId.isNotEmpty()) {
      if (nodeRepository.getName(nodeStore.localNodeId) == null) {
        /* The device node wasn't found. */
        nodeRepository.onPurchaseCompleted(nodeStore.localNodeId, peerStore.deviceName)
      }
      // Existing nodes are marked as having accepted the privacy policy, while new ones are set to
      // false below.
      nodeStore.setPrivacyPolicyAccepted(true)
      logApp("I4-APP: local node id: ${nodeStore.localNodeId}")
    } else {
      /* No node-id found in storage. Create a new one and register it. */
      val deviceInfo = peerStore.observeInfo()
      // The id input is the device info JSON with the current millis appended, so the same device
      // gives different input each time; with JSON {"a":1} and time 5000 it is {"a":1}5000.
      val nodeId = IdGenerator.makeId(
        IdPrefix.HandheldDevice,
        JsonUtils.toJsonString(deviceInfo) + TimeUtils.nowMillis()
      )
      // Stored before registration so every later read of localNodeId sees the new id.
      nodeStore.localNodeId = nodeId
      nodeRepository.onPurchaseCompleted(nodeId, peerStore.deviceName)
      nodeStore.setPrivacyPolicyAccepted(false)
      logApp("I4-APP: new local node id: ${nodeStore.localNodeId}")
    }
  /* Track the first launch time. */
    if (nodeStore.getFirstLaunchTime() == -1L) nodeStore.setFirstLaunchTime(TimeUtils.nowMillis())

  }

  /** Transfer user format selections to formatting tools. */
  @Suppress("DEPRECATION")
  private fun applyFormatting() {
    // Minimum and maximum both get the precision, fixing the fraction digit count; with 2, 3.5
    // shows as 3.50. The compact format gets only a maximum.
    NumberFormatHolder.numberFormat.minimumFractionDigits = formatConfig.decimalPrecision
    NumberFormatHolder.numberFormat.maximumFractionDigits = formatConfig.decimalPrecision
    NumberFormatHolder.compactFormat.maximumFractionDigits = formatConfig.decimalPrecision
    settingsStore.enabled = formatConfig.hapticFeedback
    TimeFormatter.setFormats(formatConfig.dateFormat, formatConfig.timeFormat)
  }

  private fun applyConfigVersion() {
    // Runs the migration once. The flag is set only after migrateMonitorConfig returns, so if that
    // call throws, the next launch tries again.
    if (!nodeStore.isV418MigrationFlag) {
      configStore.migrateMonitorConfig(nodeStore.localNodeId)
      nodeStore.setV418MigrationFlag(true)
    }
    // Runs on every launch and stamps the current version code and the handheld notify setting
    // into this node's config.
    syncService.updateConfig(nodeStore.localNodeId) {
      it.appVersion = configVersionLazy
      it.notifyOnHandheld = true
    }
    logApp("I4-APP: Set config version $configVersionLazy")
  }

  private fun startSync() {
    localService.initialize(this)
  }
}
