package link.socket.ampere.canon

import kotlinx.serialization.Serializable

/**
 * One item of a project's work.
 */
@Serializable
data class CanonWorkItem(
    val id: CanonId,
    val title: String,
)
