/*
 * Control-M/EM qualification tests that each read ExtractedData and record one
 * QualificationSummary through result, which toSummaryExcelRows then returns. EM-wide tests
 * override qualify and per-server tests override qualifyServer. The other method throws, so
 * callers must pick the right one. Each test keeps only its latest result, so a per-server test
 * run for several servers in turn holds the last server's row.
 */
package com.zaldetra.ctmconvert.qualify.qualifiers

import com.zaldetra.ctmconvert.databaseCommon.orEmpty
import com.zaldetra.ctmconvert.qualify.databaseExtractor.ExtractedData
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.Version

/** The value, or the default when it is null. */
fun <T> T?.or(default: T): T = this ?: default

/**
 * A Control-M/EM qualification test: it decides from the extracted data, then gives its summary
 * rows. EM-wide tests override qualify, per-server tests qualifyServer.
 */
abstract class EmQualifier(private val description: String, private val recommendation: String, private val rank: Int) {
    /**
     * Null until result is first called, and each call replaces it.
     */
    private var summary: QualificationSummary? = null

    open fun qualify(data: ExtractedData): Unit = throw UnsupportedOperationException("${javaClass.simpleName} qualifies one server")
    open fun qualifyServer(data: ExtractedData, serverName: String): Unit = throw UnsupportedOperationException("${javaClass.simpleName} qualifies the EM")

    /** One row once qualified, none before. */
    open fun toSummaryExcelRows(): List<QualificationSummary> = listOfNotNull(summary)

    /**
     * Appends a non-empty subject to the description after a space. A pass gets count 0 and no
     * recommendation, and a failure gets count 1 unless another count is given. Example: a failed
     * name check for "ctm 1" gives "Control-M/Server name ctm 1", Incompatibility_found, count
     * "1".
     */
    protected fun result(passed: Boolean, message: String, count: Int = if (passed) 0 else 1, subject: String = "") {
        summary = QualificationSummary(
            description + subject.let { if (it.isEmpty()) "" else " $it" },
            if (passed) TestStatus.Pass else TestStatus.Incompatibility_found,
            message, count.toString(), if (passed) "" else recommendation, rank
        )
    }
}

class EmVersionQualifier : EmQualifier("Control-M/EM version", "Upgrade Control-M/EM to $MINIMUM_EM_VERSION or later before the migration", 1) {
    override fun qualify(data: ExtractedData) {
        val version = data.emVersion
        if (version != null && Version(version) >= Version(MINIMUM_EM_VERSION)) result(true, "$version can be migrated")
        else result(false, "${version.or("unknown")} is below $MINIMUM_EM_VERSION")
    }

    companion object {
        const val MINIMUM_EM_VERSION = "9.0.20.000"
    }
}

class CtmKeyQualifier : EmQualifier("Control-M key", "Run the tool on the Control-M/EM host, where data/ctm_key.txt of the EM installation is readable", 2) {
    /**
     * A null or blank key fails, and the message shows the EM home path, or "(not found)" when
     * that path is null.
     */
    override fun qualify(data: ExtractedData) =
        if (data.ctmKey.isNullOrBlank()) result(false, "ctm_key.txt not found in the EM installation ${data.emHomePath.or("(not found)")}")
        else result(true, "found")
}

class CJKUseQualifier : EmQualifier("Chinese, Japanese or Korean characters", "Rename the listed entities with Latin characters only", 3) {
    override fun qualify(data: ExtractedData) {
        // Gathers every entity name and value the check covers. Each nullable list goes through
        // orEmpty before joining.
        val texts = with(data) {
            users.orEmpty() + roles.orEmpty() + serversList.orEmpty().map { it.serverName } +
                nameAndValue.orEmpty().flatMap { listOf(it.name, it.value) } + allParameter.orEmpty().map { it.value } +
                publicViewPoints.orEmpty().map { it.name } + privateViewPoints.orEmpty().map { it.name } + userReport.orEmpty().map { it.name } +
                jobsOrFolderWithTimeZone.orEmpty().values.flatten().flatMap { listOf(it.tableName, it.jobName) }
        }
        // A text counts when any of its code points is in the Han, Hiragana, Katakana or Hangul
        // script. distinct means a job name found in two tables counts once.
        val cjk = texts.filter { text -> text.codePoints().anyMatch { Character.UnicodeScript.of(it) in CJK_SCRIPTS } }.distinct()
        if (cjk.isEmpty()) result(true, "are not used in the EM data")
        else result(false, "are used in the EM data: ${cjk.joinToString(", ")}", cjk.size)
    }

    private companion object {
        val CJK_SCRIPTS = setOf(Character.UnicodeScript.HAN, Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA, Character.UnicodeScript.HANGUL)
    }
}

/** EM 9.0.22 and later: jobs with time zones need the EM to manage time zones (EM parameter TIME_ZONE_MANAGED=1). */
class TimeZoneManagedFlagQualifierV22 : EmQualifier("Time zones managed by Control-M/EM", "Set the EM system parameter $FLAG to 1 and run the qualification again", 4) {
    override fun qualify(data: ExtractedData) {
        // fold turns its first case into 0 and keeps the count of the second, so that case passes
        // as "no job has a time zone".
        val jobs = data.jobsWithTimeZoneCount.fold({ 0L }, { it })
        // Only the exact name with the exact value "1" counts, so "true" or " 1" leave the flag
        // unset.
        val managed = data.nameAndValue.orEmpty().any { it.name == FLAG && it.value == "1" }
        // Example: 0 jobs passes with the flag unset, and 12 jobs with the flag unset fails with
        // count 12.
        if (managed || jobs == 0L) result(true, if (managed) "$FLAG is set" else "no job has a time zone")
        else result(false, "$FLAG is not set while $jobs jobs have a time zone", jobs.toInt())
    }

    private companion object {
        const val FLAG = "TIME_ZONE_MANAGED"
    }
}

/** SaaS takes server names of a letter, then letters, digits, '-' and '_', 30 characters at most. */
class ServerNameQualifier : EmQualifier("Control-M/Server name", "Rename the Control-M/Server or keep it self-hosted (-s)", 5) {
    /**
     * The regex must match the whole name. So "ctm-prod" passes, while "1ctm", "ctm.prod" and any
     * 31-character name fail.
     */
    override fun qualifyServer(data: ExtractedData, serverName: String) =
        if (Regex("[A-Za-z][A-Za-z0-9_-]{0,29}").matches(serverName)) result(true, "is valid for SaaS", subject = serverName)
        else result(false, "is not valid for SaaS (a letter, then letters, digits, '-' or '_', 30 characters at most)", subject = serverName)
}

class ServerOsQualifier : EmQualifier("Control-M/Server platform", "Keep the Control-M/Server self-hosted (-s): only UNIX servers migrate", 6) {
    override fun qualifyServer(data: ExtractedData, serverName: String) {
        // The first server of that name supplies the platform. A missing server or a null platform
        // reads "unknown", and the match is case sensitive, so "unix" fails.
        val platform = data.serversList.orEmpty().firstOrNull { it.serverName == serverName }?.platform
        if (platform == "UNIX") result(true, "UNIX is supported", subject = serverName)
        else result(false, "${platform.or("unknown")} is not supported", subject = serverName)
    }
}
