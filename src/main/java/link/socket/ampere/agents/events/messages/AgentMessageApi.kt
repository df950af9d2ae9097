/*
 * Message-level calls agents make, published as events through the event API.
 */
package link.socket.ampere.agents.events.messages

import kotlinx.datetime.Clock
import link.socket.ampere.agents.domain.event.EscalationEvent
import link.socket.ampere.agents.domain.event.EventSource
import link.socket.ampere.agents.events.api.AgentEventApi
import link.socket.ampere.agents.events.utils.generateUUID
import link.socket.ampere.roster.BlueprintRoster

/**
 * Lets the agent [agentId], by default the roster's host, hand messages to a human.
 */
class AgentMessageApi(
    private val eventApi: AgentEventApi,
    private val agentId: String = BlueprintRoster.host.value,
    private val clock: Clock = Clock.System,
) {
    /**
     * Hands [messageId] to a human for [reason]. A [blocking] escalation makes the message's
     * thread wait for the human's answer.
     */
    suspend fun escalateToHuman(
        messageId: String,
        reason: String,
        context: Map<String, String> = emptyMap(),
        blocking: Boolean = false,
        causedBy: String? = null,
        runId: String? = null,
    ): Result<Unit> = eventApi.publish(
        EscalationEvent(
            id = generateUUID("escalation"),
            timestamp = clock.now(),
            source = EventSource.Agent(agentId),
            messageId = messageId,
            reason = reason,
            context = context,
            blocking = blocking,
            causedBy = causedBy,
            runId = runId,
        ),
    ).map { }
}
