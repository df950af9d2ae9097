package link.socket.ampere.agents.domain.routing.local

import link.socket.ampere.agents.domain.cognition.sparks.CognitivePhase

/**
 * Key identifying a single on-device call.
 */
data class OnDeviceCallKey(
    val workflowId: String?,
    val agentId: String,
    val providerId: String,
    val modelId: String,
    val cognitivePhase: CognitivePhase?,
)
