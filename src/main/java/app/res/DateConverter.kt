package app.res

import java.util.Date

/**
 * Dates are stored as epoch milliseconds. A null date is stored as 0 and 0 reads back as null, so
 * toLong and toDate stay inverse.
 */
object DateConverter {

    @JvmStatic
    fun toLong(date: Date?): Long = date?.time ?: 0L

    @JvmStatic
    fun toDate(value: Long): Date? = if (value == 0L) null else Date(value)
}
