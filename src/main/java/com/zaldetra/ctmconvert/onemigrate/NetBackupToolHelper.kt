package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.extensions.fullPathString
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

internal const val NETBACKUP_TOOL_SUBDIR = "MigrationTool_Latest"

internal const val NETBACKUP_TOOL_EXECUTABLE_WIN = "plugins_migration_tool.exe"

internal const val NETBACKUP_TOOL_EXECUTABLE_UNIX = "plugins_migration_tool"

internal const val NETBACKUP_CONFIG_FILE = "migration_configuration_file.json"

internal const val IF_MIGRATION_FOLDER = "if_migration"

internal const val NETBACKUP_FOLDER = "netbackup"

/**
 * This is a relative path, so the tool's location depends on how fullPathString resolves it.
 */
private val IFCONVERSION_PATH = Paths.get("..").resolve("ifconversion")

/**
 * Any os.name starting with "win", in any case, selects the Windows executable and directory.
 */
private fun isWindows(): Boolean = System.getProperty("os.name").lowercase().startsWith("win")

internal fun integrationFactoryPluginDir(
    serverDir: Path,
    plugin: IntegrationFactoryPlugin
): Path = serverDir.resolve(IF_MIGRATION_FOLDER).resolve(plugin.packageSubdir)

internal fun netBackupDir(serverDir: Path): Path = integrationFactoryPluginDir(serverDir, IntegrationFactoryPlugins.NETBACKUP)

/**
 * Resolves the path to the plugins_migration_tool executable, choosing between `Windows` and
 * `Unix` sub-directories under MigrationTool_Latest based on the current operating system.
 *
 * @return Pair(executablePath, configFilePath) — the configFilePath is the migration_configuration_file.json
 * in the same platform sub-directory as the executable.
 */
internal fun resolveNetBackupToolPaths(): Pair<String, String> {
    // The layout is ../ifconversion/MigrationTool_Latest/<Windows|Unix>/, holding both the
    // executable and the config file.
    val toolBaseDir = fullPathString(IFCONVERSION_PATH.resolve(NETBACKUP_TOOL_SUBDIR))
    val platformDir = if (isWindows()) "Windows" else "Unix"
    val platformPath = fullPathString(Paths.get(toolBaseDir).resolve(platformDir))
    val executable =
        fullPathString(
            Paths
                .get(platformPath)
                .resolve(if (isWindows()) NETBACKUP_TOOL_EXECUTABLE_WIN else NETBACKUP_TOOL_EXECUTABLE_UNIX),
        )
    val configFile = fullPathString(Paths.get(platformPath).resolve(NETBACKUP_CONFIG_FILE))
    return executable to configFile
}

/**
 * Runs an external utility program and captures its combined stdout/stderr output.
 *
 * @param executablePath Path to the executable, resolved via [fullPathString].
 * @param arguments Command-line arguments to pass to the utility program.
 * @param workingDir Optional working directory for the process.
 * @return A [ExternalToolResult] containing the exit code and combined output.
 */
internal fun runExternalTool(
    executablePath: String,
    arguments: Collection<String>,
    workingDir: String? = null
): ExternalToolResult {
    val fullExePath = fullPathString(executablePath)
    val exePath = Paths.get(fullExePath)

    // A missing executable is reported as exit code 1 with the message as output, not as an
    // exception, and no process is started.
    if (!Files.isRegularFile(exePath)) {
        val msg = "External tool\n$fullExePath\ndoes not exist"
        compositePrinter.error(msg)
        return ExternalToolResult(
            exitCode = 1,
            output = msg,
        )
    }

    logger.info("Running external tool $fullExePath with arguments:\n${arguments.joinToString("\n")}")

    return try {
        val command = listOf(fullExePath) + arguments
        // Merging stderr into stdout lets one reader drain both streams, so the child cannot block
        // on a full error pipe.
        val processBuilder =
            ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.PIPE)
        // With no working directory, the child inherits this process's current directory.
        if (workingDir != null) processBuilder.directory(Paths.get(workingDir).toFile())
        val process = processBuilder.start()
        val output = StringBuilder()
        process.inputStream
            .bufferedReader()
            .forEachLine { line -> output.append(line).append('\n') }
        // Waits only after output reaches end of stream, so the pipe never fills while the child
        // is still running.
        val exitCode = process.waitFor()
        ExternalToolResult(
            exitCode = exitCode,
            output = output.toString(),
        )
    } catch (e: Exception) {
        compositePrinter.error(e.message ?: "")
        e.printStackTrace()
        ExternalToolResult(
            exitCode = 1,
            output = e.message ?: "",
        )
    }
}
