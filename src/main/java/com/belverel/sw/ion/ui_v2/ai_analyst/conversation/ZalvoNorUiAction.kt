/*
 * User actions of the AI analyst conversation screen; only SendMessage carries data, the text to
 * send.
 */
package com.belverel.sw.ion.ui_v2.ai_analyst.conversation

sealed class ZalvoNorUiAction {
    data object EndChat : ZalvoNorUiAction()
    data object OpenHelp : ZalvoNorUiAction()
    data object Refresh : ZalvoNorUiAction()
    data class SendMessage(val message: String) : ZalvoNorUiAction()
    data object OpenSettings : ZalvoNorUiAction()
    data object ReportProblem : ZalvoNorUiAction()
}
