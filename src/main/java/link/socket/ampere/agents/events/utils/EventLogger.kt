package link.socket.ampere.agents.events.utils

/**
 * Where the event machinery reports what goes wrong.
 */
interface EventLogger {
    fun logError(message: String, throwable: Throwable? = null)
}

/**
 * Writes errors to standard error.
 */
class ConsoleEventLogger : EventLogger {
    override fun logError(message: String, throwable: Throwable?) {
        System.err.println("[ERROR] $message")
        throwable?.printStackTrace()
    }
}
