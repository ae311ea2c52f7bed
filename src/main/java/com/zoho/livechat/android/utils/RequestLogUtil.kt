package com.zoho.livechat.android.utils

import android.os.Process

/** The app's log, for the request-log card: what the operator is sent when they ask for it. */
internal object RequestLogUtil {
    private const val MAX_LINES = 500

    /** The library's own log lines of this process, newest last: the log sent when the device's log cannot be read. */
    private val ownLines = ArrayDeque<String>()

    @JvmStatic
    @Synchronized
    fun keep(line: String) {
        ownLines.addLast(line)
        while (ownLines.size > MAX_LINES) ownLines.removeFirst()
    }

    @Synchronized
    private fun ownLog(): String = ownLines.joinToString("\n")

    /**
     * The last log lines of this app's process (the library's own lines among them), one per line,
     * oldest first; empty when the device's log cannot be read.
     */
    @JvmStatic
    fun requestlogstring(): String {
        val pid = Process.myPid().toString()
        return try {
            val process = ProcessBuilder("logcat", "-d", "-v", "threadtime").redirectErrorStream(true).start()
            val lines = process.inputStream.bufferedReader().useLines { all ->
                // threadtime: "date time pid tid level tag: message"
                all.filter { it.trim().split(Regex("\\s+")).getOrNull(2) == pid }.toList()
            }
            process.waitFor()
            lines.takeLast(MAX_LINES).joinToString("\n").ifEmpty { ownLog() }
        } catch (e: Exception) {
            ownLog()
        }
    }
}
