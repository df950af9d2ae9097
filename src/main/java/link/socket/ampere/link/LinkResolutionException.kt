package link.socket.ampere.link

/**
 * A manifest could not be resolved; [failures] are the required links that failed.
 */
class LinkResolutionException(
    val failures: List<LinkResolutionFailure>,
) : Exception("Link resolution failed: $failures")
