package link.socket.ampere.agents.domain.outcome

import kotlinx.datetime.Instant
import link.socket.ampere.agents.domain.error.ExecutionError

/**
 * How an execution ended.
 */
sealed interface ExecutionOutcome {

    /** Outcomes of issue management. */
    sealed interface IssueManagement : ExecutionOutcome {

        /** Issue management for [taskId] of [ticketId] failed with [error]. */
        data class Failure(
            val executorId: String,
            val ticketId: String,
            val taskId: String,
            val startTime: Instant,
            val endTime: Instant,
            val error: ExecutionError,
            val partialResult: String?,
        ) : IssueManagement
    }
}
