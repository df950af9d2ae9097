package link.socket.ampere.pause

/**
 * Failure returned when a stored record exists but cannot be decoded.
 */
class UndecodablePauseException(
    val correlationId: String,
    val reason: String,
    cause: Throwable? = null,
) : Exception("Stored pause '$correlationId' could not be decoded: $reason", cause)
