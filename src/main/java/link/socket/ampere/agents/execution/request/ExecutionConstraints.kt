package link.socket.ampere.agents.execution.request

import kotlinx.serialization.Serializable

/**
 * Limits an execution runs under.
 */
@Serializable
class ExecutionConstraints
