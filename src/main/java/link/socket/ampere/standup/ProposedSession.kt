package link.socket.ampere.standup

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import link.socket.ampere.canon.CanonId

/**
 * Candidate session start/end window for the item identified by [itemId].
 *
 * Pure data; no IO.
 */
@Serializable
data class ProposedSession(
    val itemId: CanonId,
    val start: Instant,
    val end: Instant,
)
