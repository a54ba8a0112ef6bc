/*
 * Adapts the conversation toolbar to ZalvoNorUiAction. ZalvoNorTopBar hands its arguments to
 * toolbar unchanged, except onAction, which it wraps so that toUiAction converts each event the
 * toolbar reports first.
 */
package com.belverel.sw.ion.ui_v2.ai_analyst.conversation

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import app.ui.compose.NavIcon
import conversation.ui.ConversationEvent
import conversation.ui.toolbar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ZalvoNorTopBar(
    deviceName: String?,
    deviceState: AnnotatedString?,
    isChatActive: Boolean,
    helpUrl: String?,
    onAction: (ZalvoNorUiAction) -> Unit,
    modifier: Modifier = Modifier,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    navigationIcon: NavIcon,
) {
    // Events that toUiAction maps to null are dropped here, so onAction is not called for them at
    // all rather than being given a null.
    toolbar(deviceName, deviceState, isChatActive, helpUrl, { event -> event.toUiAction()?.let(onAction) }, modifier, scrollBehavior, navigationIcon)
}

/**
 * SendMessage is matched by type because it carries the message text, and the rest by equality
 * with a single value. Anything not listed yields null, so a new ConversationEvent needs a branch
 * here or its taps do nothing.
 */
fun ConversationEvent.toUiAction(): ZalvoNorUiAction? = when (this) {
    is ConversationEvent.SendMessage -> ZalvoNorUiAction.SendMessage(message)
    ConversationEvent.NavigateUp -> ZalvoNorUiAction.EndChat
    ConversationEvent.ActionFirst -> ZalvoNorUiAction.ReportProblem
    ConversationEvent.ActionSecond -> ZalvoNorUiAction.OpenHelp
    ConversationEvent.ActionThird -> ZalvoNorUiAction.OpenSettings
    ConversationEvent.RetryResponse -> ZalvoNorUiAction.Refresh
    else -> null
}
