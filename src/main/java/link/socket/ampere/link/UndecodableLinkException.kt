package link.socket.ampere.link

/**
 * Thrown when a stored link exists but its stored row can no longer be decoded into a [Link].
 *
 * @property linkId The id of the stored link whose row failed to decode.
 * @property reason Human-readable explanation of why the row could not be decoded.
 * @property cause The originating deserialization failure, when one exists.
 */
class UndecodableLinkException(
    val linkId: LinkId,
    val reason: String,
    cause: Throwable? = null,
) : Exception("Stored Link '${linkId.value}' could not be decoded: $reason", cause)
