/*
 * Immutable pairing of one thread with one participant, compared by value.
 */
package link.socket.ampere.db.messages

data class MessageThreadParticipantStore(
    val threadId: String,
    val participantId: String
)
