package link.socket.ampere.room

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable
import link.socket.ampere.agents.domain.status.EventStatus
import link.socket.ampere.roster.RoleId

/**
 * A thread inside a room, with a lifecycle status.
 *
 * @property roomId the room this thread lives in.
 * @property threadId stable thread id.
 * @property subject the subject the thread engages, if any.
 * @property assignedTo the assigned role, if any.
 * @property status the thread's lifecycle status.
 * @property openedAt the instant the thread was opened.
 */
@Serializable
data class RoomThread(
    val roomId: RoomId,
    val threadId: String,
    val subject: ThreadSubject?,
    val assignedTo: RoleId? = null,
    val status: EventStatus,
    @Serializable(with = InstantIso8601Serializer::class)
    val openedAt: Instant,
)
