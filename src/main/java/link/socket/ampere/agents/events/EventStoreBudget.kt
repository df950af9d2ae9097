package link.socket.ampere.agents.events

/**
 * Bounded-store policy for the durable [EventRepository] store.
 */
object EventStoreBudget {

    /** Backstop high-water mark (64 MiB). */
    const val MAX_STORE_BYTES: Long = 64L * 1024 * 1024

    /** Backstop target trimmed to once over the ceiling (48 MiB). */
    const val PRUNE_TO_BYTES: Long = 48L * 1024 * 1024

    /** Sweep cadence (4 MiB). */
    const val SWEEP_INTERVAL_BYTES: Long = 4L * 1024 * 1024

    /** Max rows removed per backstop prune pass. */
    const val PRUNE_BATCH_SIZE: Long = 5_000

    /** Safety valve on backstop pruning rounds per maintenance cycle. */
    const val MAX_PRUNING_RECORDS: Long = 1_000

    /** Per-event leaf string field cap in characters. */
    const val MAX_STRING_FIELD_CHARS = 8_000

    /** Per-event payload size ceiling in bytes (32 KiB). */
    const val MAX_EVENT_BYTES = 32 * 1024
}
