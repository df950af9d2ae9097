package link.socket.ampere.agents.domain.routing.local

import kotlinx.datetime.Instant

/**
 * Record of an on-device call that was served by a different provider.
 */
data class OnDeviceFallback(
    val reason: String,
    val servedBy: String,
    val at: Instant,
)
