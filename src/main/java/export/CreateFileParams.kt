/*
 * Holds the MIME type and suggested filename that CreateFileContract puts into its create-document
 * intent.
 */
package export

data class CreateFileParams(
    val mimeType: String,
    val filename: String
)
