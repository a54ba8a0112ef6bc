/*
 * Hosts the AI Analyst settings screen as a Compose UI inside a fragment, backed by
 * ZalvoNorSettingsViewModel. The view model's theme status and UI state flows are collected to
 * redraw the screen. User actions from the app bar and the settings screen go through onAction,
 * which either finishes the activity or passes the change to the view model. The settings
 * broadcast receiver is registered in onResume and unregistered in onPause, so theme updates are
 * only received while the fragment is resumed.
 */
package app.zalvonor.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.ads.AdsInitializer
import app.solar.model.GalsaLiaTheme as AppTheme
import app.ai.report_errors.AppBar
import app.ai.report_errors.SettingsScreen

class ZalvoNorSettingsFragment : Fragment() {

    /**
     * Obtained lazily through Koin's viewModel delegate, so the same instance survives
     * configuration changes of this fragment.
     */
    private val viewModel: ZalvoNorSettingsViewModel by viewModel()
    /**
     * Resolved from Koin when the fragment is constructed. Only its canShowAds result is used, to
     * choose the navigation bar color.
     */
    private val featureFlags: AdsInitializer = get()

    companion object {
        // Takes no arguments, because the fragment reads all of its data from the view model.
        fun newInstance(): ZalvoNorSettingsFragment {
            return ZalvoNorSettingsFragment()
        }
    }

    /**
     * Handle the action from the user on the AI Analyst settings screen.
     */
    private fun onAction(action: ZalvoNorSettingsAction) {
        // Exit finishes the whole host activity, not just this fragment.
        when (action) {
            is ZalvoNorSettingsAction.Exit -> requireActivity().finish()
            is ZalvoNorSettingsAction.KeepChatSessionsOpen -> viewModel.setKeepChatSessions(action.keepChatSessions)
            is ZalvoNorSettingsAction.SetDataSharingLimit -> viewModel.setDataSharingLimit(action.newLimit)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun SettingsUi() {
        val status by viewModel.status.collectAsState()
        val state by viewModel.uiState.collectAsState()

        val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

        // The theme follows status, so a theme change picked up by the view model's broadcast
        // receiver recomposes the whole screen in the new theme.
        AppTheme(themeSetting = status) {
            val systemUiController = rememberSystemUiController()

            // Apply system bar colors
            systemUiController.setSystemBarsColor(
                color = MaterialTheme.colorScheme.background
            )

            systemUiController.setNavigationBarColor(
                // Transparent while ads can be shown, otherwise the theme color.
                color = if (featureFlags.canShowAds()) {
                    Color.Transparent
                } else {
                    MaterialTheme.colorScheme.background
                }
            )

            Scaffold(
                topBar = {
                    AppBar(
                        scrollBehavior = scrollBehavior,
                        onCloseClick = { onAction(ZalvoNorSettingsAction.Exit) }
                    )
                }
            ) { padding ->
                SettingsScreen(state, onAction = ::onAction, modifier = Modifier.padding(padding))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = ComposeView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // SettingsUi becomes this view's composition, and its state flows are collected only
            // while it is composed.
            setContent {
                SettingsUi()
            }
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        // Stops theme updates while the screen is not in the foreground. This is paired with the
        // registration in onResume.
        viewModel.unregisterSettingsReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground is logged as another opening of the settings screen, not
        // only the first creation.
        viewModel.trackSettingsOpened()
        viewModel.registerSettingsReceiver()
    }
}
