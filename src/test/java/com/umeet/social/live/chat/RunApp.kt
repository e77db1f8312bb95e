package com.umeet.social.live.chat

import org.junit.runner.JUnitCore
import org.junit.runner.Request
import kotlin.system.exitProcess

/** Starts the app under Robolectric, its host here: `mvn test-compile exec:exec@run-app`. */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(Request.method(AppStart::class.java, "start"))
        result.failures.forEach { println("FAILED: ${it.testHeader}\n${it.trace}") }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
