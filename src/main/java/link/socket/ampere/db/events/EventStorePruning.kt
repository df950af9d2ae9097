/*
 * One pruning pass: time, events and bytes dropped, sequence range, and store size before and
 * after.
 */
package link.socket.ampere.db.events

data class EventStorePruning(
    val id: Long,
    val pruned_at: Long,
    val dropped_count: Long,
    val dropped_bytes: Long,
    val first_sequence: Long,
    val last_sequence: Long,
    val store_bytes_before: Long,
    val store_bytes_after: Long,
)
