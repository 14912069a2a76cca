package com.zaldetra.ctmconvert.qualify.excelUtils

import com.zaldetra.ctmconvert.qualifyUtils.JobsNotQualified
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import org.apache.poi.ss.util.WorkbookUtil
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.nio.file.Files
import java.nio.file.Path

const val SUMMARY_SHEET = "Summary"
const val JOBS_NOT_QUALIFIED_SHEET = "Jobs not qualified"

/** The summary sheet of a qualification report: one row per test result, highest rank first. */
fun summarySheet(rows: List<QualificationSummary>) = SheetData(
    SUMMARY_SHEET, listOf("Test", "Status", "Result", "Count", "Recommendation"),
    rows.sortedByDescending { it.rank }.map { listOf(it.description, it.status.name.replace('_', ' '), it.message, it.count, it.recommendation) }
)

fun jobsNotQualifiedSheet(rows: List<JobsNotQualified>) =
    SheetData(JOBS_NOT_QUALIFIED_SHEET, listOf("Folder", "Job Name", "Issue"), rows.map { listOf(it.folder, it.jobName, it.issue) })

/**
 * Writes the sheets in their order as an .xlsx workbook at path, the headers in bold; sheets of one
 * name become one sheet (the rows of the later ones follow those of the first).
 */
fun writeWorkbook(path: Path, sheets: List<SheetData>) = XSSFWorkbook().use { workbook ->
    val bold = workbook.createCellStyle().apply { setFont(workbook.createFont().apply { bold = true }) }
    sheets.groupBy { it.name }.forEach { (name, same) ->
        val sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(name))
        (listOf(same.first().headers) + same.flatMap { it.rows }).forEachIndexed { index, values ->
            val row = sheet.createRow(index)
            values.forEachIndexed { column, value -> row.createCell(column).apply { setCellValue(value); if (index == 0) cellStyle = bold } }
        }
    }
    path.toAbsolutePath().parent?.let { Files.createDirectories(it) }
    Files.newOutputStream(path).use { workbook.write(it) }
}
