package link.socket.ampere.agents.domain.error

/**
 * Why an execution failed, and whether trying again may help.
 */
data class ExecutionError(
    val type: Type,
    val message: String,
    val details: String? = null,
    val recoverable: Boolean,
) {
    /** The kinds of execution error. */
    enum class Type { TOOL_UNAVAILABLE }
}
