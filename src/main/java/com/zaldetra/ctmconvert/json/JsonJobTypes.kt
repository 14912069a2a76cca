package com.zaldetra.ctmconvert.json

/** JSON job types (Type values) that SaaS does not run. */
internal val unsupportedJobTypePrefixes: List<String> = TODO("The import command, end to end, all modes (J6)")
