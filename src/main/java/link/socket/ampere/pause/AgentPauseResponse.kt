package link.socket.ampere.pause

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How a pause was settled.
 */
@Serializable
sealed interface AgentPauseResponse {
    val correlationId: String

    /** A human answered. */
    @Serializable
    @SerialName("agent_pause_response.answered")
    data class Answered(override val correlationId: String, val answer: String) : AgentPauseResponse

    /** Nobody answered before the deadline. */
    @Serializable
    @SerialName("agent_pause_response.timed_out")
    data class TimedOut(override val correlationId: String) : AgentPauseResponse
}
