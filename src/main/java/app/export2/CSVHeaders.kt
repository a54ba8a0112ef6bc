/*
 * Localized column titles that CsvExporter writes as the CSV header row.
 */
package app.export2

data class CSVHeaders(
  val date: String,
  val time: String,
  val level: String,
  val status: String,
  val changeRate: String,
  val temperature: String,
  val voltage: String,
  val pluggedIn: String,
  val charging: String
)
