/*
 * Names the qualification report, writes the server metadata workbook, and packs data folders into
 * one timestamped zip.
 */
package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.databaseCommon.Server
import com.zaldetra.ctmconvert.qualify.excelUtils.writeWorkbook
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.isDirectory

/** Name of a Control-M/Server's qualification report. */
fun String.ctmServerQualificationReportName(): String = "${this}_SaaS_Qualification.xlsx"

/**
 * JvmName avoids a JVM clash with the extension of the same name, which also compiles to a static
 * method taking one String.
 */
@JvmName("ctmServerQualificationReportNameOf")
fun ctmServerQualificationReportName(serverName: String): String = serverName.ctmServerQualificationReportName()

/**
 * Local time to the second, so two zippers created within the same second get the same default zip
 * name.
 */
fun zipNameTimestamp(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))

/**
 * Zips folders, each under its own name, into zipName inside the root folder. Returns the zip, or
 * null when it could not be written.
 */
class DataZipper(private val logger: CommonLogger, private val zipName: String = "data_${zipNameTimestamp()}.zip") {
    // Any exception while writing is logged with its stack trace and gives null instead of the
    // path.
    fun zip(rootDir: Path, folders: List<Path>): Path? = try {
        val zipPath = rootDir.resolve(zipName)
        // Folders are resolved against rootDir; those that do not exist are skipped without a
        // message.
        ZipOutputStream(Files.newOutputStream(zipPath)).use { zip ->
            folders.filter { Files.exists(rootDir.resolve(it)) }.forEach { folder ->
                val base = rootDir.resolve(folder)
                // use closes the directory stream that Files.walk opens.
                Files.walk(base).use { files ->
                    files.filter { !it.isDirectory() }.forEach { file ->
                        zip.putNextEntry(ZipEntry(folder.resolve(base.relativize(file)).toString().replace('\\', '/')))
                        Files.copy(file, zip)
                        zip.closeEntry()
                    }
                }
            }
        }
        zipPath
    } catch (e: Exception) {
        logger.error("Unable to zip $folders", e)
        null
    }
}

/** The migration metadata workbook: one row per Control-M/Server. */
class ServerMetadataExcelFile(private val path: Path) {
    /**
     * Passes writeWorkbook one sheet named Servers, with a header row and one row of name and
     * platform for each server.
     */
    fun create(servers: List<Server>) =
        writeWorkbook(path, listOf(SheetData("Servers", listOf("Control-M/Server", "Platform"), servers.map { listOf(it.serverName, it.platform) })))
}
