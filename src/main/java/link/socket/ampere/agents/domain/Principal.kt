package link.socket.ampere.agents.domain

import kotlinx.serialization.Serializable

/**
 * Who acted: a person or an agent, by id.
 */
@Serializable
data class Principal(val id: String)
