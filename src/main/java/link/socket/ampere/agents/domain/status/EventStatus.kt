package link.socket.ampere.agents.domain.status

import kotlinx.serialization.Serializable

/**
 * Where a thread stands.
 */
@Serializable
enum class EventStatus {
    OPEN,
    WAITING_FOR_HUMAN,
    RESOLVED,
}
