/*
 * A closed set of export outcomes: pending, completed or cancelled, each a singleton object.
 */
package app.export

sealed class ExportResult {
    object Pending : ExportResult()
    object Completed : ExportResult()
    object Cancelled : ExportResult()
}
