/*
 * Lists export formats, each pairing a file extension with its MIME type; several share JSON's.
 */
package export2

enum class ExportFormat(
     val extension: String,
     val mimeType: String
) {
    TXT(".txt", "text/plain"),
    CSV(".csv", "text/csv"),
    JSON(".json", "application/json"),
    DEBUG_AI_48_HOUR_JSON(".json", "application/json"),
    DEBUG_AI_30_DAY_JSON(".json", "application/json"),
}
