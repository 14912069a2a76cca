package com.zaldetra.ctmconvert.extensions

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries

/** The absolute, normalized form of a path, as shown to the user and passed to scripts. */
fun Path.fullPathString(): String = toAbsolutePath().normalize().toString()

@JvmName("fullPathStringOf")
fun fullPathString(path: Path): String = path.fullPathString()

fun String.fullPathString(): String = Paths.get(this).fullPathString()

@JvmName("fullPathStringOf")
fun fullPathString(path: String): String = path.fullPathString()

/**
 * Creates the directory when missing, then deletes every entry in it that the filter accepts (all
 * of them by default). Returns the directory.
 */
@OptIn(ExperimentalPathApi::class)
fun Path.createOrCleanUpDirectories(filter: (Path) -> Boolean = { true }): Path {
    Files.createDirectories(this)
    listDirectoryEntries().filter(filter).forEach { it.deleteRecursively() }
    return this
}

@JvmName("createOrCleanUpDirectoriesOf")
fun createOrCleanUpDirectories(path: Path, filter: (Path) -> Boolean = { true }): Path = path.createOrCleanUpDirectories(filter)

fun Path.isNotEmptyDirectory(): Boolean = isDirectory() && listDirectoryEntries().isNotEmpty()

/** Replaces the characters that file systems reject in a file name with '_'. */
fun String.makeValidFileName(): String = replace(Regex("[\\\\/:*?\"<>|]"), "_")

@JvmName("makeValidFileNameOf")
fun makeValidFileName(name: String): String = name.makeValidFileName()
