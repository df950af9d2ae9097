/*
 * Pairs an event sequence number with the byte size of its payload.
 */
package link.socket.ampere.db.events

data class OldestPayloadSizes(
    val sequence: Long,
    val payload_bytes: Long,
)
