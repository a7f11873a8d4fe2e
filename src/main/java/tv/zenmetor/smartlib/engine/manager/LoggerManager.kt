package tv.zenmetor.smartlib.engine.manager

/**
 * Writes the engine's logs, one line each with its level and tag: debug logs to standard output,
 * error logs to standard error.
 */
class LoggerManager private constructor() {
    fun printDebugLogs(tag: String, message: String) {
        println("D/$tag: $message")
    }

    fun printErrorLogs(tag: String, message: String) {
        System.err.println("E/$tag: $message")
    }

    companion object {
        private val instance = LoggerManager()

        @JvmStatic
        @Synchronized
        fun getInstance(): LoggerManager {
            return instance
        }
    }
}
