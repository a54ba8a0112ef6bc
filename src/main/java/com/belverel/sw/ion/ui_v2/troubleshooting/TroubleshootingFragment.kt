/*
 * Shows a troubleshooting screen for one device, built in Compose inside a Fragment, and turns
 * each user action from that screen into a permission request, a settings page, another activity
 * or a dialog. The device id and a "came from settings" flag arrive as Fragment arguments set by
 * newInstance. Three view models feed the UI: one gives the troubleshooting state, one the device
 * state label and name, and one the theme. Their listeners start in onResume and stop in onPause,
 * and each completed action or permission result calls update(deviceId) so the shown state is
 * refreshed.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

import app.ads.AdsInitializer
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import com.belverel.sw.ion.service.HandheldMonitorRestartService
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import com.belverel.sw.ion.ui_v2.config.ConfigurationActivity
import com.belverel.sw.ion.ui_v2.config.accuracy_and_efficiency.AccuracyAndEfficiencyActivity
import app.ui.compose.GeneralLoadingScreen
import app.ui.compose.HandheldInformationScreen
import components.HandheldPrimaryButton as HandheldInformationScreenPrimaryButton
import app.contracts.IgnoreBatteryOptimisationContract as BatteryOptimisationPermissionContract
import config.dialog.MonitorIntervalDialog
import app.extensions.lazyStringArgument
import app.extensions.openUrl
import app.extensions.withArguments
import app.battery.labels.BatteryStatusText
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.mapLatest
import app.core.AppLog.logDebug
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.solar.ThemeProvider
import app.util.runSafely
import app.solar.model.GalsaLiaTheme
import app.viewmodels.DeviceStateGeneralViewModel
import app.viewmodels.IonBroadcastViewModel

/**
 * Hosts the troubleshooting Compose UI and carries out every action the screen reports back
 * through onAction.
 */
class TroubleshootingFragment : Fragment() {

    private val troubleshootingViewModel: TroubleshootingViewModel by viewModel()
    private val monitorViewModel: IonBroadcastViewModel by viewModel()
    private val settingsViewModel: DeviceStateGeneralViewModel by viewModel()
    /**
     * These get() calls resolve from Koin when the Fragment is constructed, not lazily, so the
     * dependencies must already be registered by then.
     */
    private val appConfig: AdsInitializer = get()
    private val themeManager: ThemeProvider = get()
    private val stateMapper: BatteryStatusText = get()
    /**
     * Set in onCreate, because activity result launchers have to be registered before the Fragment
     * reaches the started state.
     */
    private lateinit var batteryOptimisationContract: ActivityResultLauncher<Unit>
    private val deviceId: String by lazyStringArgument(ARG_DEVICE_ID)
    /**
     * Read on first use; if the Fragment was created without an arguments Bundle, this throws
     * instead of silently defaulting to false.
     */
    private val navigatedFromSettings: Boolean by lazy {
        val arguments = arguments
            ?: throw IllegalArgumentException("Argument not passed for key: $ARG_NAVIGATION_FROM_SETTINGS")
        arguments.getBoolean(ARG_NAVIGATION_FROM_SETTINGS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate so the launcher exists before any lifecycle restore.
        // When the battery optimisation screen returns, whatever its result, the callback re-reads
        // the device state.
        batteryOptimisationContract =
            registerForActivityResult(BatteryOptimisationPermissionContract()) {
                troubleshootingViewModel.update(deviceId)
            }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(inflater.context).apply {
        // Sets the view background from the current palette so the window matches the theme before
        // the first Compose frame is drawn.
        setBackgroundColor(themeManager.currentPalette().backgroundColor())
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContent {
            TroubleshootingUi()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, which also picks up changes the user made in system settings
        // while away from this screen.
        troubleshootingViewModel.update(deviceId)
        // The registrations here are undone in the same order in onPause, so listeners only run
        // while the screen is in the foreground.
        troubleshootingViewModel.registerReceiver()
        settingsViewModel.startListening(deviceId)
        monitorViewModel.register()
    }

    override fun onPause() {
        super.onPause()
        troubleshootingViewModel.unregisterReceiver()
        settingsViewModel.stopListening(deviceId)
        monitorViewModel.unregister()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            NOTIFICATION_REQUEST_CODE -> {
                // An empty result array means the request was interrupted or cancelled, so nothing
                // is refreshed and settings are not opened.
                if (grantResults.isEmpty()) return
                // Only one permission is ever requested under this code, so only the first result
                // is checked.
                val granted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (granted) {
                    troubleshootingViewModel.update(deviceId)
                } else {
                    // A denial sends the user to the app details page, where the permission can
                    // still be granted by hand.
                    openAppSettings()
                }
            }
        }
    }

    private fun stopMonitorService() {
        // getService can return null, for example when no monitor service is running; the safe
        // call then does nothing.
        val service = EM5CombinedMonitorService.getService()
        service?.stop()
    }

    private fun onAction(action: TroubleshootingUiAction) {
        // Every action is tracked first, including CloseAction and BackAction, which may finish
        // the activity right after.
        troubleshootingViewModel.trackAction(action)

        when (action) {
            TroubleshootingUiAction.CloseAction -> requireActivity().finish()
            TroubleshootingUiAction.AccuracyAction -> startActivity(
                AccuracyAndEfficiencyActivity.createIntent(
                    requireContext(),
                    deviceId
                )
            )
            // The contract's result arrives in the callback registered in onCreate.
            TroubleshootingUiAction.BatteryOptimisationAction -> batteryOptimisationContract.launch(Unit)
            TroubleshootingUiAction.NotificationAction -> {
                val permissionsToRequest = mutableListOf<String>()
                // POST_NOTIFICATIONS exists only from API 33, so on older versions the list stays
                // empty and the first branch below does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
                }
                when {
                    permissionsToRequest.isEmpty() -> {}
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                        // The request is wrapped in runSafely, so a failing request call does not
                        // crash the screen; the result comes back through
                        // onRequestPermissionsResult with NOTIFICATION_REQUEST_CODE.
                        runSafely {
                            requestPermissions(
                                permissionsToRequest.toTypedArray(),
                                NOTIFICATION_REQUEST_CODE
                            )
                        }
                    }
                }
            }
            TroubleshootingUiAction.ExactAlarmAction -> {
                // The exact alarm settings screen only exists from API 31; below that the action
                // has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    startActivity(Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:${requireActivity().packageName}")
                    ))
                }
            }
            TroubleshootingUiAction.RestartServiceAction -> HandheldMonitorRestartService.start(
                requireContext()
            )
            is TroubleshootingUiAction.OpenLinkAction -> openUrl(action.url)
            // If the screen was opened from settings, finishing returns there; otherwise the
            // configuration screen is opened on top for the same device.
            TroubleshootingUiAction.BackAction -> {
                when {
                    navigatedFromSettings -> requireActivity().finish()
                    else -> startActivity(
                        ConfigurationActivity.newIntent(
                            requireActivity(),
                            deviceId,
                            1
                        )
                    )
                }
            }
            TroubleshootingUiAction.BillingAction -> MonitorIntervalDialog.newInstance(
                deviceId,
                MonitorIntervalDialog.IntervalType.Interval
            ).apply {
                // Choosing an interval stops the running monitor service and then refreshes the
                // state, so the screen reflects the new interval.
                setOnIntervalSelected {
                    stopMonitorService()
                    troubleshootingViewModel.update(deviceId)
                }
                // Runs on the dialog itself, so the billing screen is started from the dialog
                setOnUpgradeRequested {
                    startActivity(
                        BillingOptionsActivity.createIntent(requireActivity(), false)
                    )
                }
            }.show(childFragmentManager, MonitorIntervalDialog::class.java.name)
            TroubleshootingUiAction.SettingsAction -> {
                openAppSettings()
            }
        }
    }

    private fun openAppSettings() {
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package" scheme with this app's package name opens this app's own details page.
        settingsIntent.data = Uri.fromParts("package", requireContext().packageName, null)
        startActivity(settingsIntent)
    }


    @OptIn(ExperimentalMaterial3Api::class, ExperimentalCoroutinesApi::class)
    @Composable
    fun TroubleshootingUi() {
        // The theme is collected as Compose state, so a theme change recomposes the whole screen
        // inside GalsaLiaTheme.
        val theme by monitorViewModel.themeState.collectAsState()
        GalsaLiaTheme(theme) {
            val systemUiController = rememberSystemUiController()
            val color = MaterialTheme.colorScheme.background
            // The navigation bar is black when the ads initializer reports it is initialized;
            // otherwise it uses the theme background, the same colour as the status bar.
            val navColor = if (appConfig.isInitialized()) Color.Black else MaterialTheme.colorScheme.background
            systemUiController.setSystemBarsColor(
                color = color
            )
            systemUiController.setNavigationBarColor(
                color = navColor
            )
            val viewState by troubleshootingViewModel.uiState.collectAsState()
            // mapLatest drops the formatting of an older state when a newer one arrives. A null
            // device state gives a null label, and the label is also null until the first value
            // comes in.
            val deviceStateLabel by settingsViewModel.deviceState
                .mapLatest { state ->
                    logDebug("UI: State received: $state")
                    state?.let { stateMapper.format(it, themeManager.currentPalette()) }
                }
                .collectAsState(initial = null)
            // Collapses the top bar as content scrolls up and only expands it again at the top of
            // the list; it is wired into the Scaffold through nestedScroll.
            val scrollBehaviour = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

            Scaffold(modifier = Modifier
                .nestedScroll(scrollBehaviour.nestedScrollConnection),
                topBar = {
                    TroubleshootingTopBar(
                        settingsViewModel.deviceName(deviceId),
                        deviceStateLabel,
                        troubleshootingViewModel.helpUrl,
                        ::onAction,
                        scrollBehavior = scrollBehaviour
                    )
                },
                containerColor = MaterialTheme.colorScheme.background,
                contentWindowInsets = ScaffoldDefaults.contentWindowInsets
                    .exclude(WindowInsets.navigationBars)
                    .exclude(WindowInsets.statusBars),
                content = { padding ->
                    when (val state = viewState) {
                        // Each state from the view model has its own branch: both the loading and
                        // the waiting states show the same loading screen with different text, and
                        // both terminal states offer one button that finishes the activity.
                        TroubleshootingState.Loading -> {
                            GeneralLoadingScreen(
                                Modifier
                                    .padding(padding),
                                stringResource(R.string.loading),
                                MaterialTheme.colorScheme.background
                            )
                        }
                        is TroubleshootingState.Ready -> {
                            // The Ready state carries the screen's data, and the content reports
                            // actions back through the same onAction as the top bar.
                            TroubleshootingScreen(
                                state,
                                ::onAction,
                                rememberLazyListState(),
                                modifier = Modifier.padding(padding)
                            )
                        }
                        TroubleshootingState.DeviceNotSupported -> {
                            HandheldInformationScreen(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(padding),
                                stringResource(R.string.not_supported),
                                stringResource(R.string.not_supported_detail),
                                R.drawable.ic_warning
                            ) {
                                HandheldInformationScreenPrimaryButton(
                                    stringResource(2131887040),
                                    { requireActivity().finish() }
                                )
                            }
                        }
                        TroubleshootingState.WaitingForWatch -> {
                            GeneralLoadingScreen(
                                Modifier
                                    .padding(padding),
                                stringResource(R.string.waiting),
                                MaterialTheme.colorScheme.background
                            )
                        }
                        TroubleshootingState.WatchUpdateRequired -> {
                            HandheldInformationScreen(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(padding),
                                stringResource(R.string.update_required),
                                stringResource(R.string.update_required_detail),
                                2131231060
                            ) {
                                HandheldInformationScreenPrimaryButton(
                                    stringResource(2131887040),
                                    { requireActivity().finish() }
                                )
                            }
                        }
                    }
                }
            )
        }
    }

    companion object {
        private const val ARG_DEVICE_ID = "device_id"
        private const val ARG_NAVIGATION_FROM_SETTINGS = "navigation_from_settings"
        /**
         * Matched in onRequestPermissionsResult to tell the notification permission result apart
         * from any other request.
         */
        private const val NOTIFICATION_REQUEST_CODE = 7713

        /**
         * The only intended way to create this Fragment, because deviceId and
         * navigatedFromSettings both read these keys; without this Bundle, navigatedFromSettings
         * throws on first use.
         */
        fun newInstance(deviceId: String, navigationFromSettings: Boolean): TroubleshootingFragment =
            TroubleshootingFragment().withArguments {
                putString(ARG_DEVICE_ID, deviceId)
                putBoolean(ARG_NAVIGATION_FROM_SETTINGS, navigationFromSettings)
            } as TroubleshootingFragment
    }
}
