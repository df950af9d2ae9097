package link.socket.ampere.room

import kotlinx.serialization.Serializable

/**
 * A card attached to a room message.
 */
@Serializable
data class RoomCard(
    val title: String,
    val text: String,
)
