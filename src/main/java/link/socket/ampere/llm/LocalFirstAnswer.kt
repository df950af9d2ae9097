package link.socket.ampere.llm

import link.socket.ampere.agents.domain.routing.local.InferenceLocality

/**
 * A local-first answer labeled with the routing [locality] and the [routingReason], so a caller can
 * disclose which model answered and why.
 *
 * @property text The final answer text.
 * @property locality Where the answering model ran.
 * @property providerId The provider id of the model that answered.
 * @property modelId The model id that answered.
 * @property routingReason The routing reason, surfaced for disclosure alongside the [locality].
 * @property latencyMs Time-to-answer in milliseconds.
 * @property runId The run's identifier.
 */
data class LocalFirstAnswer(
    val text: String,
    val locality: InferenceLocality,
    val providerId: String,
    val modelId: String,
    val routingReason: String,
    val latencyMs: Long,
    val runId: String,
)
