package com.zaldetra.ctmconvert.qualifiction.qualifiers

import com.zaldetra.ctmconvert.FoldersThatFailedToExtractConfigurationHelix
import com.zaldetra.ctmconvert.aapiclient.FolderErrorInfo
import com.zaldetra.ctmconvert.extensions.makeValidFileName
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

internal class FoldersThatFailedToExtractQualifier(
    private val folderErrors: List<FolderErrorInfo>,
    private val outputFolder: Path
) : QualifierServer {
    override val configuration = FoldersThatFailedToExtractConfigurationHelix()
    /**
     * Emits no summary row when nothing failed; otherwise a single row whose count is the number
     * of failed folders.
     */
    override fun toSummaryExcelRows(): List<QualificationSummary> =
        if (folderErrors.isEmpty()) emptyList()
        else listOf(
            configuration.let {
                QualificationSummary(
                    it.description,
                    TestStatus.Manual_actions,
                    it.resultMessage,
                    folderErrors.size.toString(),
                    it.recommendation,
                    it.rank
                )
            }
        )

    private val sheetHeaders = listOf("Folder Name", "Error")

    /**
     * Generate a sheet with three columns:
     * 1. The name of the folder the failed to extract.
     * 2. The exception thrown the cause the folder to fail to extract
     * 3+ The xml of the folder - this is one or more cells, expect in 'broken' instances
     *    we usually expect one - but folders that cause parsing issues may have xml split over several cells
     * Additionally, each failed folder is written to its own file.
     */
    override fun toSheetData(): List<SheetData> {
        // Create a separate file for each failed folder
        if (folderErrors.isNotEmpty()) {
            // Creates the folder and any missing parents only when there is something to write,
            // and does not fail if it already exists.
            val failedFoldersFolder = outputFolder.resolve("FailedFolders").createDirectories()
            for (folderError in folderErrors) {
                // Folders whose names map to the same file name overwrite each other, so only the
                // last one written is kept.
                val filePath = failedFoldersFolder.resolve(makeValidFileName("${folderError.name}.xml"))
                filePath.writeText(folderError.xml)
            }
        }

        // Keeps each XML cell under Excel's 32,767-character cell limit; a 70,000-character XML
        // becomes cells of 30,000, 30,000 and 10,000.
        val maxCellLength = 30_000
        var xmlCellCount = 0
        var errors = folderErrors.map { folderError ->
            val xmlCells = folderError.xml.chunked(maxCellLength)
            // Tracks the widest row so the header covers every XML cell; empty XML yields no XML
            // cells.
            xmlCellCount = maxOf(xmlCellCount, xmlCells.count())
            listOf(folderError.name, folderError.message) + xmlCells
        }

        return if (errors.isEmpty())
            emptyList()
        else {
            // For example, a widest row of 3 XML cells gives the headers Folder Name, Error,
            // Folder XML, Folder XML, Folder XML.
            val headers = sheetHeaders + (1..xmlCellCount).map { "Folder XML" }
            listOf(SheetData("Folders that failed to extract", headers, errors))
        }
    }
}
