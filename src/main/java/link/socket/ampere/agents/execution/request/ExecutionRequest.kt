/*
 * Serializable request pairing an execution context with constraints, plus an optional run id and
 * workspace.
 */
package link.socket.ampere.agents.execution.request

import kotlinx.serialization.Serializable
import link.socket.ampere.agents.environment.workspace.ExecutionWorkspace

@Serializable
public data class ExecutionRequest<out Context : ExecutionContext>(
    val context: Context,
    val constraints: ExecutionConstraints,
    val runId: String? = null,
    val workspace: ExecutionWorkspace? = null
) {
    public fun withRunId(runId: String?): ExecutionRequest<Context> {
        // A null or unchanged run id returns this same instance, so an existing id is never
        // cleared.
        return if (runId == null || runId == this.runId) this else copy(runId = runId)
    }
}
