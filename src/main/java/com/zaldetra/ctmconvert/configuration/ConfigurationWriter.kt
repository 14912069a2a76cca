package com.zaldetra.ctmconvert.configuration

import com.zaldetra.ctmconvert.Configuration
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import com.zaldetra.ctmconvert.qualifyUtils.toVersionString
import java.nio.file.Files
import java.nio.file.Paths
import java.time.LocalDateTime
import kotlin.io.path.writeText
import kotlinx.serialization.json.Json

const val migrateToSaasVersionFileName = "migrateToHelixVersion.txt"

/**
 * Create configuration.json in the folder given as the first argument. The configuration contains workspace version.
 * An optional second argument overrides the target Helix version.
 * The version is also written to migrateToHelixVersion.txt in the working directory.
 */
fun main(args: Array<String>) {
    val json = Json {
        // Defaulted fields such as the target version are still written.
        this.encodeDefaults = true
        this.prettyPrint = true
    }
    // The first argument is required; without it args[0] throws.
    val basePath = Paths.get(args[0])
    val version = LocalDateTime.now().toVersionString()
    val baseConfiguration = Configuration(
        version
    )
    val configuration =
        overrideConfiguration(getOverrideVersion(args), baseConfiguration)

    // This overwrites any existing configuration.json.
    Files.writeString(
        basePath.resolve("configuration.json"),
        json.encodeToString(Configuration.serializer(), configuration)
    )

    // This is a relative path, so it resolves against the working directory, not basePath.
    Paths.get(migrateToSaasVersionFileName).writeText(version)
}

private fun overrideConfiguration(
    overrideVersion: String?,
    baseConfiguration: Configuration
): Configuration {
    return overrideVersion?.let {
        // valueOf is case-sensitive and throws on an unknown name.
        baseConfiguration.copy(targetSaasVersion = TargetHelixVersion.valueOf(it))
    } ?: baseConfiguration
}

private fun getOverrideVersion(args: Array<String>): String? {
    return if (args.size > 1) {
        args[1]
    } else null
}
