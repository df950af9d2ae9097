package link.socket.ampere.standup

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * A wall-clock window bounded by [start] and [end].
 */
@Serializable
data class AvailabilityWindow(
    val start: Instant,
    val end: Instant,
)
