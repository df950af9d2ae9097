package link.socket.ampere.room

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * A single message posted in a room.
 *
 * @property roomId which room this belongs to.
 * @property threadId identifier of the thread this message belongs to.
 * @property subject subject of the thread; `null` when the thread has none.
 * @property messageId identifier of this individual message.
 * @property author who posted the message.
 * @property body text content as the author wrote it.
 * @property card optional [RoomCard] attached to the message; `null` by default.
 * @property postedAt when the message was posted, serialized as ISO-8601.
 */
@Serializable
data class RoomMessage(
    val roomId: RoomId,
    val threadId: String,
    val subject: ThreadSubject?,
    val messageId: String,
    val author: Author,
    val body: String,
    val card: RoomCard? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    val postedAt: Instant,
)
