package formats

/** The date format of the app's texts; stored by ordinal. */
enum class AlertLevel(val pattern: String) {
    DayMonthYear("dd/MM/yyyy"),
    MonthDayYear("MM/dd/yyyy"),
    YearMonthDay("yyyy/MM/dd");

    companion object {
        fun fromValue(value: Int): AlertLevel = entries[value]
    }
}
