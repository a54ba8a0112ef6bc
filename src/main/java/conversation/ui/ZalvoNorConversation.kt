/*
 * Adapts the conversation content to the AI analyst screen by turning its ConversationEvents into
 * ZalvoNorUiActions.
 */
package conversation.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.solar.ThemeSetting
import com.belverel.sw.ion.ui_v2.ai_analyst.conversation.ZalvoNorUiAction
import com.belverel.sw.ion.ui_v2.ai_analyst.conversation.toUiAction

@Composable
fun ZalvoNorConversation(
    themeSetting: ThemeSetting,
    uiState: ConversationUiState,
    onAction: (ZalvoNorUiAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Events for which toUiAction returns null never reach onAction.
    conversationContent(themeSetting, uiState, { event -> event.toUiAction()?.let(onAction) }, modifier)
}
