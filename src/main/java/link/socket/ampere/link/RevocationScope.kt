package link.socket.ampere.link

import kotlinx.serialization.Serializable

/**
 * What a revocation covered: the link for every plug, or one plug's grant on it.
 */
@Serializable
enum class RevocationScope { LINK, PLUG_GRANT }
