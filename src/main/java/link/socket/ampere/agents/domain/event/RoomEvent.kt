package link.socket.ampere.agents.domain.event

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import link.socket.ampere.agents.events.EventEnvelope
import link.socket.ampere.room.Author
import link.socket.ampere.room.RoomCard
import link.socket.ampere.room.ThreadSubject
import link.socket.ampere.roster.RoleId

/**
 * What happens in a room; a room's threads and messages are rebuilt from these.
 */
@Serializable
sealed class RoomEvent : Event() {
    abstract val roomId: String
    abstract val threadId: String
    abstract val causedBy: String?

    override val envelope: EventEnvelope get() = EventEnvelope(causedBy = causedBy)

    /** Thread [threadId] on [subject] was opened in room [roomId], assigned to [assignedTo] if any. */
    @Serializable
    data class ThreadOpened(
        override val id: String,
        override val timestamp: Instant,
        override val source: EventSource,
        override val roomId: String,
        override val threadId: String,
        val subject: ThreadSubject,
        val assignedTo: RoleId? = null,
        override val causedBy: String? = null,
    ) : RoomEvent()

    /** [author] posted [body] in thread [threadId] of room [roomId]. */
    @Serializable
    data class Posted(
        override val id: String,
        override val timestamp: Instant,
        override val source: EventSource,
        override val roomId: String,
        override val threadId: String,
        val subject: ThreadSubject?,
        val messageId: String,
        val author: Author,
        val body: String,
        val card: RoomCard? = null,
        override val causedBy: String? = null,
    ) : RoomEvent()

    /** [by] resolved thread [threadId] of room [roomId] for [reason]. */
    @Serializable
    data class ThreadResolved(
        override val id: String,
        override val timestamp: Instant,
        override val source: EventSource,
        override val roomId: String,
        override val threadId: String,
        val by: Author,
        val reason: String,
        override val causedBy: String? = null,
    ) : RoomEvent()
}
