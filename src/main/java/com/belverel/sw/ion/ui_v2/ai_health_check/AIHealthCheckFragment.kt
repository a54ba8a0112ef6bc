/*
 * Shows an AI health check screen for one device in Compose, built from three view models.
 * AIHealthCheckViewModel holds the screen state (InitialSync, Summaries, ExitSync, Exit) and takes
 * every user action. IonBroadcastViewModel feeds the theme, and DeviceStateGeneralViewModel feeds
 * the toolbar's device name and state label. Toolbar and log screen actions go through onAction
 * into view model calls, and event fields on the Summaries state are turned into dialogs or a
 * toast by onSummaries. Device listeners and the broadcast receiver are started in onResume and
 * stopped in onPause, and the fragment should be built through create so the device id argument is
 * present.
 */
package com.belverel.sw.ion.ui_v2.ai_health_check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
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
import app.ads.AdsInitializer
import app.battery.labels.BatteryStatusText
import app.extensions.lazyStringArgument
import app.extensions.openUrl
import app.extensions.withArgs
import app.core.logGeneral
import app.solar.ThemeProvider
import app.time.TimeFormatter
import app.viewmodels.DeviceStateGeneralViewModel
import app.viewmodels.IonBroadcastViewModel
import app.ui.dialog2.FeatureInfoDialogFragment
import app.report2.AiFeature
import app.solar.model.GalsaLiaTheme
import app.ui.compose.GeneralLoadingScreen
import app.ai.report_errors.ReportAnalystErrorsDialogFragment
import ui.limits.LimitDialogFragment
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.mapLatest
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.android.ext.android.get
import com.belverel.sw.ion.ui_v2.ai_health_check.HealthCheckViewState as AIHealthCheckViewState

class AIHealthCheckFragment : Fragment() {

	private val deviceViewModel: AIHealthCheckViewModel by viewModel()
	private val statusViewModel: IonBroadcastViewModel by viewModel()
	private val detailsViewModel: DeviceStateGeneralViewModel by viewModel()

	/**
	 * Used here only to pick the navigation bar colour, through canShowAds.
	 */
	private val themeSettings = get<AdsInitializer>()
	private val colorTheme = get<ThemeProvider>()
	/**
	 * Turns a device state into an annotated toolbar label styled with the current theme.
	 */
	private val stateMapper = get<BatteryStatusText>()

	/**
	 * Read from the "device_id" argument that create writes, on first use rather than at
	 * construction.
	 */
	private val deviceId by lazyStringArgument("device_id")

	@OptIn(ExperimentalMaterial3Api::class, ExperimentalCoroutinesApi::class)
	@Composable
	fun HealthCheckUi() {
		// The theme input is the broadcast view model's state collected as Compose state, so each
		// emission recomposes the whole screen.
		GalsaLiaTheme(statusViewModel.getState().collectAsState().value) {
			val systemUiController = rememberSystemUiController()
			val systemBarColour = MaterialTheme.colorScheme.background
			systemUiController.setSystemBarsColor(systemBarColour)

			// The navigation bar is black when ads can be shown, otherwise it matches the
			// background.
			val navigationBarColour = if (themeSettings.canShowAds()) Color.Black else MaterialTheme.colorScheme.background
			systemUiController.setNavigationBarColor(navigationBarColour)

			val state by deviceViewModel.state.collectAsState()
			// Each device state is logged and then mapped to a label, and mapLatest drops an
			// unfinished mapping when a newer state arrives. A null state gives a null label, and
			// the label is also null until the first emission.
			val deviceStateLabel by detailsViewModel.getDeviceState().mapLatest { state ->
				logGeneral("UI: State received: $state")
				state?.let { state -> stateMapper.buildAnnotatedText(state, colorTheme.theme) }
			}.collectAsState(null)

			val topAppBarState = rememberTopAppBarState()
			// With enterAlways the toolbar collapses on downward scroll and comes back on any
			// upward scroll, through the nested scroll connection on the Scaffold.
			val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(topAppBarState)

			// One-off events of the summaries state are shown as dialogs
			val summaries = state as? AIHealthCheckViewState.Summaries
			// Runs on every recomposition in which the state is Summaries; event fields that are
			// null are skipped, and the rest are handed to consume.
			if (summaries != null) onSummaries(summaries)

			// Navigation bar and IME insets are excluded from the content insets, so the scaffold
			// padding does not grow for them.
			Scaffold(
				modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
				topBar = {
					HealthCheckToolbar(
						detailsViewModel.getDeviceName(deviceId),
						deviceStateLabel,
						deviceViewModel.aiHealthCheckInfoUrl,
						::onAction,
						scrollBehavior = scrollBehavior
					)
				},
				containerColor = systemBarColour,
				contentWindowInsets = ScaffoldDefaults.contentWindowInsets
					.exclude(WindowInsets.navigationBars)
					.exclude(WindowInsets.ime),
				content = {
					when (state) {
						// While the state is InitialSync, a loading screen is shown inside the
						// scaffold padding.
						AIHealthCheckViewState.InitialSync -> GeneralLoadingScreen(Modifier.padding(it), stringResource(2131887290), systemBarColour)
						is AIHealthCheckViewState.Summaries -> HealthCheckLogScreen(state as AIHealthCheckViewState.Summaries, ::onAction, rememberLazyListState(), Modifier.padding(it))
						AIHealthCheckViewState.ExitSync -> GeneralLoadingScreen(Modifier.padding(it), stringResource(2131887089), systemBarColour)
						// Exit ends the host activity. Any other state draws no content.
						AIHealthCheckViewState.Exit -> requireActivity().finish()
						else -> {
							// Nothing
						}
					}
				}
			)
		}
	}

	//**********************************************************************************************
	// Private functions to be called from methods
	//**********************************************************************************************
	private fun onSummaries(summaries: AIHealthCheckViewState.Summaries) {
		summaries.showIntroDialog?.consume {
			// Confirming the intro dialog calls acknowledgeWarning on the view model.
			val dialogFragment = FeatureInfoDialogFragment.newInstance(AiFeature.HealthCheck, onConfirmCallback = { deviceViewModel.acknowledgeWarning() })
			dialogFragment.show(childFragmentManager, "ZalvoNorIntroDialogFragment")
		}

		// The event carries the time the next check becomes available, formatted into the message.
		summaries.showNextHealthCheckAvailable?.consume { nextHealthCheckAvailableTime ->
			val alertDialog = AlertDialog.Builder(requireContext(), colorTheme.theme.alertDialogStyle)
				.setTitle(R.string.report_monthly_limit_title)
				.setMessage(getString(R.string.health_check_not_available_yet, TimeFormatter.formatTime(nextHealthCheckAvailableTime)))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.button_ok), null)
				.create()
			alertDialog.show()
		}

		// Not cancelable, so the user must press OK to close it.
		summaries.showConnectionError?.consume {
			val alertDialog = AlertDialog.Builder(requireContext(), colorTheme.theme.alertDialogStyle)
				.setTitle(R.string.report_monthly_limit_title)
				.setMessage(getString(R.string.health_check_connectivity_error))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.button_ok), null)
				.create()
			alertDialog.show()
		}

		// The millis value of the event details is passed as the format argument of the message.
		summaries.showInsufficientData?.consume { details ->
			val alertDialog = AlertDialog.Builder(requireContext(), colorTheme.theme.alertDialogStyle)
				.setTitle(R.string.health_data_insufficient_title)
				.setMessage(getString(R.string.health_data_insufficient_message, details.millis))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.button_ok), null)
				.create()
			alertDialog.show()
		}

		summaries.showFeatureLimited?.consume {
			// Dismissing the limit dialog finishes the activity, so reaching the limit ends the
			// screen.
			LimitDialogFragment.newInstance(feature = AiFeature.HealthCheck, onDismiss = { requireActivity().finish() })
				.show(childFragmentManager, "AIFeatureLimitDialogFragment")
		}

		// API errors are shown as a long toast rather than a dialog.
		summaries.showApiError?.consume {
			Toast.makeText(requireContext(), getString(R.string.ai_analyst_api_errors_generic), Toast.LENGTH_LONG).show()
		}
	}

	/**
	 * Routes each UI action from the toolbar and the log screen. Note edits, saves and copies go
	 * straight to the view model, while Delete first asks for confirmation.
	 */
	private fun onAction(action: AIHealthCheckUiAction) {
		when (action) {
			// The navigation icon does the same as the back press handler in onCreate: it submits
			// pending edits.
			AIHealthCheckUiAction.NavIconClicked -> deviceViewModel.submitEdits()
			AIHealthCheckUiAction.NewHealthCheck -> deviceViewModel.runHealthCheck(deviceId)
			is AIHealthCheckUiAction.NotesEdited -> deviceViewModel.editNote(action.summaryId, action.editedNotes)
			is AIHealthCheckUiAction.SaveNoteEdits -> deviceViewModel.saveEdits(action.summaryId, action.editedNotes)
			is AIHealthCheckUiAction.CopyToClipboard -> deviceViewModel.publishSummary(formattedDate = action.formattedDate, summary = action.summary, notes = action.notes)
			is AIHealthCheckUiAction.Delete -> {
				// Only the Yes button deletes the entry. No, or cancelling by tapping outside,
				// leaves it.
				val alertDialog = AlertDialog.Builder(requireContext(), colorTheme.theme.alertDialogStyle)
					.setTitle(R.string.health_check_delete_report_title)
					.setMessage(getString(R.string.health_check_delete_report_message))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.button_yes)) { _, _ ->
						deviceViewModel.onConfirmDeleteEntry(action.summaryId)
					}
					.setNegativeButton(R.string.button_no, null)
					.create()
				alertDialog.show()
			}
			is AIHealthCheckUiAction.ReportErrors -> ReportAnalystErrorsDialogFragment.forHealthCheck(deviceId, action.summaryId).show(childFragmentManager, "ReportError")
			// Nothing happens when the view model has no info URL.
			AIHealthCheckUiAction.InfoButtonClicked -> deviceViewModel.aiHealthCheckInfoUrl?.let { openUrl(it) }
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Back presses do not pop the screen directly but submit edits. In this fragment the
		// activity is finished by the Exit state or by dismissing the limit dialog.
		activity?.onBackPressedDispatcher?.addCallback(object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				deviceViewModel.submitEdits()
			}
		})

		// Init runs only on the first creation, so a recreated fragment keeps the view model's
		// existing state instead of starting again.
		if (savedInstanceState == null) deviceViewModel.init(deviceId)
		// A reported check is deleted, also when its report dialog was recreated.
		childFragmentManager.setFragmentResultListener(ReportAnalystErrorsDialogFragment.REPORTED, this) { _, args ->
			deviceViewModel.onConfirmDeleteEntry(args.getString(ReportAnalystErrorsDialogFragment.KEY_SUMMARY_ID)!!)
		}
	}

	/**
	 * The view fills its parent and gets the theme background colour before Compose draws
	 * anything.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		ComposeView(inflater.context).apply {
			setBackgroundColor(colorTheme.theme.backgroundColor)
			layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			setContent { HealthCheckUi() }
		}

	override fun onPause() {
		super.onPause()
		// Mirrors onResume, so device state listeners and the broadcast receiver are active only
		// while the fragment is resumed.
		detailsViewModel.stopDeviceStateListeners(deviceId)
		statusViewModel.unregisterReceiver()
	}

	override fun onResume() {
		super.onResume()
		detailsViewModel.startDeviceStateListeners(deviceId)
		statusViewModel.registerReceiver()
	}

	companion object {
		/**
		 * Stores the id under the same "device_id" key that deviceId reads.
		 */
		fun create(deviceId: String): AIHealthCheckFragment = AIHealthCheckFragment().withArgs {
			putString("device_id", deviceId)
		} as AIHealthCheckFragment
	}
}
