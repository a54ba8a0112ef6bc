/*
 * Shows a Compose chat screen for one device, with the device id read from the fragment arguments.
 * Three Koin view models split the work. The analyst model owns the chat state and messages, one
 * model supplies the theme, and one supplies the device name and state. Every user action from the
 * top bar or the conversation goes through onAction. The chat is started in onCreate only on a
 * fresh creation, receivers are registered only between onResume and onPause, and back press ends
 * the chat instead of popping the screen.
 */
package com.belverel.sw.ion.ui_v2.ai_analyst

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import app.battery.labels.BatteryStatusText
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import conversation.ui.ZalvoNorConversation
import com.belverel.sw.ion.ui_v2.ai_analyst.conversation.ZalvoNorTopBar
import com.belverel.sw.ion.ui_v2.ai_analyst.conversation.ZalvoNorUiAction
import app.ui.compose.GeneralLoadingScreen
import app.ui.compose.HandheldInformationScreen
import components.HandheldPrimaryButton
import components.HandheldSecondaryButton
import app.ui.compose.NavIcon as NavigationIcon
import app.extensions.lazyStringArgument
import app.extensions.openUrl
import app.extensions.withArgs
import app.ui.dialog2.FeatureInfoDialogFragment
import app.report2.AiFeature as AIFeature
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.mapLatest
import ui.limits.LimitDialogFragment
import app.core.AppLog.logDebug
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.ai.report_errors.ReportAnalystErrorsDialogFragment
import app.solar.ThemeProvider
import app.solar.model.GalsaLiaTheme as AppTheme
import app.viewmodels.DeviceStateGeneralViewModel
import app.viewmodels.IonBroadcastViewModel

class ZalvoNorFragment : Fragment() {
    /**
     * Its chatStatus decides which screen ChatBotUi renders, and its messages feed the
     * conversation list.
     */
    private val analystViewModel: ZalvoNorViewModel by viewModel()
    /**
     * Supplies the theme that wraps the whole screen; its receiver is registered only while the
     * fragment is resumed.
     */
    private val chatViewModel: IonBroadcastViewModel by viewModel()
    /**
     * Provides the device name for the top bar and the deviceState flow that becomes the status
     * label.
     */
    private val summaryViewModel: DeviceStateGeneralViewModel by viewModel()

    /**
     * Resolved from Koin when the fragment is constructed; its currentTheme colours the
     * ComposeView and formats the state label, separately from chatViewModel.theme.
     */
    private val themeProvider: ThemeProvider = get()
    private val batteryStatusText: BatteryStatusText = get()

    /**
     * Stored by newInstance under KEY_DEVICE_ID; every device-keyed call in this class uses this
     * one value.
     */
    private val deviceId: String by lazyStringArgument(KEY_DEVICE_ID)

    /**
     * Both the top bar and the conversation receive this function, so actions from either place
     * are handled here.
     */
    private fun onAction(action: ZalvoNorUiAction) {
        when (action) {
            is ZalvoNorUiAction.EndChat -> analystViewModel.endChat()
            // Nothing happens when getHelpUrl returns null.
            ZalvoNorUiAction.OpenHelp -> analystViewModel.getHelpUrl()?.let { openUrl(it) }
            is ZalvoNorUiAction.Refresh -> analystViewModel.refreshConversation()
            is ZalvoNorUiAction.SendMessage -> analystViewModel.sendMessage(action.message)
            is ZalvoNorUiAction.OpenSettings -> {
                // Settings open in a separate activity, and this fragment stays underneath it.
                startActivity(ZalvoNorSettingsActivity.createIntent(requireContext()))
            }
            is ZalvoNorUiAction.ReportProblem -> {
                // The help click is recorded first, then the conversation is exported at this
                // moment and passed into the report dialog.
                analystViewModel.onHelpClicked()
                val conversation = analystViewModel.exportConversation()
                val dialog = ReportAnalystErrorsDialogFragment.newInstance(deviceId, conversation)
                dialog.show(childFragmentManager, ReportAnalystErrorsDialogFragment::class.java.simpleName)
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class, ExperimentalCoroutinesApi::class)
    @Composable
    fun ChatBotUi() {
        // The theme is collected outside AppTheme, so a theme change recomposes the whole tree,
        // including the conversation, which also receives it.
        val theme by chatViewModel.theme.collectAsState()

        AppTheme(theme) {
            val systemUiController = rememberSystemUiController()
            // Runs on each recomposition of this scope, keeping both system bars the same colour
            // as the current background.
            systemUiController.setSystemBarsColor(MaterialTheme.colorScheme.background)
            systemUiController.setNavigationBarColor(MaterialTheme.colorScheme.background)

            val viewState by analystViewModel.chatStatus.collectAsState()
            val conversation by analystViewModel.messages.collectAsState()
            // mapLatest drops formatting of an older state once a newer one arrives. A null state
            // gives a null label, and the label starts as null until the first emission.
            val deviceStateLabel by summaryViewModel.deviceState.mapLatest { state ->
                logDebug("UI: State received: $state")
                if (state != null) {
                    batteryStatusText.format(state, themeProvider.currentTheme)
                } else {
                    null
                }
            }.collectAsState(initial = null)

            // The nestedScroll modifier on the Scaffold passes content scrolling to this
            // behaviour, which keeps the top bar pinned.
            val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
            val backgroundColor = MaterialTheme.colorScheme.background

            Scaffold(
                modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
                topBar = {
                    ZalvoNorTopBar(
                        summaryViewModel.getDeviceName(deviceId),
                        deviceStateLabel,
                        viewState is ZalvoNorViewState.ActiveChat,
                        analystViewModel.getHelpUrl(),
                        ::onAction,
                        scrollBehavior = scrollBehavior,
                        navigationIcon = when (analystViewModel.isAiEnabled()) {
                            // The Back icon is used while AI is enabled, and Close otherwise.
                            true -> NavigationIcon.Back
                            false -> NavigationIcon.Close
                        }
                    )
                },
                containerColor = backgroundColor,
                contentWindowInsets = ScaffoldDefaults.contentWindowInsets
                    .union(WindowInsets.navigationBars)
                    .union(WindowInsets.ime)
            ) { paddingValues ->
                when (viewState) {
                    // Dialogs are shown once per state from an effect, unless already present
                    ZalvoNorViewState.Introduction -> LaunchedEffect(Unit) {
                        // After recreation the fragment manager restores a dialog that was
                        // showing, while this effect runs again. The tag lookup stops a second
                        // copy from being shown.
                        if (childFragmentManager.findFragmentByTag("ZalvoNorIntroDialogFragment") == null) {
                            // Accepting or dismissing the intro is reported back to the analyst
                            // view model, which moves chatStatus on.
                            FeatureInfoDialogFragment.newInstance(
                                AIFeature.Analyst,
                                { analystViewModel.onIntroAccepted() },
                                { analystViewModel.onIntroDismissed() }
                            ).show(
                                childFragmentManager,
                                "ZalvoNorIntroDialogFragment"
                            )
                        }
                    }
                    ZalvoNorViewState.FeatureLocked -> LaunchedEffect(Unit) {
                        if (childFragmentManager.findFragmentByTag("AIFeatureLimitDialogFragment") == null) {
                            // Dismissing the limit dialog finishes the host activity, so the user
                            // leaves the screen entirely.
                            LimitDialogFragment.newInstance(AIFeature.Analyst, onDismiss = { requireActivity().finish() }).show(
                                childFragmentManager, "AIFeatureLimitDialogFragment"
                            )
                        }
                    }
                    // Both states show the same loading screen, padded by the Scaffold insets.
                    ZalvoNorViewState.Loading, ZalvoNorViewState.Connecting -> {
                        GeneralLoadingScreen(
                            Modifier.fillMaxSize().padding(paddingValues),
                            stringResource(2131886393)
                        )
                    }
                    is ZalvoNorViewState.InsufficientData -> {
                        // The body text is formatted with minimumHours taken from the current
                        // state.
                        HandheldInformationScreen(
                            Modifier.fillMaxSize().padding(paddingValues),
                            stringResource(2131886165),
                            stringResource(
                                2131886164,
                                (viewState as ZalvoNorViewState.InsufficientData).minimumHours
                            ),
                            2131231086
                        ) {
                            // Retry calls startOrResumeChat again for the same device.
                            HandheldPrimaryButton(stringResource(2131887197), {
                                analystViewModel.startOrResumeChat(deviceId)
                            })
                        }
                    }
                    is ZalvoNorViewState.ConnectionError -> {
                        HandheldInformationScreen(
                            Modifier.fillMaxSize().padding(paddingValues),
                            stringResource(2131886162),
                            stringResource(2131886161),
                            2131231072
                        ) {
                            HandheldPrimaryButton(stringResource(2131887197), {
                                analystViewModel.startOrResumeChat(deviceId)
                            })
                            // The secondary button appears only when a troubleshooting URL is
                            // available.
                            analystViewModel.getTroubleshootingUrl()?.let { url ->
                                HandheldSecondaryButton(stringResource(2131887223), {
                                    openUrl(url)
                                })
                            }
                        }
                    }
                    // This screen offers the same retry as the connection error, but no
                    // troubleshooting link.
                    ZalvoNorViewState.Offline -> {
                        HandheldInformationScreen(
                            Modifier.fillMaxSize().padding(paddingValues),
                            stringResource(2131886185),
                            stringResource(2131886184),
                            2131231072
                        ) {
                            HandheldPrimaryButton(stringResource(2131887197), {
                                analystViewModel.startOrResumeChat(deviceId)
                            })
                        }
                    }
                    ZalvoNorViewState.EndingChat -> {
                        // This loading screen gets no modifier, so the Scaffold padding is not
                        // applied.
                        GeneralLoadingScreen(text = stringResource(2131887089))
                    }
                    ZalvoNorViewState.ActiveChat -> {
                        // The conversation receives the same onAction, so sending, refreshing and
                        // reporting from the chat go through one handler.
                        ZalvoNorConversation(
                            theme,
                            conversation,
                            ::onAction,
                            Modifier.fillMaxSize().padding(paddingValues)
                        )
                    }
                    // This state follows endChat, called from back press or the EndChat action, so
                    // leaving the screen waits for the view model.
                    ZalvoNorViewState.ChatEnded -> requireActivity().finish()
                    else -> {}
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback stays enabled, so back press never pops or finishes directly. It asks the
        // view model to end the chat, and the activity closes once ChatEnded arrives.
        activity?.onBackPressedDispatcher?.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    analystViewModel.endChat()
                }
            }
        )

        // On recreation the view models still hold the chat, so the chat is started only on the
        // first creation.
        if (savedInstanceState == null) {
            analystViewModel.startOrResumeChat(deviceId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context

        val screenView = ComposeView(context)
        // The background is set from the current theme before Compose draws, which avoids a
        // differently coloured first frame.
        screenView.setBackgroundColor(themeProvider.currentTheme.backgroundColor)
        screenView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // All UI comes from ChatBotUi; the fragment has no XML layout.
        screenView.setContent {
            ChatBotUi()
        }

        return screenView
    }

    override fun onPause() {
        super.onPause()
        // These calls mirror the registrations in onResume, so the receivers are active only while
        // the screen is in the foreground.
        summaryViewModel.unregisterReceiver(deviceId)
        chatViewModel.unregisterReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Registration happens on every resume, matching the unregistration in onPause.
        summaryViewModel.registerReceiver(deviceId)
        chatViewModel.registerReceiver()
    }

    companion object {
        private const val KEY_DEVICE_ID = "device_id"

        /**
         * The device id is stored in the arguments so it survives recreation and is available to
         * the lazy deviceId property.
         */
        fun newInstance(deviceId: String): ZalvoNorFragment {
            return ZalvoNorFragment()
                .withArgs { putString(KEY_DEVICE_ID, deviceId) } as ZalvoNorFragment
        }
    }
}
