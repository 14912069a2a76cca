/*
 * Checks the JSON calendar writer. It sends rule-based calendars to one stream, and regular and
 * periodic calendars to the other, each keyed by calendar name. A writer from DefCalFile.json
 * takes calendars through write, writePeriodic and writeRBC, and both streams are parsed only
 * after close. The second test turns on the global SAAS setting and restores it in a finally
 * block, so later tests do not see it.
 */
package com.zaldetra.ctmconvert.common.calendars

import com.fasterxml.jackson.databind.ObjectMapper
import com.zaldetra.ctmconvert.services.settings.SettingsBooleanKeys
import com.zaldetra.ctmconvert.services.settings.SettingsTable
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertEquals

class JsonCalendarsTest {
    /**
     * Kotlin's putAll for an array of pairs turns each pair into one key and value of the
     * Properties.
     */
    private fun properties(vararg values: Pair<String, String>) = Properties().apply { putAll(values) }

    @Test
    fun `calendars of each kind are written to their stream, sorted by day and with negatives`() {
        val ruleBased = ByteArrayOutputStream()
        val regular = ByteArrayOutputStream()
        val file = DefCalFile.json(ruleBased, regular)
        // The days are out of order and span two years, so the output has to sort them and group
        // them by year and then by month.
        val days = listOf("2024-02-10", "2024-02-02", "2024-02-28", "2025-01-31").map(LocalDate::parse)
        file.write(CtmCalendar("DAYS", "ctm-prod").apply { days.forEach { addDay(it) } }, false)
        // With true the test expects the complement of the calendar's days. January of the first
        // year lists all 31 days, and February lists the 26 of its 29 days that are not calendar
        // days.
        file.write(CtmCalendar("OTHER_DAYS", "ctm-prod").apply { days.forEach { addDay(it) } }, true)
        // An empty calendar is written too, yet no EMPTY key appears in the output.
        file.write(CtmCalendar("EMPTY", "ctm-prod"), false)
        // The entries arrive with day 10 before day 9 and come out as 9A then 10B: the day and
        // period letter are joined, sorted by day and placed under the month's short name.
        file.writePeriodic(listOf(properties("YEAR" to "2024", "MONTH" to "3", "DAY" to "10", "PERIOD" to "B"),
            properties("YEAR" to "2024", "MONTH" to "3", "DAY" to "9", "PERIOD" to "A")), "ctm-prod", "PERIODS")
        // WEEKDAYS, a comma-separated string, becomes a list. A month flag of 1 includes the month
        // and 0 leaves it out. The AND/OR value is written upper-cased.
        file.writeRBC(properties("NAME" to "RBC", "WEEKDAYS" to "1, 2", "JAN" to "1", "FEB" to "0", "DAYS_AND_OR" to "and"))
        file.close()

        val calendars = ObjectMapper().readTree(regular.toString())
        // Keys follow the order of the writes, and the empty calendar gets no key.
        assertEquals(listOf("DAYS", "OTHER_DAYS", "PERIODS"), calendars.fieldNames().asSequence().toList())
        assertEquals("""{"Type":"Calendar:Regular","Server":"ctm-prod","When":{"Years":[{"Year":"2024","Feb":["2","10","28"]},{"Year":"2025","Jan":["31"]}]}}""",
            calendars["DAYS"].toString())
        val negative = calendars["OTHER_DAYS"]["When"]["Years"]
        assertEquals(31, negative[0]["Jan"].size()) // every day of a month without calendar days
        assertEquals((1..29).map(Int::toString) - setOf("2", "10", "28"), negative[0]["Feb"].map { it.asText() }) // 2024 is a leap year
        assertEquals((1..30).map(Int::toString), negative[1]["Jan"].map { it.asText() })
        assertEquals("""{"Type":"Calendar:Periodic","Server":"ctm-prod","When":{"Years":[{"Year":"2024","Mar":["9A","10B"]}]}}""", calendars["PERIODS"].toString())
        assertEquals("""{"RBC":{"Type":"Calendar:RuleBasedCalendar","When":{"WeekDays":["1","2"],"Months":["JAN"],"DaysRelation":"AND"}}}""",
            ObjectMapper().readTree(ruleBased.toString()).toString())
    }

    @Test
    fun `a calendar without a negative day writes no negative, and SaaS calendars have no server`() {
        // Every February day is a calendar day here, so the negative of this calendar is empty.
        val full = CtmCalendar("ALL", "ctm-prod").apply { (1..29).forEach { addDay(LocalDate.of(2024, 2, it)) } }
        val regular = ByteArrayOutputStream()
        // SAAS is global state on the SettingsTable singleton, and with it on the Server field is
        // left out.
        SettingsTable.instance().setBoolean(SettingsBooleanKeys.SAAS, true)
        try {
            // The negative and the positive go to the same name, and the expected output holds
            // only the positive days.
            DefCalFile.json(ByteArrayOutputStream(), regular).apply { write(full, true); write(full, false); close() }
        } finally {
            SettingsTable.instance().setBoolean(SettingsBooleanKeys.SAAS, false)
        }
        // Kotlin's List.toString separates the quoted days with a comma and a space, and the
        // replace removes the space to match Jackson's compact output.
        assertEquals("""{"ALL":{"Type":"Calendar:Regular","When":{"Years":[{"Year":"2024","Feb":${(1..29).map { "\"$it\"" }}}]}}}""".replace(", ", ","),
            ObjectMapper().readTree(regular.toString()).toString())
    }
}
