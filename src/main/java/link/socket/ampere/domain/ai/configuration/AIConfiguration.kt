/*
 * A primary model with an ordered chain of backup configurations.
 */
package link.socket.ampere.domain.ai.configuration

import link.socket.ampere.domain.ai.model.AIModel

/**
 * The model an agent runs on, and the configurations tried in order when it is unavailable.
 */
data class AIConfiguration(
    val model: AIModel,
    val backups: List<AIConfiguration> = emptyList(),
)
