package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.green
import com.zaldetra.ctmconvert.red
import com.zaldetra.ctmconvert.yellow

/** One row of the results table that export and import print at their end. */
data class ResultEntry(val server: String, val entity: String, val count: Int, val status: ResultStatusEnum) {
    fun toList(): List<String> = listOf(server, entity, count.toString(), status.name)
}

enum class ResultStatusEnum {
    SUCCESS,
    FAILED,
    ALREADY_EXISTS,
    NONE;

    companion object {
        /** Colors a Status cell, which arrives padded to the column width. */
        fun toColoredString(cell: String): String = when (cell.trim()) {
            SUCCESS.name -> cell.green()
            FAILED.name -> cell.red()
            ALREADY_EXISTS.name -> cell.yellow()
            else -> cell
        }
    }
}
