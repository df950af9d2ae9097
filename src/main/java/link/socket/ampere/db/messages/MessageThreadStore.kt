/*
 * Immutable thread record carrying status text and creation and update times.
 */
package link.socket.ampere.db.messages

data class MessageThreadStore(
    val id: String,
    val channelId: String,
    val createdById: String,
    val status: String,
    val createdAt: Long,
    val updatedAt: Long
)
