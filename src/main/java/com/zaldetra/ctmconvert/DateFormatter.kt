package com.zaldetra.ctmconvert

import java.time.format.DateTimeFormatter
import java.util.Locale

object DateFormatter {
    /** Month and day names stay English whatever the machine's locale. */
    fun withEnglishLocalePattern(pattern: String): DateTimeFormatter = DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)
}
