/*
 * User actions of the AI health check screen; the summary-specific ones name the summary they
 * apply to by its id.
 */
package com.belverel.sw.ion.ui_v2.ai_health_check

sealed class AIHealthCheckUiAction {
    object NavIconClicked : AIHealthCheckUiAction()
    object NewHealthCheck : AIHealthCheckUiAction()
    object InfoButtonClicked : AIHealthCheckUiAction()
    class NotesEdited(val summaryId: String, val editedNotes: String) : AIHealthCheckUiAction()
    class SaveNoteEdits(val summaryId: String, val editedNotes: String) : AIHealthCheckUiAction()
    /**
     * Carries the texts to copy, with the date already formatted.
     */
    class CopyToClipboard(val summary: String, val formattedDate: String, val notes: String) : AIHealthCheckUiAction()
    class Delete(val summaryId: String) : AIHealthCheckUiAction()
    class ReportErrors(val summaryId: String) : AIHealthCheckUiAction()
}
