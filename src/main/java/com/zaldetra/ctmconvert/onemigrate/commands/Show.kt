package com.zaldetra.ctmconvert.onemigrate.commands

class Show {
    companion object {
        /** Prints what an exported package holds. */
        fun show(args: Array<String>): Int = TODO("The show and diff commands (J5, J7)")
    }
}
