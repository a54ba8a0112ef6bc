/*
 * Names the creator and creator version recorded in an export.
 */
package battery.export2

data class CreatorExportModel
(
	val creator: String,
	val creatorVersion: String
)
