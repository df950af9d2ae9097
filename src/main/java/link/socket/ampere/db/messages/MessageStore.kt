/*
 * Immutable message record linking sender and thread; metadata may be null.
 */
package link.socket.ampere.db.messages

data class MessageStore(
    val id: String,
    val threadId: String,
    val senderId: String,
    val content: String,
    val timestamp: Long,
    val metadata: String?
)
