package link.socket.ampere.agents.events

/**
 * Causal linkage carried by an event payload: the event it followed from and the run it
 * belongs to. Both are optional.
 */
data class EventEnvelope(
    val causedBy: String? = null,
    val runId: String? = null,
)
