package com.example.config.config

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** A pool of named threads that end after [keepAliveMillis] idle and are started again for the next task. */
class ReusableThreadPool(coreSize: Int, keepAliveMillis: Long, threadName: String) {
    private val executor = ThreadPoolExecutor(
        coreSize, coreSize, keepAliveMillis, TimeUnit.MILLISECONDS, LinkedBlockingQueue()
    ) { runnable -> Thread(runnable, threadName) }.apply { allowCoreThreadTimeOut(true) }

    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
