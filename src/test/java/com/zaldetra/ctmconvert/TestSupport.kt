package com.zaldetra.ctmconvert

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import java.nio.file.Path

/**
 * An Automation API stand-in (stubs/aapi) of the tests, on a free port, keeping its state in the
 * state file when one is given; close() stops it.
 */
class StandIn(seed: String, state: Path? = null) : AutoCloseable {
    val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder(
        listOf("python3", "../stubs/aapi/aapi_server.py", "--port", "$port", "--seed", "../stubs/aapi/$seed") +
            (state?.let { listOf("--state", it.toString()) } ?: emptyList())
    ).redirectError(ProcessBuilder.Redirect.DISCARD).start().also { it.inputReader().readLine() } // printed once it listens

    /** As the EM endpoint is given to the tool. */
    val emEndpoint = "http://localhost:$port"

    /** As the SaaS endpoint is given to the tool (stubs/hosts maps the name to this machine). */
    val saasEndpoint = "http://tenant-aapi.stub:$port"

    override fun close() = process.destroy()
}

/** Runs the block with the console captured: its result and what it printed. */
fun <T> withConsole(block: () -> T): Pair<T, String> {
    val console = ByteArrayOutputStream()
    val out = System.out
    System.setOut(PrintStream(console, true))
    try {
        return block() to console.toString()
    } finally {
        System.setOut(out)
    }
}
