package link.socket.ampere.agents.domain.task

import kotlinx.serialization.Serializable

/**
 * A task, by its id.
 */
@Serializable
data class Task(val id: String)
