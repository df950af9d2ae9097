package link.socket.ampere.room

import kotlinx.serialization.Serializable
import link.socket.ampere.roster.RoleId

/**
 * Who wrote a room message.
 */
@Serializable
sealed interface Author {

    /** An agent, by its roster role. */
    @Serializable
    data class Agent(val roleId: RoleId) : Author

    /** A person. */
    @Serializable
    data object Human : Author
}
