/*
 * User actions from the report screen; ShowMessage carries the entered description.
 */
package app.ai.report_errors

sealed class ReportAnalystErrorsUiAction {
    class ShowMessage(val message: String, val dismissable: Boolean) : ReportAnalystErrorsUiAction()
}
