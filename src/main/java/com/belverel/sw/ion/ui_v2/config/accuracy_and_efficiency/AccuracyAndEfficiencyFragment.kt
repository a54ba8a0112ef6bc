/*
 * Shows three accuracy modes for one device's periodic monitor and writes the chosen mode into
 * that device's config through MonitorConfigStore. Balanced and Eco are written directly. Highest
 * goes through handleHighestClick, which requires the local device. Unless exact alarms can
 * already be scheduled, it first runs a dialog, a battery-optimisation contract or a runtime
 * permission request, and these reach setPrecision only through their callbacks. Every write ends
 * in updateTickMarks, which redraws from the stored config rather than from the clicked mode.
 * onDestroy compares the stored mode with the one read at creation to decide whether to restart
 * the monitor service.
 */
package com.belverel.sw.ion.ui_v2.config.accuracy_and_efficiency

import android.Manifest
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import analytics.AnalyticsTracker
import accuracy.AccuracyMode
import app.analytics.events.ConfigEvents
import app.battery5.BatteryInfoProvider
import app.binding.FragmentAccuracyBinding
import app.broadcast.BroadcastRegistrar
import app.config.AppPreferences
import app.contracts.IgnoreBatteryOptimisationContract
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndInvisible
import app.extensions.lazyStringArgument
import app.extensions.withArgs
import app.haptics.VibrationHelper
import app.monitor3.MonitorConfigStore
import app.scheduling2.ExactAlarmChecker
import app.solar.ThemeProvider
import app.solar.model.Palette
import app.util.runSafely
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.service.HandheldMonitorRestartService
import com.belverel.sw.ion.ui_v2.EMBaseActivity
import org.koin.android.ext.android.get

class AccuracyAndEfficiencyFragment: Fragment() {
    private val transferRepository: MonitorConfigStore = get()
    private val settingsStore: AppPreferences = get()
    private val deviceStateSource: BatteryInfoProvider = get()
    private val permissionChecker: ExactAlarmChecker = get()
    private var themeManager: ThemeProvider = get()
    private var analyticsTracker: VibrationHelper = get()
    private var configRepository: AnalyticsTracker = get()
    private val broadcastMap: IonBroadcastMap = get()
    private lateinit var binding: FragmentAccuracyBinding
    /**
     * Read from the fragment arguments that createFragment stores under DEVICE_ID.
     */
    private val deviceId: String by lazyStringArgument(DEVICE_ID)

    private val monitorStateStore: BroadcastRegistrar = get()

    private lateinit var batteryOptimisationContract: ActivityResultLauncher<Unit>
    /**
     * Mode name captured in onCreate; onDestroy compares against it to detect a change made while
     * the screen was open.
     */
    private var lastPrecisionName: String = ""

    companion object {
        private const val DEVICE_ID = "device_id"

        fun createFragment(deviceId: String): AccuracyAndEfficiencyFragment {
            // The id goes into the arguments bundle so it survives fragment recreation by the
            // system, which constructor parameters would not.
            return AccuracyAndEfficiencyFragment().withArgs {
                putString(DEVICE_ID, deviceId)
            } as AccuracyAndEfficiencyFragment
        }
    }

    /**
     * One receiver serves both registrations made in onCreate and tells them apart by action. An
     * exact-alarm permission change stores Highest outright, and the theme trial ending reapplies
     * colours.
     */
    private val scheduleReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED -> {
                    setPrecision(AccuracyMode.Highest)
                }

                broadcastMap.themeTrialEndedAction -> {
                    applyTheme(binding)
                }
            }
        }
    }

    private fun getSettings(): MonitorConfig {
        // Asks the store on every call instead of caching, so each caller reads the mode as last
        // committed.
        return transferRepository.getConfig(deviceId)
    }

    private val isCurrentDevice: Boolean get() {
        // True when deviceId equals the local node id held in app preferences, meaning the config
        // being edited is this device's own.
        return settingsStore.localNodeId == deviceId
    }

    /**
     * Highest is allowed only for the local device. With exact alarms already schedulable, it is
     * stored at once. On S or later without that access, the permission dialog opens. On earlier
     * releases, the battery path runs. For another device, an explanation dialog opens and nothing
     * is written.
     */
    private fun handleHighestClick() {
        if (isCurrentDevice) {
            if (permissionChecker.canScheduleExactAlarms2()) {
                setPrecision(AccuracyMode.Highest)
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    showExactAlarmDialog()
                }
                else {
                    requestBatteryExemption()
                }
            }
        }
        else {
            showNoPermissionDialog()
        }
    }

    private fun isBatteryOptimizationIgnored(): Boolean {
        return try {
            // A failed PowerManager query is logged and reported as true, which makes
            // requestBatteryExemption launch the battery contract.
            val manager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            manager.isIgnoringBatteryOptimizations(requireContext().packageName)
        }
        catch (e: Exception) {
            configRepository.logException(e)
            true
        }
    }

    private val theme: Palette get() = themeManager.theme

    /**
     * Reads the palette once into a local so every view gets colours from the same palette. It
     * ends by pushing those colours to the host activity, which must be an EMBaseActivity or the
     * cast throws.
     */
    private fun applyTheme(binding: FragmentAccuracyBinding) = binding.run {
        val theme = theme
        root.setBackgroundColor(theme.backgroundPrimary)
        highestTitle.setTextColor(theme.foreground)
        highestDesc.setTextColor(theme.foreground)
        highestCard.setCardBackgroundColor(theme.listItemBackgroundColor)
        highestFeatureDesc.setTextColor(theme.foreground)
        highestBattery.setTextColor(theme.foreground)
        highestPrecisionTick.drawable.applyTint(theme.blue)

        balancedCard.setCardBackgroundColor(theme.listItemBackgroundColor)
        balancedTitle.setTextColor(theme.foreground)
        balancedDesc.setTextColor(theme.foreground)
        balancedPrecisionTick.drawable.applyTint(theme.blue)

        ecoCard.setCardBackgroundColor(theme.listItemBackgroundColor)
        ecoTitle.setTextColor(theme.foreground)
        ecoDesc.setTextColor(theme.foreground)
        ecoPrecisionTick.drawable.applyTint(theme.blue)

        (requireActivity() as EMBaseActivity).applyThemeColors(theme.themeSetting, theme.backgroundPrimary, theme.foreground)
    }

    private fun openAppSettings() {
        // Opens the system details page for this package, the path taken after the runtime
        // permission is denied.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", requireContext().packageName, null)
        startActivity(intent)
    }

    private fun requestBatteryExemption() {
        // Each route can reach requestExactAlarmPermission: directly, through the catch, or
        // through the contract callback registered in onCreate.
        try {
            if (isBatteryOptimizationIgnored()) {
                batteryOptimisationContract.launch(Unit)
            }
            else {
                requestExactAlarmPermission()
            }
        }
        catch (e: Exception) {
            configRepository.logException(e)
            requestExactAlarmPermission()
        }
    }

    private fun showExactAlarmDialog() {
        ExactAlarmsPermissionDialogFragment
            .create()
            .show(childFragmentManager, ExactAlarmsPermissionDialogFragment::class.java.simpleName)
    }

    private fun requestExactAlarmPermission() {
        val permissionsToRequest = ArrayList<String>()
        // Before S the list stays empty and the method returns without asking, since
        // SCHEDULE_EXACT_ALARM exists only from S onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsToRequest.add(Manifest.permission.SCHEDULE_EXACT_ALARM)
        }

        if (permissionsToRequest.isEmpty()) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            runSafely {
                // 7714: request code of the exact-alarm permission request
                requestPermissions(permissionsToRequest.toTypedArray(), 7714)
            }
        }
    }

    private fun setPrecision(mode: AccuracyMode) {
        // commit applies the block to this device's config, and the tick marks are redrawn
        // afterwards from what was stored.
        transferRepository.commit(deviceId) {
            periodicMonitorAccuracyMode = mode
        }
        updateTickMarks()
    }

    private fun showNoPermissionDialog() {
        // Not cancelable, so only the OK button, which has no listener, closes it.
        AlertDialog.Builder(requireContext(), theme.alertDialogStyle)
            .setTitle(R.string.accuracy_title)
            .setMessage(R.string.accuracy_message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok_btn), null)
            .create()
            .show()
    }

    private fun updateTickMarks() = binding.run {
        // Each branch shows exactly one tick and gives only the matching halo the green
        // background; setBackgroundResource(0) clears the other two.
        when (getSettings().periodicMonitorAccuracyMode) {
            AccuracyMode.Highest -> {
                highestPrecisionTick.fadeInAndVisible()
                balancedPrecisionTick.fadeOutAndInvisible()
                ecoPrecisionTick.fadeOutAndInvisible()
                highestFadeHalo.setBackgroundResource(R.drawable.bg_round_green_light)
                balancedFadeHalo.setBackgroundResource(0)
                ecoFadeHalo.setBackgroundResource(0)
            }

            AccuracyMode.Balanced->{
                highestPrecisionTick.fadeOutAndInvisible()
                balancedPrecisionTick.fadeInAndVisible()
                ecoPrecisionTick.fadeOutAndInvisible()
                highestFadeHalo.setBackgroundResource(0)
                balancedFadeHalo.setBackgroundResource(R.drawable.bg_round_green_light)
                ecoFadeHalo.setBackgroundResource(0)
            }

            AccuracyMode.Eco -> {
                highestPrecisionTick.fadeOutAndInvisible()
                balancedPrecisionTick.fadeOutAndInvisible()
                ecoPrecisionTick.fadeInAndVisible()
                highestFadeHalo.setBackgroundResource(0)
                balancedFadeHalo.setBackgroundResource(0)
                ecoFadeHalo.setBackgroundResource(R.drawable.bg_round_green_light)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The launcher is registered unconditionally during creation, as the result API needs. Its
        // callback always continues to the runtime permission request, whatever the result.
        batteryOptimisationContract = registerForActivityResult(IgnoreBatteryOptimisationContract()) {
            requestExactAlarmPermission()
        }
        super.onCreate(savedInstanceState)
        lastPrecisionName = getSettings().periodicMonitorAccuracyMode.name
        monitorStateStore.registerUpdateReceiver(scheduleReceiver)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The exact-alarm receiver is added only on S and later; the update receiver is added
            // on every release.
            monitorStateStore.registerExactAlarmReceiver(scheduleReceiver)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAccuracyBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroy() {
        // Unregistered first, so no broadcast reaches the receiver while the fragment is being
        // destroyed.
        monitorStateStore.unregisterReceiver(scheduleReceiver)
        // Restart the monitor when the accuracy mode of the monitored device was changed here
        if (deviceId == deviceStateSource.deviceId && lastPrecisionName != getSettings().periodicMonitorAccuracyMode.name) {
            // Example: opened on Balanced and left on Eco for the device the battery info provider
            // names, the two names differ, so the service restarts and the new mode is logged.
            val ctx = requireContext()
            HandheldMonitorRestartService.start(ctx)
            configRepository.logEvents(ConfigEvents.accuracyAndEfficiency(getSettings().periodicMonitorAccuracyMode))
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            7714 -> {
                // An empty result array means the request was interrupted, so nothing changes.
                if (grantResults.isEmpty()) return
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant alone does not store Highest; the checker must also report that
                    // exact alarms can be scheduled, otherwise a toast reports the failure.
                    if (permissionChecker.canScheduleExactAlarms2()) {
                        setPrecision(AccuracyMode.Highest)
                    }
                    else {
                        Toast.makeText(requireContext(), R.string.schedule_exact_alarm_not_granted, Toast.LENGTH_LONG).show()
                    }
                }
                else {
                    // A denial sends the user to this app's settings page.
                    openAppSettings()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // updateTickMarks and applyTheme both rely on the binding that onCreateView assigned.
        val binding = binding
        updateTickMarks()

        applyTheme(binding)

        binding.highestCard.setOnClickListener { handleHighestClick() }
        binding.balancedCard.setOnClickListener { setPrecision(AccuracyMode.Balanced) }
        binding.ecoCard.setOnClickListener { setPrecision(AccuracyMode.Eco) }

        // All three cards get the touch listener that the vibration helper attaches.
        analyticsTracker.attachTouchListener(
            binding.highestCard,
            binding.balancedCard,
            binding.ecoCard
        )
    }
}
