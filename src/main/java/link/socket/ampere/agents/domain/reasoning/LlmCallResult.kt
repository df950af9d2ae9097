package link.socket.ampere.agents.domain.reasoning

/**
 * Result from an LLM call, carrying the
 * response text along with routing metadata.
 */
data class LlmCallResult(
    val text: String,
    val providerId: String,
    val modelId: String,
    val routingReason: String,
    val latencyMs: Long,
)
