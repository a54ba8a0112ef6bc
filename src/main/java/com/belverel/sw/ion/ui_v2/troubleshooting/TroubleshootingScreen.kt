/*
 * Compose UI of the troubleshooting screen: a top bar and a scrolling list built from a ready
 * state. Every click is reported upward as a TroubleshootingUiAction through onAction, and nothing
 * is handled here. Item buttons carry a TroubleshootingAction from the model, which toUiAction
 * converts before reporting, so the host only ever sees the UI action type.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import app.ui.compose.EMGeneralTopAppBar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TroubleshootingTopBar(
    title: String?,
    batteryState: AnnotatedString?,
    link: String?,
    onAction: (TroubleshootingUiAction) -> Unit,
    modifier: Modifier = Modifier,
    scrollBehavior: TopAppBarScrollBehavior? = null,
) {
    // Back always reports BackAction; the title column shows the battery state line only when one
    // is given.
    EMGeneralTopAppBar(
        modifier = modifier,
        scrollBehavior = scrollBehavior,
        onBack = { onAction(TroubleshootingUiAction.BackAction) },
        title = {
            Column {
                // A null title renders as an empty text, which keeps the column's layout.
                Text(title.orEmpty(), style = MaterialTheme.typography.titleMedium)
                if (batteryState != null) Text(batteryState, style = MaterialTheme.typography.labelSmall)
            }
        },
        actions = {
            if (link != null) {
                // The link button is shown only when a link exists, and it reports that same
                // address as OpenLinkAction.
                Box(Modifier.padding(12.dp).clickable { onAction(TroubleshootingUiAction.OpenLinkAction(link)) }, content = TroubleshootingScreenLambdas.toolbarAction)
            }
        },
    )
}

@Composable
fun TroubleshootingScreen(
    state: TroubleshootingState.Ready,
    onAction: (TroubleshootingUiAction) -> Unit,
    scrollState: LazyListState,
    modifier: Modifier = Modifier,
) {
    // List order: overview lines first, then one card per troubleshooting item, then the optional
    // settings button last.
    LazyColumn(modifier, scrollState) {
        items(state.data.overviewItems) { item -> Text(item.message, Modifier.padding(16.dp, 8.dp)) }
        items(state.data.troubleshootingItems) { model ->
            Card(Modifier.fillMaxWidth().padding(16.dp, 8.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text(model.title, style = MaterialTheme.typography.titleMedium)
                    Text(model.body, style = MaterialTheme.typography.bodyMedium)
                    model.checkedItems.forEach { item ->
                        val style = if (item is TroubleshootingModel.TroubleshootingItem.HeadingItem) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodySmall
                        Text(item.message, Modifier.padding(top = 4.dp), style = style)
                    }
                    // Cards without a button action show no button.
                    model.buttonAction?.let { button ->
                        Button({ onAction(button.action.toUiAction()) }, Modifier.fillMaxWidth().padding(top = 8.dp)) { Text(button.label) }
                    }
                }
            }
        }
        // The settings button at the end reports SettingsAction, the same action that
        // OpenAppSettings and OpenSettingsAction map to.
        if (state.showAppSettingsButton) {
            item {
                Button({ onAction(TroubleshootingUiAction.SettingsAction) }, Modifier.fillMaxWidth().padding(16.dp), content = TroubleshootingScreenLambdas.buttonLabel)
            }
        }
    }
}

/**
 * An exhaustive when over the sealed type, so a new TroubleshootingAction subclass fails to
 * compile until a branch maps it here. Several actions share a target; for example, both
 * RestartMonitor and RestartService report RestartServiceAction.
 */
private fun TroubleshootingAction.toUiAction(): TroubleshootingUiAction = when (this) {
    TroubleshootingAction.AccuracySettings -> TroubleshootingUiAction.AccuracyAction
    TroubleshootingAction.AlarmPermission, TroubleshootingAction.OpenAppDetails -> TroubleshootingUiAction.ExactAlarmAction
    TroubleshootingAction.NotificationPermission, TroubleshootingAction.RequestNotificationPermission -> TroubleshootingUiAction.NotificationAction
    TroubleshootingAction.PowerManagement, TroubleshootingAction.RequestBatteryOptimization -> TroubleshootingUiAction.BatteryOptimisationAction
    TroubleshootingAction.RestartMonitor, TroubleshootingAction.RestartService -> TroubleshootingUiAction.RestartServiceAction
    TroubleshootingAction.ChangeMonitorInterval -> TroubleshootingUiAction.BillingAction
    TroubleshootingAction.OpenMonitorSettings, TroubleshootingAction.ReviewMonitorSettings -> TroubleshootingUiAction.BackAction
    TroubleshootingAction.OpenAppSettings, TroubleshootingAction.OpenSettingsAction -> TroubleshootingUiAction.SettingsAction
    is TroubleshootingAction.OpenLinkAction -> TroubleshootingUiAction.OpenLinkAction(url)
}
