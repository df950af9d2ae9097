package link.socket.ampere.agents.events

/**
 * Rows decoded from the store, with the count of those skipped because they no longer decode.
 */
data class DecodedRows<T>(
    val rows: List<T>,
    val skipped: Int,
)
