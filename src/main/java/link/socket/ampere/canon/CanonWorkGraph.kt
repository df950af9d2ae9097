package link.socket.ampere.canon

import kotlinx.serialization.Serializable

/**
 * A project's work: the project and its milestones.
 */
@Serializable
data class CanonWorkGraph(
    val projectId: CanonId,
    val milestones: List<CanonWorkItem> = emptyList(),
)
