/*
 * The serializable base of every stored event. Its subclasses live in this package, and the
 * event store keys rows by eventType and source id.
 */
package link.socket.ampere.agents.domain.event

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import link.socket.ampere.agents.events.EventEnvelope

/**
 * Something that happened, who caused it and when.
 */
@Serializable
sealed class Event {
    abstract val id: String
    abstract val timestamp: Instant
    abstract val source: EventSource

    /** The causal linkage the store records beside the payload; none unless the event has one. */
    open val envelope: EventEnvelope get() = EventEnvelope()

    /** The type name the store files the event under. */
    val eventType: String get() = this::class.simpleName!!
}
