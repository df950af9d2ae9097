/*
 * Fetches stored events within a time window on the IO dispatcher, picking one of four queries by
 * which optional filters are present, then decodes the rows. A thrown query error becomes a failed
 * Result, and decoding runs only when the query succeeds.
 */
package link.socket.ampere.agents.events

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant

import link.socket.ampere.agents.domain.event.Event

/**
 * Filtered time-range query. Decoded via [decodeSkippingUndecodable], so an
 * undecodable row is skipped rather than failing the entire filtered window.
 *
 * @param fromTime Start of the time range
 * @param toTime End of the time range
 * @param eventTypes Optional filter by event types
 * @param sourceIds Optional filter by source IDs
 * @return The decoded rows matching all specified criteria
 */
internal suspend fun EventRepository.getEventsWithFilters(
    fromTime: Instant,
    toTime: Instant,
    eventTypes: Set<String>? = null,
    sourceIds: Set<String>? = null
): Result<DecodedRows<Event>> = withContext(Dispatchers.IO) {
    // runCatching captures any query exception, so the map below is skipped and the failure is
    // returned unchanged.
    runCatching {
        // Both bounds become epoch milliseconds, the form the queries take.
        val fromTs = fromTime.toEpochMilliseconds()
        val toTs = toTime.toEpochMilliseconds()

        when {
            // Only null skips a filter; an empty set is still passed to the query.
            eventTypes != null && sourceIds != null -> {
                queries.getEventsBetweenWithBothFilters(
                    fromTs, toTs, eventTypes, sourceIds
                ).executeAsList()
            }
            eventTypes != null -> {
                queries.getEventsBetweenWithEventTypes(
                    fromTs, toTs, eventTypes
                ).executeAsList()
            }
            sourceIds != null -> {
                queries.getEventsBetweenWithSourceIds(
                    fromTs, toTs, sourceIds
                ).executeAsList()
            }
            else -> {
                // With neither filter, every row in the range is returned.
                queries.getEventsBetween(fromTs, toTs).executeAsList()
            }
        }
    }.map { decodeSkippingUndecodable(it) }
}
