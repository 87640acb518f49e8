package util

import java.util.concurrent.Executors

/**
 * Runs tasks one after another on a single background thread shared by the app.
 */
class BackgroundExecutor private constructor() {
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(task: Runnable) = executor.execute(task)

    companion object {
        private val instance = BackgroundExecutor()

        @JvmStatic
        fun getInstance(): BackgroundExecutor = instance
    }
}
