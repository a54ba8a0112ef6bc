package app.ai.report_errors

import com.belverel.sw.ion.R

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.DialogFragment
import app.ai.storage.ConversationCache
import app.extensions.withArgs
import app.extensions.lazyStringArgument
import app.report2.AiFeature
import app.solar.model.GalsaLiaTheme
import app.viewmodels.IonBroadcastViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Dialog that lets the user report a problem with the Analyst feature. It holds a device id and a
 * cached conversation id, both passed through newInstance; forHealthCheck adds the feature and the
 * reported check's summary id. All of them are arguments, so a recreated dialog keeps them.
 */
class ReportAnalystErrorsDialogFragment : DialogFragment() {
    private val deviceId by lazyStringArgument(KEY_DEVICE_ID)
    private val deviceViewModel: IonBroadcastViewModel by viewModel()
    private val conversationId by lazyStringArgument(KEY_CONVERSATION_ID)
    private val reportViewModel: ReportAnalystErrorsViewModel by viewModel()
    private val aiFeature by lazy { AiFeature.valueOf(requireArguments().getString(KEY_FEATURE, AiFeature.Analyst.name)) }

    private fun onAction(action: ReportAnalystErrorsUiAction) {
        when (action) {
            is ReportAnalystErrorsUiAction.ShowMessage -> reportViewModel.reportError(
                deviceId = deviceId,
                description = action.message,
                aiFeature = aiFeature,
                conversationId = if (action.dismissable) conversationId else null
            )
        }
    }

    @Composable
    fun ReportErrorsUi() {
        val state by reportViewModel.uiState.collectAsState()
        val deviceState by deviceViewModel.getState().collectAsState()
        GalsaLiaTheme(deviceState) {
            when (state) {
                ErrorReportState.Success -> {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.reporting_successful),
                        Toast.LENGTH_LONG
                    ).show()
                    // Dismissal is deferred until this composition is applied, rather than being
                    // called while composing.
                    SideEffect { parentFragmentManager.setFragmentResult(REPORTED, requireArguments()); dismiss() }
                }

                else -> ReportErrorsScreen(
                    state = state,
                    titleText = stringResource(R.string.report_an_issue_with_fleet_ai),
                    messageText = stringResource(R.string.report_an_issue_with_fleet_ai_description),
                    buttonText = stringResource(R.string.button_submit),
                    showLoading = true,
                    action = ::onAction,
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireActivity()).apply {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches cannot close the dialog. In this class, dismiss is only
        // called after a successful report.
        this@ReportAnalystErrorsDialogFragment.isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(inflater.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContent { ReportErrorsUi() }
    }

    override fun onDestroy() {
        // The cached conversation is dropped whether or not a report was sent, unless the dialog is
        // only being recreated for a configuration change. The view model reads it synchronously
        // when reportError is called, before this can run.
        if (activity?.isChangingConfigurations != true) {
            ConversationCache.deleteConversation(conversationId)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the receiver is registered only while the dialog is resumed.
        deviceViewModel.unregisterReceiver()
    }

    override fun onResume() {
        super.onResume()
        deviceViewModel.registerReceiver()
    }

    companion object {
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_CONVERSATION_ID = "conversation"
        private const val KEY_FEATURE = "feature"
        const val KEY_SUMMARY_ID = "summary_id"
        const val REPORTED = "reported"

        fun newInstance(deviceId: String, conversationId: String): ReportAnalystErrorsDialogFragment =
            ReportAnalystErrorsDialogFragment().withArgs {
                putString(KEY_DEVICE_ID, deviceId)
                putString(KEY_CONVERSATION_ID, conversationId)
            } as ReportAnalystErrorsDialogFragment

        /**
         * A health check's report, with no conversation. Once it was sent, the host's REPORTED
         * listener gets the arguments, with the summary id under KEY_SUMMARY_ID.
         */
        fun forHealthCheck(deviceId: String, summaryId: String): ReportAnalystErrorsDialogFragment =
            newInstance(deviceId, "").apply {
                requireArguments().putString(KEY_FEATURE, AiFeature.HealthCheck.name)
                requireArguments().putString(KEY_SUMMARY_ID, summaryId)
            }
    }
}
