/*
 * Hands a Room thread to a human by launching a blocking escalation through the message API on the
 * given scope, tagged with the optional run id. Each call returns its own Job that callers can
 * join or cancel. Failures, whether a failed Result or a thrown error, are logged rather than
 * propagated.
 */
package link.socket.ampere.room

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import link.socket.ampere.agents.events.messages.AgentMessageApi
import link.socket.ampere.agents.events.utils.ConsoleEventLogger
import link.socket.ampere.agents.events.utils.EventLogger

/**
 * Escalates open Room threads to a human through [AgentMessageApi.escalateToHuman], launched on
 * [scope]. A failed escalation is logged through [logger] instead of being thrown.
 */
class CoordinatorEscalation(
    private val messageApi: AgentMessageApi,
    private val scope: CoroutineScope,
    private val runId: String? = null,
    private val logger: EventLogger = ConsoleEventLogger(),
) {
    /** Escalate [threadId], naming the coordinator's diagnosis [reason] and any supporting [context]. */
    fun escalate(
        threadId: String,
        reason: String,
        context: Map<String, String> = emptyMap(),
        causedBy: String? = null,
    ): Job {
        // The returned Job completes normally even when escalation fails, because the catch below
        // handles the error.
        return scope.launch {
            try {
                // The thread id is passed as messageId, and getOrThrow turns a failed Result into
                // an exception so both kinds of failure reach the same catch.
                messageApi.escalateToHuman(
                    messageId = threadId,
                    reason = reason,
                    context = context,
                    blocking = true,
                    causedBy = causedBy,
                    runId = runId,
                ).getOrThrow()
            } catch (throwable: Throwable) {
                logger.logError("Escalation for Room thread $threadId did not complete: ${throwable.message}", throwable)
            }
        }
    }
}
