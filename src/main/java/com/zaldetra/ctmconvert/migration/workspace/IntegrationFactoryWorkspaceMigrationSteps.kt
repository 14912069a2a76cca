/*
 * Builds the ordered list of workspace migration steps, each run against the shared context in
 * list order. Because all steps edit the same folders, order matters: unsupported jobs are already
 * dummies when the run-method, remedy, mail and copy-and-move steps run. The remedy step is added
 * only when the target version's features allow it. Steps that report nothing return an empty list
 * and write to the log instead.
 */
package com.zaldetra.ctmconvert.migration.workspace

import com.zaldetra.ctmconvert.Feature
import com.zaldetra.ctmconvert.migration.MigrationAction
import com.zaldetra.ctmconvert.migration.steps.RemedyDestinationStep

object IntegrationFactoryWorkspaceMigrationSteps {
    fun steps(
        options: WorkspaceFolderPrepOptions,
        unsupportedToDummyMigrator: UnsupportedToDummyMigrator
    ): List<WorkspaceFolderMigrationStep> {
        val feature = Feature(options.targetSaasVersion)
        // Uses the feature filter as a probe: a non-empty result for a one-step list means the
        // target version supports that step.
        val includeRemedy = feature.filterMigrationSteps(listOf(RemedyDestinationStep())).isNotEmpty()

        return buildList {
            add(removeEmptyMftTransfers)
            add(noRbcJobStep)
            add(ctmServerNameStep)
            add(unsupportedToDummyMigrator)
            add(runMethodStep)
            if (includeRemedy) {
                add(remedyDestinationStep)
            }
            add(removeBlanksFromMail)
            add(addDefaultDestinationForCopyAndMove)
        }
    }

    private val removeEmptyMftTransfers = WorkspaceFolderMigrationStep { context ->
        val deleted = context.folders.removeEmptyFileTransfers()
        // Deleted items are joined with ", " on the second line, e.g. [a, b] logs the header and
        // then "a, b".
        context.logger.info(
            """Deleted empty file transfers:
            |${deleted.joinToString().trimIndent().trim()}
            """.trimMargin()
        )
        emptyList()
    }

    private val noRbcJobStep = WorkspaceFolderMigrationStep { context ->
        listOf(MigrationAction("Fixed When condition for Job without RBC", context.folders.fixJobWithoutRbc()))
    }

    private val ctmServerNameStep = WorkspaceFolderMigrationStep { context ->
        context.folders.setControl_m_server(context.helixCtmServerName)
        // The reported count is of ControlmServer attributes, taken after the rename.
        listOf(
            MigrationAction(
                "Change the Control-M Server name to ${context.helixCtmServerName}",
                context.folders.getAttributeCount("ControlmServer")
            )
        )
    }

    private val runMethodStep = WorkspaceFolderMigrationStep { context ->
        listOf(
            MigrationAction(
                "Add the prefix '_' to all Control-M SaaS folders Run Method",
                context.folders.migrateRunMethod("_")
            )
        )
    }

    private val remedyDestinationStep = WorkspaceFolderMigrationStep { context ->
        listOf(
            MigrationAction(
                RemedyDestinationStep.remedyDestinationStepName,
                context.folders.modifyRemedyActions()
            )
        )
    }

    private val removeBlanksFromMail = WorkspaceFolderMigrationStep { context ->
        listOf(
            MigrationAction(
                "Remove blanks from email address fields",
                context.folders.removeBlanksFromMailAddressFields()
            )
        )
    }

    private val addDefaultDestinationForCopyAndMove = WorkspaceFolderMigrationStep { context ->
        context.logger.info("Started Adding default destination for Copy and Move")
        // "~" is the destination given to jobs; progress is logged because no action is returned.
        context.folders.addDefaultDestinationForAllJobsForCopyAndMove("~")
        context.logger.info("Ended Adding default destination for Copy and Move")
        emptyList()
    }
}
