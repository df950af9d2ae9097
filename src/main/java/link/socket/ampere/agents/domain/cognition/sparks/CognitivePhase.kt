package link.socket.ampere.agents.domain.cognition.sparks

import kotlinx.serialization.Serializable

/**
 * The phase of an agent's thinking a call belongs to.
 */
@Serializable
enum class CognitivePhase { PERCEIVE, PLAN, EXECUTE, LEARN }
