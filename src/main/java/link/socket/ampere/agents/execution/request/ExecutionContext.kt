package link.socket.ampere.agents.execution.request

import kotlinx.serialization.Serializable
import link.socket.ampere.agents.domain.task.Task
import link.socket.ampere.agents.domain.ticket.Ticket

/**
 * What an executor is asked to work on.
 */
@Serializable
sealed interface ExecutionContext {

    /** Managing issues for [task] of [ticket], by [executorId]. */
    @Serializable
    data class IssueManagement(
        val executorId: String,
        val ticket: Ticket,
        val task: Task,
    ) : ExecutionContext
}
