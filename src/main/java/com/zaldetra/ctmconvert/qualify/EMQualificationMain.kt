package com.zaldetra.ctmconvert.qualify

import com.zaldetra.ctmconvert.databaseCommon.Server
import com.zaldetra.ctmconvert.qualify.factory.AppFactory
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import java.nio.file.Path
import kotlin.time.Duration

private const val EM_QUALIFICATION_ISSUE = "EM qualification, the qualify command, and the qualification tool mains (J2, J9, J10)"

/** Qualifies the Control-M/EM and writes its reports into the report folder. */
class EMQualificationMain(private val factory: AppFactory, private val reportDirectory: Path) {
    fun start(isAgentQualification: Boolean, emVersion: String, emSaasVersion: TargetHelixVersion, queryTimeOut: Duration): Int =
        TODO(EM_QUALIFICATION_ISSUE)

    fun getAllServers(emSaasVersion: TargetHelixVersion, queryTimeOut: Duration): List<Server> = TODO(EM_QUALIFICATION_ISSUE)
}
