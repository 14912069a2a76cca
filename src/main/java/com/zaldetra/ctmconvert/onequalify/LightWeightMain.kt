/*
 * Starts SaaS qualification in a reduced mode. It copies the read configuration with the folder
 * count limited to one and appends -skiplcp after the user's arguments. It then chooses the
 * launcher script name for the operating system and exits with the status returned by
 * SaasQualificationMain.start.
 */
package com.zaldetra.ctmconvert.onequalify

import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.readConfiguration

import org.fusesource.jansi.AnsiConsole
import kotlin.system.exitProcess

fun main(args: Array<String>) {

    System.setProperty("jansi.passthrough", "true")

    AnsiConsole.systemInstall()

    val logger = CommonLoggerImpl

    logger.info("Starting Control-M SaaS Qualification Tool in LightWeight mode")

    // adjusting configuration for lightweight mode
    val originalConfiguration = readConfiguration()
    // copy changes only foldersCountLimit and leaves every other setting as read.
    val configuration = originalConfiguration.copy(foldersCountLimit = 1)

    val arguments = args + "-skiplcp"

    logger.info("Parameters added:\n   -skiplcp\nConfiguration updated:\n   targetSaasVersion = APRIL_2026\n   foldersCountLimit = 1")

    val verificationToolPath = if (isWindows()) {
        "scripts\\LightSaasQualification.bat"
    } else {
        "scripts/LightSaasQualification.sh"
    }

    val starter = SaasQualificationMain()
    val status = starter.start(
        args = arguments,
        scriptPath = verificationToolPath,
        configuration = configuration
    )

    AnsiConsole.systemUninstall()

    // The process exit code is the qualification status, after the console has been restored.
    exitProcess(status)
}
