package link.socket.ampere.link

/**
 * The verdict on one [LinkRequirement].
 */
sealed interface LinkResolution {
    val requirement: LinkRequirement

    /** The requirement is served by [link]. */
    data class Resolved(override val requirement: LinkRequirement, val link: Link) : LinkResolution

    /** No link can serve the requirement, for the reason [failure] gives. */
    data class Failed(override val requirement: LinkRequirement, val failure: LinkResolutionFailure) : LinkResolution

    /** The requirement does not apply on this platform. */
    data class Skipped(override val requirement: LinkRequirement) : LinkResolution
}
