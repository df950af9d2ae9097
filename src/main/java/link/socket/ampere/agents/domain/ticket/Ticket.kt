package link.socket.ampere.agents.domain.ticket

import kotlinx.serialization.Serializable

/**
 * A ticket, by its id.
 */
@Serializable
data class Ticket(val id: String)
