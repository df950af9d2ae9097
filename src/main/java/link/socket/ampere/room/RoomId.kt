/*
 * Wraps a project room's id string and converts it to and from the project id and the room message
 * channel. forProject adds the "room:" prefix and projectId strips it, so project "abc" gives the
 * value "room:abc" and projectId returns "abc". A value without the prefix comes back unchanged
 * from projectId.
 */
package link.socket.ampere.room

import kotlinx.serialization.Serializable
import link.socket.ampere.agents.events.messages.MessageChannel
import link.socket.ampere.canon.CanonId

/**
 * Stable room identifier for a project room.
 *
 * A room is the team conversation surface scoped to one project; its id is carried by
 * the [MessageChannel.Room] channel.
 */
@Serializable
@JvmInline
value class RoomId(val value: String) {

    /** The project this room hangs off: the [value] without its "room:" prefix. */
    val projectId: CanonId get() = CanonId(value.removePrefix("room:"))

    /** The message channel for this room. */
    fun channel(): MessageChannel.Room = MessageChannel.Room(roomId = value)

    /**
     * of does not check for the prefix; it takes the channel's roomId as it is.
     */
    companion object {
        /** The canonical room id for [projectId]. */
        fun forProject(projectId: String): RoomId = RoomId(value = "room:$projectId")

        /** Parses a room id back out of a channel, or null for any non-room channel. */
        fun of(channel: MessageChannel): RoomId? =
            (channel as? MessageChannel.Room)?.let { RoomId(it.roomId) }
    }
}
