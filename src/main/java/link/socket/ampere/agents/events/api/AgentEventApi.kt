/*
 * Publishes events: each is stored first, and only a stored event reaches live observers.
 */
package link.socket.ampere.agents.events.api

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import link.socket.ampere.agents.domain.event.Event
import link.socket.ampere.agents.events.EventRepository

/**
 * The way agents and services publish events.
 */
class AgentEventApi(
    val repository: EventRepository,
) {
    private val published = MutableSharedFlow<Event>(extraBufferCapacity = LIVE_BUFFER_CAPACITY)

    /** Every event published through this API from now on. */
    val events: SharedFlow<Event> = published.asSharedFlow()

    /** Stores [event], then hands it to live observers; returns its sequence number. */
    suspend fun publish(event: Event): Result<Long> =
        repository.append(event).onSuccess { published.emit(event) }

    private companion object {
        const val LIVE_BUFFER_CAPACITY = 64
    }
}
