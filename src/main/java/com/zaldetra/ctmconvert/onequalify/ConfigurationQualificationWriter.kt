/*
 * Writes a default configuration.json into the directory given as the first argument. The file is
 * versioned from the current time, uses a five-minute commit batch and a single thread.
 */
package com.zaldetra.ctmconvert.onequalify

import com.zaldetra.ctmconvert.Configuration
import com.zaldetra.ctmconvert.qualifyUtils.toVersionString
import java.nio.file.Files
import java.nio.file.Paths
import java.time.LocalDateTime
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.json.Json

fun main(args: Array<String>) {
    // encodeDefaults makes fields left at their defaults appear in the written file too.
    val json = Json {
        encodeDefaults = true
        prettyPrint = true
    }

    // With no arguments, args[0] throws before anything is written.
    val targetDirectoryPath = Paths.get(args[0])

    val configuration = Configuration(
        version = LocalDateTime.now().toVersionString(),
        folderCommitBatchSize = 5.toDuration(DurationUnit.MINUTES),
        maxThreads = 1,
    )

    // Files.writeString replaces any existing configuration.json.
    Files.writeString(targetDirectoryPath.resolve("configuration.json"), json.encodeToString(Configuration.serializer(), configuration))
}
