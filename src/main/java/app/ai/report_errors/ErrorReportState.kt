/*
 * Five stateless singletons list every state an error report can be in, so a when over them can be
 * exhaustive.
 */
package app.ai.report_errors

sealed class ErrorReportState {
    object Idle : ErrorReportState()
    object Loading : ErrorReportState()
    object Failure : ErrorReportState()
    object Empty : ErrorReportState()
    object Success : ErrorReportState()
}
