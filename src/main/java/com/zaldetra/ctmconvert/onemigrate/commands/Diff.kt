package com.zaldetra.ctmconvert.onemigrate.commands

class Diff {
    companion object {
        /** Prints which Control-M/Servers of a package migrate to SaaS and which stay self-hosted. */
        fun diff(args: Array<String>): Int = TODO("The show and diff commands (J5, J7)")
    }
}
