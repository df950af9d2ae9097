package link.socket.ampere.agents.domain.task

import kotlinx.serialization.Serializable

/**
 * Resolved execution strategy for a task.
 *
 * @property model Resolved model ID, or null
 * @property effort Resolved effort level, or null
 */
@Serializable
data class ExecutionAssignment(
    val model: String? = null,
    val effort: EffortLevel? = null,
)
