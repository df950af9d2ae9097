package link.socket.ampere.link

import kotlinx.serialization.Serializable

/**
 * A connection the user has set up, offered to plugs that ask for its [capability].
 *
 * @property id Stable link id.
 * @property capability What the link gives access to; matched against [LinkRequirement.name].
 * @property transport How the link is reached.
 * @property direction Which way data may flow over it.
 * @property scopes The scopes its credential carries.
 * @property credentialRevoked True once the credential behind the link has been revoked.
 */
@Serializable
data class Link(
    val id: String,
    val capability: String,
    val transport: LinkTransport,
    val direction: LinkDirection,
    val scopes: Set<String> = emptySet(),
    val credentialRevoked: Boolean = false,
)

/** How a link is reached. */
@Serializable
enum class LinkTransport { HTTPS, WEBSOCKET, STDIO }

/** Which way data flows over a link; [BIDIRECTIONAL] serves either need. */
@Serializable
enum class LinkDirection {
    INBOUND,
    OUTBOUND,
    BIDIRECTIONAL;

    /** True when a link in this direction can serve a requirement that [needed]. */
    fun covers(needed: LinkDirection): Boolean = this == BIDIRECTIONAL || this == needed
}
