package com.zaldetra.ctmconvert.qualifiction

import com.zaldetra.ctmconvert.Arguments
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.Feature
import com.zaldetra.ctmconvert.ParametersSupportedBySaaS
import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.qualify.databaseExtractor.ExtractedData
import java.nio.file.FileSystem

/** Runs the qualifiers of one Control-M/Server. */
class QualificationEngine(
    private val parametersSupportedBySaaS: ParametersSupportedBySaaS,
    private val largeFoldersJobsCountThreshold: Int,
    private val emDatabase: EmDatabase,
    private val ctmName: String,
    private val arguments: Arguments,
    private val data: ExtractedData,
    private val feature: Feature,
    private val printer: Printer,
    private val logger: CommonLogger,
    private val fileSystem: FileSystem
)
