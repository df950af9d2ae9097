package link.socket.ampere.agents.events.messages

import kotlinx.serialization.Serializable

/**
 * Where messages are exchanged.
 */
@Serializable
sealed interface MessageChannel {
    /** A project room, by its id. */
    @Serializable
    data class Room(val roomId: String) : MessageChannel
}
