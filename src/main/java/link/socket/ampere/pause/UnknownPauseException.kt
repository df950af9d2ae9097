package link.socket.ampere.pause

/**
 * Failure returned by [PauseStore.get] when no record is stored under the
 * correlation id.
 */
class UnknownPauseException(
    val correlationId: String,
) : Exception("No pause is stored under correlation id '$correlationId'")
