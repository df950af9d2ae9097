package link.socket.ampere.trace

import link.socket.ampere.agents.domain.event.Event

/**
 * Projects an arc's stored events into per-run traces.
 */
object ArcTraceProjection {
    /** An event decoded from the store, with its sequence number. */
    data class DecodedEvent(val sequence: Long, val event: Event)
}
