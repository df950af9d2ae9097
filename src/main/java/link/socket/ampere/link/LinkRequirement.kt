package link.socket.ampere.link

import kotlinx.serialization.Serializable

/**
 * One connection a plug declares it needs.
 *
 * @property name The capability asked for.
 * @property direction The direction the plug needs.
 * @property scopes Scopes the link's credential must carry.
 * @property platforms Platforms the requirement applies to; empty means all.
 * @property optional True when the plug can run without it.
 */
@Serializable
data class LinkRequirement(
    val name: String,
    val direction: LinkDirection = LinkDirection.OUTBOUND,
    val scopes: Set<String> = emptySet(),
    val platforms: Set<PlatformTarget> = emptySet(),
    val optional: Boolean = false,
)
