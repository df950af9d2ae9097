package link.socket.ampere.pause

import kotlin.time.Duration
import kotlinx.serialization.Serializable

/**
 * An agent's request to stop and wait for a human.
 *
 * @property correlationId Ties the pause to its response.
 * @property question What the human is asked.
 * @property timeout How long to wait before the pause times out.
 */
@Serializable
data class AgentPause(
    val correlationId: String,
    val question: String,
    val timeout: Duration,
)
