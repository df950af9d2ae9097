package link.socket.ampere.domain.arc

import kotlinx.serialization.Serializable

/**
 * Configures how agents in an arc are coordinated during execution.
 */
@Serializable
data class OrchestrationConfig(
    val type: OrchestrationType = OrchestrationType.SEQUENTIAL,
    /** Agent execution order. */
    val order: List<String> = emptyList(),
)
