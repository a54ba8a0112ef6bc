/*
 * Compose UI for the settings screen: a top bar with a close icon, and a column with a slider for
 * the data-sharing limit and a switch for keeping chat sessions. State comes in only through
 * ZalvoNorSettingsState and changes go out only through onAction. The slider keeps a local value
 * while it is dragged and reports once the drag ends. The switch reports every toggle.
 */
package app.ai.report_errors

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.compose.EMGeneralTopAppBar
import app.ui.compose.NavIcon
import app.zalvonor.settings.ZalvoNorSettingsAction
import app.zalvonor.settings.ZalvoNorSettingsState
import com.belverel.sw.ion.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppBar(scrollBehavior: TopAppBarScrollBehavior? = null, onCloseClick: () -> Unit) {
    // onCloseClick is wired to the bar's onBack, so the close icon calls it.
    EMGeneralTopAppBar(
        scrollBehavior = scrollBehavior,
        onBack = onCloseClick,
        title = ZalvoNorSettingsSingletons.Lambda1,
        navIcon = NavIcon.Close,
    )
}

@Composable
fun SettingsScreen(state: ZalvoNorSettingsState, onAction: (ZalvoNorSettingsAction) -> Unit, modifier: Modifier = Modifier) {
    val limit = state.dataSharingLimit
    // Keyed on limit, so the local value resets to the stored limit whenever state delivers a new
    // one; drags change only this local float until the drag finishes.
    var days by remember(limit) { mutableFloatStateOf(limit.valueAsFloat) }
    Column(modifier.padding(16.dp)) {
        ZalvoNorSettingsSingletons.Lambda2()
        // The label shows days truncated to a whole number, the same value later sent as a Long.
        Text(stringResource(R.string.ai_analyst_settings_data_sharing_limit, days.toInt()), style = MaterialTheme.typography.bodyLarge)
        // steps counts the stops between the two ends, so range - 1 gives range + 1 positions in
        // total; coerceAtLeast(0) keeps it valid when range is 0 or less. SetDataSharingLimit is
        // sent only in onValueChangeFinished, once per drag rather than per frame.
        Slider(
            value = days,
            onValueChange = { days = it },
            valueRange = limit.minimumAsFloat..limit.maximumAsFloat,
            steps = (limit.range - 1).coerceAtLeast(0),
            onValueChangeFinished = { onAction(ZalvoNorSettingsAction.SetDataSharingLimit(days.toLong())) },
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the label take the leftover width, which pushes the switch to the
            // end of the row.
            Text(stringResource(R.string.ai_analyst_settings_keep_chat_sessions), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            // checked is read straight from state, so the switch moves only after the caller
            // handles KeepChatSessionsOpen and passes back new state.
            Switch(
                checked = state.chatSessionTimeout.keepChatSessions,
                onCheckedChange = { onAction(ZalvoNorSettingsAction.KeepChatSessionsOpen(it)) },
            )
        }
    }
}
