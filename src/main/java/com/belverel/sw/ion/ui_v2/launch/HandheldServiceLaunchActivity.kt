/*
 * Routes app launch to its first screen. If onboarding has not been viewed, it opens onboarding.
 * Otherwise it may ask once for a battery-optimisation exemption, then for notification
 * permission, and then starts monitoring. Each prompt moves on to the next step whatever the user
 * answers. When the combined monitor is not running, a delayed handler runnable and an IO
 * coroutine both try to open the device list. The delayElapsed flag and the job cancel let the
 * timeout stop the coroutine from opening it a second time. A wearable monitor is started as well
 * when neither service runs and remote-interval monitoring is enabled and purchased.
 */
package com.belverel.sw.ion.ui_v2.launch

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import analytics.AnalyticsTracker
import app.binding.ProgressOverlayBinding
import app.billing.BillingService
import app.billing3.Feature
import app.config.AppPreferences
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.contracts.IgnoreBatteryOptimisationContract
import app.core.AppLog
import app.util.runSafely
import app.ext.setLightStatusBar
import app.ext.toggleLightStatusBar
import app.monitor3.MonitorConfigStore
import app.remoteconfig.RemoteConfigManager
import app.scheduling2.NotificationPermissionChecker
import app.service.CoreServiceStarter
import app.solar.ThemeProvider
import app.util.TimeUtils
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.service.EM4WearableMonitorService
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import com.belverel.sw.ion.service.HandheldMonitorRestartService
import com.belverel.sw.ion.ui_v2.device_list.main.DeviceListActivity
import com.belverel.sw.ion.ui_v2.onboarding.OnboardingActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

public class HandheldServiceLaunchActivity : AppCompatActivity() {

    private var themeManager : ThemeProvider = get()
    private val preferences : AppPreferences = get()
    private val remoteIntervalProvider : GeneralConfigRepository = get()
    private val featureFlags : BillingService = get()
    private val appSettings : RemoteConfigManager = get()
    private val serviceStarter : CoreServiceStarter = get()
    private val logger : AnalyticsTracker = get()
    private val notificationPermissions: NotificationPermissionChecker = get()
    private val configMapper : MonitorConfigStore = get()

    /**
     * Posts the start timeout. pendingStart keeps the runnable so onDestroy can remove it.
     */
    private val handler = Handler()

    /**
     * These are lazy so the intents are built on first use, once the activity has a context.
     */
    private val onboardingIntent by lazy { OnboardingActivity.createIntent(this, true) }
    private val deviceListIntent by lazy { DeviceListActivity.newIntent(this) }
    /**
     * Tracks whether applyColors has set the light status bar flag, so the flag is toggled only
     * when the theme changes. Because it starts false, a dark theme needs no toggle at first.
     */
    private var statusBarLight = false

    /**
     * Holds the coroutine from launchAwaitMonitorService so that onStartTimeout can cancel it.
     */
    private var awaitJob: Job? = null
    /**
     * Set by the timeout before it cancels the job, so a coroutine that gets past its delay can
     * see that the list was already opened.
     */
    private var delayElapsed = false

    /**
     * Registered only inside requestBatteryOptimisationExemption, which runs only from onCreate,
     * as result launchers must be registered before the activity starts.
     */
    private lateinit var batteryOptimisationContract : ActivityResultLauncher<Unit>
    private var pendingStart: Runnable? = null
    private lateinit var binding: ProgressOverlayBinding

    companion object {
        fun createIntent(context: Context) = Intent(context, HandheldServiceLaunchActivity::class.java)
    }

    private fun applyColors() {
        binding.contentLayout.setBackgroundColor(themeManager.theme.backgroundPrimary)
        binding.icon.setColorFilter(foregroundColor)
        binding.message.setTextColor(foregroundColor)

        if (themeManager.theme.themeSetting.isDark) { //for dark themes
            window.statusBarColor = themeManager.theme.backgroundPrimary
            if (statusBarLight) {
                toggleLightStatusBar()
                statusBarLight = false
            }
        } else {
            window.statusBarColor = themeManager.theme.backgroundPrimary
            if (!statusBarLight) {
                setLightStatusBar()
                statusBarLight = true
            }
        }

        window.navigationBarColor = Color.BLACK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate, as the splashscreen library
        // requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        binding = ProgressOverlayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyColors()

        // Onboarding takes priority. The battery prompt appears only if it was never requested,
        // the app is not already exempt, and remote config asks for it.
        if(!preferences.isOnboardingViewed) // run onboarding if it hasn't been viewed yet
            openOnboarding()
        else if(!isBatteryPromptShown && !isIgnoringBatteryOptimizations2 && appSettings.isRequestIgnoreBatteryOptimisationOnAppLaunch) { //ask for exemption first time and if not already
            requestBatteryOptimisationExemption()
        } else {
            proceedAfterPermissions()
        }
    }

    /**
     * Show the onboarding screen.
     */
    private fun openOnboarding() {
        startActivity(onboardingIntent)
        finish()
    }

    private fun requestBatteryOptimisationExemption() {
        // The same conditions are checked again, so any path that does not show the prompt falls
        // through to proceedAfterPermissions.
        if(appSettings.isRequestIgnoreBatteryOptimisationOnAppLaunch) {
            try {
                if (!isBatteryPromptShown && !isIgnoringBatteryOptimizations2) {
                    batteryOptimisationContract = registerForActivityResult(IgnoreBatteryOptimisationContract()) { onBatteryOptimisationResult(it) }
                    // The request is recorded before launching, so the prompt is marked as shown
                    // even if launch throws.
                    preferences.isIgnoreBatteryOptimisationRequested = true
                    batteryOptimisationContract.launch(Unit)
                } else proceedAfterPermissions()
            } catch(e : Exception) {
                logger.logException(e)
                proceedAfterPermissions() // we catch any issues and proceed with launch
            }
        } else proceedAfterPermissions()
    }

    private fun onBatteryOptimisationResult(granted: Boolean) {
        proceedAfterPermissions() // we should proceed either way
    }

    private fun proceedAfterPermissions() {
        // Notification permission is asked only when notifications are off. Otherwise monitoring
        // starts directly.
        if(!notificationPermissions.areNotificationsEnabled()) {
            requestNotificationPermission()
        } else // notification permission is already granted
            startMonitoring()
    }

    private fun startMonitoring() {
        // If the service is already running, the list opens at once after any due restart.
        // Otherwise opening waits for whichever comes first: the configured launch timeout or the
        // coroutine.
        if(isCombinedMonitorRunning) {
            restartIfDue()
            openDeviceList()
        } else {
            // open the device list after a timeout, while waiting for the monitor service to start
            pendingStart = Runnable { onStartTimeout() }
            handler.postDelayed(pendingStart!!, if (isCombinedMonitorRunning) 1500L else appSettings.coreServiceLaunchTimeoutMs)
            launchAwaitMonitorService()
        }

        // The wearable monitor starts only when the combined monitor is not running at this point,
        // the wearable monitor is not already running, the remote-interval setting is on, and the
        // feature is purchased.
        if(!isCombinedMonitorRunning && !isWearableMonitorRunning && remoteIntervalSettings.remoteIntervalMonitorEnabled && featureFlags.isPurchased(Feature.RemoteIntervalMonitor)) {
            startWearableMonitor()
        }
    }

    private fun onStartTimeout() {
        // The flag is set before cancelling, so a coroutine already past its delay still skips
        // opening the list.
        delayElapsed = true
        awaitJob?.cancel()
        openDeviceList()
    }

    private fun launchAwaitMonitorService() {
        // Waits 1500 ms, starts the combined service, then opens the list unless the timeout
        // already did. For example, with a 3000 ms timeout the coroutine opens the list at about
        // 1500 ms, and onDestroy later removes the pending runnable.
        awaitJob = CoroutineScope(Dispatchers.IO).launch {
            delay(1500)
            serviceStarter.startCoreService(EM5CombinedMonitorService.Companion)
            if (delayElapsed) return@launch  // the start timeout already opened the device list
            openDeviceList()
        }
    }

    private fun startWearableMonitor() {
        EM4WearableMonitorService.start(applicationContext)
    }

    private fun openDeviceList() {
        startActivity(deviceListIntent)
        finish()
    }

    private fun restartIfDue() {
        // The hour count is truncated, so 23.9 hours counts as 23. With a 24-hour setting, 30
        // hours triggers a restart and 23.9 hours does not.
        val timeSinceLastRestart = TimeUnit.MILLISECONDS.toHours(TimeUtils.nowMillis() - preferences.getLastMonitorRestartMillis())
        AppLog.log("Hours since last restart = $timeSinceLastRestart. restart every ${restartConfig.monitorServiceAutoRestartHours} hours")

        if(timeSinceLastRestart >= restartConfig.monitorServiceAutoRestartHours) {
            AppLog.log("Restarting")
            restartMonitorService()
        }
    }

    private fun restartMonitorService() {
        HandheldMonitorRestartService.start(applicationContext)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code and grant results are not inspected. Granting and denying both continue
        // to startMonitoring.
        startMonitoring() //if we get permission or deny it, start monitoring anyways
    }

    override fun onDestroy() {
        // Removing the runnable stops the timeout from firing after the activity is destroyed.
        pendingStart?.let { handler.removeCallbacks(it) }
        super.onDestroy()
    }

    private fun requestNotificationPermission() {
        val shouldRequest = !notificationPermissions.areNotificationsEnabled()
        val permissions = mutableListOf<String>()
        // POST_NOTIFICATIONS exists only from API 33. On older versions the list stays empty and
        // monitoring starts without a request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && shouldRequest)
            permissions.add(android.Manifest.permission.POST_NOTIFICATIONS)
        if(!permissions.isNullOrEmpty())
            runSafely { requestPermissions(permissions.toTypedArray(), 7713) }
        else // nothing to request on this version, so no result callback will arrive
            startMonitoring()
    }

    /**
     * This getter and the ones below read live state on every access, so each check sees current
     * values.
     */
    private val isCombinedMonitorRunning : Boolean get() = EM5CombinedMonitorService.isRunning()

    private val restartConfig : MonitorConfig get() = configMapper.getConfig(preferences.localNodeId)

    private val remoteIntervalSettings : GeneralConfig get() = remoteIntervalProvider.current

    private val foregroundColor : Int get() = themeManager.theme.foreground

    private val isBatteryPromptShown : Boolean get() = preferences.isIgnoreBatteryOptimisationRequested

    /**
     * If the power manager call throws, the exception is logged and the app is treated as already
     * exempt, which skips the battery prompt.
     */
    private val isIgnoringBatteryOptimizations2 : Boolean get() =
        try {
            (getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)
        } catch (e: Exception) {
            logger.logException(e)
            true
        }

    private val isWearableMonitorRunning : Boolean
        get() = EM4WearableMonitorService.isRunning()

}
