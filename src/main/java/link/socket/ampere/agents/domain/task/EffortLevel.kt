package link.socket.ampere.agents.domain.task

import kotlinx.serialization.Serializable

/**
 * How much effort a task is given.
 */
@Serializable
enum class EffortLevel { LOW, MEDIUM, HIGH }
