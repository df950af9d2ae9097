/*
 * One stored event row: identity, type, source, payload text, run, sequence, cause and recording
 * time.
 */
package link.socket.ampere.db.events

data class EventStore(
    val event_id: String,
    val event_type: String,
    val source_id: String,
    val timestamp: Long,
    val payload: String,
    val run_id: String?,
    val sequence: Long,
    val caused_by: String?,
    val recorded_at: Long,
    val truncated: Long,
)
