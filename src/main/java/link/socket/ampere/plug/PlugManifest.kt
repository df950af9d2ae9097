package link.socket.ampere.plug

import kotlinx.serialization.Serializable
import link.socket.ampere.link.LinkRequirement

/**
 * What a plug declares about itself: the links it needs.
 */
@Serializable
data class PlugManifest(
    val requiredLinks: List<LinkRequirement> = emptyList(),
)
