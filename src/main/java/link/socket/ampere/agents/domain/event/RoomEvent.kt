package link.socket.ampere.agents.domain.event

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import link.socket.ampere.agents.events.EventEnvelope
import link.socket.ampere.room.Author
import link.socket.ampere.room.RoomCard
import link.socket.ampere.room.ThreadSubject

/**
 * What happens in a room; a room's threads and messages are rebuilt from these.
 */
@Serializable
sealed class RoomEvent : Event() {
    abstract val causedBy: String?

    override val envelope: EventEnvelope get() = EventEnvelope(causedBy = causedBy)

    /** [author] posted [body] in thread [threadId] of room [roomId]. */
    @Serializable
    data class Posted(
        override val id: String,
        override val timestamp: Instant,
        override val source: EventSource,
        val roomId: String,
        val threadId: String,
        val subject: ThreadSubject?,
        val messageId: String,
        val author: Author,
        val body: String,
        val card: RoomCard? = null,
        override val causedBy: String? = null,
    ) : RoomEvent()
}
