package link.socket.ampere.standup

import kotlinx.serialization.Serializable

/**
 * Escalation raised during a standup.
 *
 * @property subjectId The thing being escalated about.
 * @property reason Why human attention is required.
 * @property threadId Optional thread to attach the escalation to.
 */
@Serializable
data class StandupEscalation(
    val subjectId: String,
    val reason: String,
    val threadId: String? = null,
)
