/*
 * Wraps a StandupFailure in an exception whose message embeds the failure's string form,
 * optionally chaining a cause.
 */
package link.socket.ampere.standup

class StandupException(
    val failure: StandupFailure,
    cause: Throwable? = null,
) : Exception("Standup failed: $failure", cause)
