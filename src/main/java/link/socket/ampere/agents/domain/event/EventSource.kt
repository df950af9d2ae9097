package link.socket.ampere.agents.domain.event

import kotlinx.serialization.Serializable

/**
 * Who an event came from.
 */
@Serializable
sealed interface EventSource {
    /** The id the store files the event's source under. */
    val id: String

    /** An agent, by its id. */
    @Serializable
    data class Agent(val agentId: String) : EventSource {
        override val id: String get() = agentId
    }

    /** A person using the program. */
    @Serializable
    data object Human : EventSource {
        override val id: String get() = "human"
    }
}
