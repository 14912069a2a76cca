/*
 * Builds the JSON model of a simple folder from a SchedEntity, then fills its job and sub-folder
 * lists from the JSON of each child adapter. toJson calls buildJobProperties first and passes the
 * result through the job-properties adapter when it is JobProperties. It attaches children only
 * when the built object is a SimpleFolder. Any exception is rethrown wrapped with the entity's job
 * name.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter

import com.zaldetra.ctmconvert.common.Params
import com.zaldetra.ctmconvert.common.SchedEntity
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJob
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject
import com.zaldetra.ctmconvert.generated.json.models.base.JobProperties
import com.zaldetra.ctmconvert.generated.json.models.folder.SimpleFolder
import com.zaldetra.ctmconvert.generated.json.models.folder.SubFolder
import com.zaldetra.ctmconvert.generated.json.models.job_types.zos.BaseZosJob
import java.util.Optional

class SimpleFolderAdapter(schedEntity: SchedEntity) :
    BaseSchedEntityAdapter<SimpleFolder.Type>(schedEntity, null) {

    override fun getType(): SimpleFolder.Type = SimpleFolder.Type.SIMPLE_FOLDER

    /**
     * An explicit DATACENTER attribute wins; otherwise DS jobs use the datacenter name from Params
     * and all others use the MF datacenter name.
     */
    fun getCTMServer(): String? = when {
        schedEntity.getAttr("DATACENTER") != null -> schedEntity.getAttr("DATACENTER")
        schedEntity.isDSJob() -> Params.instance().getDatacenterName()
        else -> Params.instance().getMFDatacenterName()
    }

    override fun toJson(): Optional<Any> {
        return try {
            val jobPropertiesJson = buildJobProperties()
            val jobPropsFields: Optional<Any> =  if (jobPropertiesJson is JobProperties) {
                Optional.of(jobPropertiesAdapter.addJobPropertiesFields(jobPropertiesJson))
            } else
                Optional.ofNullable(jobPropertiesJson)
            // The job and sub-folder lists are set on the built folder object itself, after the
            // returned Optional has been created.
            if (jobPropertiesJson is SimpleFolder) {
                addJobsToFolder(jobPropertiesJson)
            }
            jobPropsFields
        } catch (e: Exception) {
            throw RuntimeException("Conversion to Json Failed for ${schedEntity.jobName}", e)
        }
    }

    private fun addJobsToFolder(simpleFolder: SimpleFolder) {
        val jobs = mutableListOf<Any>()
        val subFolders = mutableListOf<Any>()
        // Children whose toJson is empty are skipped, and child JSON of any other type is dropped.
        // Adapter order is kept within each list.
        adaptersForChildren.forEach { adapter ->
            adapter.toJson().ifPresent { child ->
                when (child) {
                    is BaseJob, is BaseZosJob -> jobs.add(child)
                    is SubFolder -> subFolders.add(child)
                }
            }
        }

        // Each call replaces both lists with read-only copies.
        simpleFolder.jobs = jobs.toList()
        simpleFolder.subFolders = subFolders.toList()
    }

    override fun buildJobProperties(): BaseJsonObject = SimpleFolder()
        .withType(getType())
        .withName(getName())
        .withOrderMethod(orderMethod.orElse(null))
        .withControlmServer(getCTMServer())
        .apply {
            // FolderLibrary is added as an extra property only when the entity has one.
            val folderLibrary = schedEntity.getFolderLibrary()
            folderLibrary.ifPresent {
                this.withAdditionalProperty("FolderLibrary", it)
            }
        }

    /**
     * A simple folder reports no used variables, so this always returns a new empty set.
     */
    override fun getAllUsedVariablesInEntityProperties(): HashSet<String> {
        return HashSet()
    }
}
