/*
 * Covers three parts of execution: the create-issues tool failing as unavailable, the run-id
 * setter on an execution request, and workspace leases deciding who holds a directory at a given
 * instant.
 */
package link.socket.ampere.agents.execution

import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import link.socket.ampere.agents.domain.error.ExecutionError
import link.socket.ampere.agents.domain.outcome.ExecutionOutcome
import link.socket.ampere.agents.domain.task.Task
import link.socket.ampere.agents.domain.ticket.Ticket
import link.socket.ampere.agents.environment.workspace.ExecutionWorkspace
import link.socket.ampere.agents.environment.workspace.WorkspaceLease
import link.socket.ampere.agents.execution.request.ExecutionConstraints
import link.socket.ampere.agents.execution.request.ExecutionContext
import link.socket.ampere.agents.execution.request.ExecutionRequest
import link.socket.ampere.agents.execution.tools.executeCreateIssues
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExecutionTest {
    private val context = ExecutionContext.IssueManagement("executor", Ticket("ticket"), Task("task"))

    @Test
    fun createIssuesFailsAsToolUnavailableWithTheContextsIds() = runBlocking {
        // The failure carries the context's executor, ticket and task ids, plus a TOOL_UNAVAILABLE
        // error marked not recoverable.
        val outcome = executeCreateIssues(context) as ExecutionOutcome.IssueManagement.Failure

        assertEquals(listOf("executor", "ticket", "task"), listOf(outcome.executorId, outcome.ticketId, outcome.taskId))
        assertEquals(ExecutionError.Type.TOOL_UNAVAILABLE, outcome.error.type)
        assertFalse(outcome.error.recoverable)
    }

    @Test
    fun withRunIdSetsANewRunIdButNeverClearsOne() {
        val request = ExecutionRequest(context, ExecutionConstraints(), runId = "run-a")

        // assertSame shows that null, or an id equal to the current one, returns the very same
        // instance; only a different id yields a request with the new id.
        assertSame(request, request.withRunId(null))
        assertSame(request, request.withRunId("run-a"))
        assertEquals("run-b", request.withRunId("run-b").runId)
    }

    @Test
    fun leasesDecideWhoHoldsAWorkspace() {
        fun at(ms: Long) = Instant.fromEpochMilliseconds(ms)
        // Lease A runs from 10 to an exclusive end at 20: held at 10 and free at 20. Lease B has
        // no end, so it is still held at 25.
        val heldByA = ExecutionWorkspace("/ws", lease = WorkspaceLease("run-a", at(10), at(20)))
        val heldByB = ExecutionWorkspace("/ws", lease = WorkspaceLease("run-b", at(10)))

        assertEquals("run-a", heldByA.holderAt(at(10)))
        assertNull(heldByA.holderAt(at(20)))
        // The holder may use the workspace during its lease, another run only once the lease has
        // ended.
        assertTrue(heldByA.isAvailableTo("run-a", at(15)))
        assertFalse(heldByA.isAvailableTo("run-b", at(15)))
        assertTrue(heldByA.isAvailableTo("run-b", at(20)))
        // In these cases a conflict needs the same base directory and both leases held at that
        // instant. At 15 both are held on /ws; at 25 A's lease is over; a different directory does
        // not conflict.
        assertTrue(heldByA.conflictsWith(heldByB, at(15)))
        assertFalse(heldByA.conflictsWith(heldByB, at(25)))
        assertFalse(heldByA.conflictsWith(heldByA.copy(baseDirectory = "/other"), at(15)))
    }
}
