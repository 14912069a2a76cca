package com.zaldetra.ctmconvert.migration

import com.zaldetra.ctmconvert.migration.steps.MigrationData
import com.zaldetra.ctmconvert.migration.steps.MigrationStep

/** What one migration step did: its name and how many items it changed. */
data class MigrationAction(val name: String, val count: Int)

/** Runs its steps, in order, on the same migration data. */
class MigrationEngine(private val steps: List<MigrationStep>) {
    fun migrate(migrationData: MigrationData): List<MigrationAction> = steps.flatMap { it.migrate(migrationData) }
}
