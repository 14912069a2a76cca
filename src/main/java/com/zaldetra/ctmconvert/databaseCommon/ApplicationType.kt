/*
 * Holds one table/job pair's names and ids with its application type and REST flag, as a
 * BaseResult.
 */
package com.zaldetra.ctmconvert.databaseCommon

data class ApplicationType(
    override val tableName: String,
    override val jobName: String,
    val tableId: Int,
    val jobId: Int,
    val applicationType: String,
    val isRest: Boolean
) : BaseResult
