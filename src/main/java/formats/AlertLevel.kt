/*
 * Date patterns paired with their label resources.
 */
package formats

import com.belverel.sw.ion.R

/** The date format of the app's texts; stored by ordinal. */
enum class AlertLevel(val pattern: String, val labelRes: Int) {
    DayMonthYear("dd/MM/yyyy", R.string.date_format_day_month_year),
    MonthDayYear("MM/dd/yyyy", R.string.date_format_month_day_year),
    YearMonthDay("yyyy/MM/dd", R.string.date_format_year_month_day);

    companion object {
        /**
         * Looks up by position: 1 gives MonthDayYear, and 3 or more throws
         * IndexOutOfBoundsException.
         */
        fun fromValue(value: Int): AlertLevel = entries[value]
    }
}
