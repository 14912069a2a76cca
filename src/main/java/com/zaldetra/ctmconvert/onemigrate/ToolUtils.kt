package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.extensions.createOrCleanUpDirectories
import com.zaldetra.ctmconvert.red
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.isDirectory
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream

/**
 * The tool runs from its home folder, one level below the folder the user starts it from, so a
 * relative path the user gives is taken from the parent folder. Blank and absolute paths stay as
 * they are.
 */
fun String.adjustPathToParentFolder(): String =
    if (isBlank() || Paths.get(this).isAbsolute) this else Paths.get("..").resolve(this).toString()

@JvmName("adjustPathToParentFolderOf")
fun adjustPathToParentFolder(path: String): String = path.adjustPathToParentFolder()

/** Centers the text in the width, an odd space going to the right. */
fun padCenter(text: String, width: Int): String =
    text.padStart(text.length + (width - text.length).coerceAtLeast(0) / 2).padEnd(width)

/** Always true, so a prompt loop that calls it asks again. */
fun printFileNotFound(fileName: String): Boolean {
    compositePrinter.print(red("Path $fileName not found."))
    return true
}

/**
 * Packs each path (a file or a folder with its content) under its own name at the root of a
 * .tar.gz archive.
 */
fun packTarGz(paths: List<Path>, archive: Path): Path {
    archive.toAbsolutePath().parent?.let { Files.createDirectories(it) }
    TarArchiveOutputStream(GzipCompressorOutputStream(Files.newOutputStream(archive))).use { tar ->
        tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX)
        paths.forEach { root ->
            Files.walk(root).use { files ->
                files.forEach { file ->
                    val name = root.fileName.resolve(root.relativize(file)).toString().replace('\\', '/')
                    tar.putArchiveEntry(TarArchiveEntry(file, if (file.isDirectory()) "$name/" else name))
                    if (!file.isDirectory()) Files.copy(file, tar)
                    tar.closeArchiveEntry()
                }
            }
        }
    }
    return archive
}

/** Empties the folder, unpacks a .tar.gz archive into it and returns the folder. */
fun Path.unpackTarGz(destination: Path): Path {
    val root = destination.createOrCleanUpDirectories().toAbsolutePath().normalize()
    TarArchiveInputStream(GzipCompressorInputStream(Files.newInputStream(this))).use { tar ->
        generateSequence { tar.nextEntry }.forEach { entry ->
            val target = root.resolve(entry.name).normalize()
            if (entry.isDirectory) Files.createDirectories(target)
            else {
                Files.createDirectories(target.parent)
                Files.copy(tar, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING)
            }
        }
    }
    return destination
}

@JvmName("unpackTarGzOf")
fun unpackTarGz(archive: Path, destination: Path): Path = archive.unpackTarGz(destination)
