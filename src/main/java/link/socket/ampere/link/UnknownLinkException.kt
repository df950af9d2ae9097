package link.socket.ampere.link

/**
 * No link is stored under [linkId].
 */
class UnknownLinkException(
    val linkId: String,
) : Exception("No link is stored under id '$linkId'")
