package link.socket.ampere.agents.domain.routing.local

import kotlinx.datetime.Instant

/**
 * Summary of a completed on-device call.
 */
data class OnDeviceCallSummary(
    val call: OnDeviceCallKey,
    val completedAt: Instant,
    val latencyMs: Long,
    val success: Boolean,
    val errorType: String? = null,
)
