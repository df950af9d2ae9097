/*
 * Supplies the Android actual for the shared issue-creation call, which creates nothing on this
 * platform: every call returns a Failure outcome with a non-recoverable TOOL_UNAVAILABLE error,
 * tagged with the context's executor, ticket and task ids.
 */
package link.socket.ampere.agents.execution.tools

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

import link.socket.ampere.agents.domain.error.ExecutionError
import link.socket.ampere.agents.domain.outcome.ExecutionOutcome
import link.socket.ampere.agents.execution.request.ExecutionContext

/**
 * Create issues implementation for Android platform.
 *
 * Currently returns TOOL_UNAVAILABLE error.
 * Will be implemented with the GitHub provider.
 */
suspend fun executeCreateIssues(context: ExecutionContext.IssueManagement): ExecutionOutcome.IssueManagement {
    // Both timestamps are read back to back with no work between them, so the reported duration is
    // always close to zero.
    val startTime: Instant = Clock.System.now()
    val endTime: Instant = Clock.System.now()

    return ExecutionOutcome.IssueManagement.Failure(
        executorId = context.executorId,
        ticketId = context.ticket.id,
        taskId = context.task.id,
        startTime = startTime,
        endTime = endTime,
        error = ExecutionError(
            type = ExecutionError.Type.TOOL_UNAVAILABLE,
            message = "Issue creation not yet implemented. This will be added in task AMP-302.3 (GitHub Provider Implementation).",
            details = "The GitHub provider and IssueManagementExecutor need to be implemented first.",
            recoverable = false
        ),
        partialResult = null
    )
}
