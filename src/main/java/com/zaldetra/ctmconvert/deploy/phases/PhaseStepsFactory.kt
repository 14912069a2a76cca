package com.zaldetra.ctmconvert.deploy.phases

import java.nio.file.Path

/** The deploy steps of a phase, from the file when there is one, else the defaults. */
class PhaseStepsFactory(stepsFile: Path, defaultSteps: List<String>)
