package link.socket.ampere.agents.domain.event

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import link.socket.ampere.link.LinkResolutionFailure
import link.socket.ampere.link.LinkTransport
import link.socket.ampere.link.RevocationScope

/**
 * Grants, revocations and resolutions of links.
 */
@Serializable
sealed class LinkEvent : Event() {

    /** [grantedPlugId] was granted the link [linkId]. */
    @Serializable
    data class LinkGranted(
        override val id: String,
        override val timestamp: Instant,
        override val source: EventSource,
        val linkId: String,
        val grantedPlugId: String,
        val transport: LinkTransport,
    ) : LinkEvent()

    /** The link [linkId] was revoked for [revokedPlugIds]. */
    @Serializable
    data class LinkRevoked(
        override val id: String,
        override val timestamp: Instant,
        override val source: EventSource,
        val linkId: String,
        val scope: RevocationScope,
        val revokedPlugIds: List<String>,
    ) : LinkEvent()

    /** [plugId]'s need for [capability] was served by [linkId]. */
    @Serializable
    data class LinkResolved(
        override val id: String,
        override val timestamp: Instant,
        override val source: EventSource,
        val linkId: String,
        val plugId: String,
        val capability: String,
        val transport: LinkTransport,
    ) : LinkEvent()

    /** A requirement of [plugId] failed for [reason]; [linkId] is [NO_LINK] when none was found. */
    @Serializable
    data class LinkResolutionFailed(
        override val id: String,
        override val timestamp: Instant,
        override val source: EventSource,
        val linkId: String,
        val plugId: String,
        val reason: LinkResolutionFailure,
    ) : LinkEvent() {
        companion object {
            /** The link id of a failure that found no link. */
            const val NO_LINK = "none"
        }
    }
}
