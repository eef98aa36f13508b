package com.melletia.app.testing

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Starts the stand-in server (stubs/server) once per test JVM and stops it when the JVM ends.
 * The JVM reaches it through the app's own https URLs: surefire's argLine points
 * jdk.net.hosts.file and javax.net.ssl.trustStore at the files it writes into target/stub-server.
 * The usernames in [ADMIN] get admin rights from the server's setting. Each checkout gets its own
 * loopback address, so test runs of several checkouts each have their port 443.
 */
object StubServer {
    const val ADMIN = "admin"

    // Each Robolectric sandbox loads its own copy of this object, so the server's process and
    // output live in the JVM-wide system properties, where every copy finds them.
    private val shared = System.getProperties()
    @Suppress("UNCHECKED_CAST")
    private val lines = synchronized(shared) {
        shared.getOrPut("melletia.stub-server.lines") { CopyOnWriteArrayList<String>() } as MutableList<String>
    }
    private var process: Process?
        get() = shared["melletia.stub-server.process"] as Process?
        set(value) { shared["melletia.stub-server.process"] = value }

    fun start() = synchronized(shared) {
        if (process?.isAlive == true) return
        val ready = CountDownLatch(1)
        val p = ProcessBuilder(
            "node", "stubs/server/server.js", "--state-dir", "target/stub-server",
            "--admins", ADMIN, "--exit-with-stdin",
            "--address", "127.0.0." + (2 + Math.floorMod(File(".").canonicalPath.hashCode(), 250)),
        ).redirectError(File("target/stub-server.err")).start()
        Thread {
            p.inputStream.bufferedReader().forEachLine {
                lines += it
                if (it == "READY") ready.countDown()
            }
        }.apply { isDaemon = true }.start()
        check(ready.await(30, TimeUnit.SECONDS)) { "stand-in server did not start: " + File("target/stub-server.err").readText() }
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        process = p
    }

    /** The text of the last message the server "sent" by SMS or mail to [to] (waiting a little for its log line). */
    fun lastOutbound(to: String): String? {
        repeat(50) {
            lines.lastOrNull { it.startsWith("[outbound] ") && it.contains(" to $to: ") }?.let { return it.substringAfter(" to $to: ") }
            Thread.sleep(100)
        }
        return null
    }
}
