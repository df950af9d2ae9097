package link.socket.ampere.link

import kotlinx.serialization.Serializable

/**
 * The id of a stored link.
 */
@Serializable
@JvmInline
value class LinkId(val value: String)
