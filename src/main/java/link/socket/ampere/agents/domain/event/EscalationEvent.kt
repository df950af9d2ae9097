package link.socket.ampere.agents.domain.event

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import link.socket.ampere.agents.events.EventEnvelope

/**
 * Message [messageId] was handed to a human for [reason]; a [blocking] escalation waits for the
 * human's answer.
 */
@Serializable
data class EscalationEvent(
    override val id: String,
    override val timestamp: Instant,
    override val source: EventSource,
    val messageId: String,
    val reason: String,
    val context: Map<String, String> = emptyMap(),
    val blocking: Boolean,
    val causedBy: String? = null,
    val runId: String? = null,
) : Event() {
    override val envelope: EventEnvelope get() = EventEnvelope(causedBy = causedBy, runId = runId)
}
