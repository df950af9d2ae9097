/*
 * Immutable pause record; response JSON and settle time are both nullable.
 */
package link.socket.ampere.db.pause

data class PauseStore(
    val correlation_id: String,
    val pause_json: String,
    val raised_at: Long,
    val expires_at: Long,
    val response_json: String?,
    val settled_at: Long?,
)
