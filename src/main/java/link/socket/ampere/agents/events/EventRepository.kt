/*
 * Appends events to the durable EventStore table and reads them back, applying EventStoreBudget:
 * an oversized payload has its long string leaves cut and is marked truncated, and every
 * SWEEP_INTERVAL_BYTES written the oldest events are pruned once the store's payload bytes pass
 * MAX_STORE_BYTES. Appends are serialized, so sequence numbers are handed out one at a time.
 */
package link.socket.ampere.agents.events

import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import link.socket.ampere.agents.domain.event.Event
import link.socket.ampere.db.Database
import link.socket.ampere.db.events.EventStore
import link.socket.ampere.db.events.EventStoreQueries
import link.socket.ampere.util.ioDispatcher

/**
 * The durable event log over [database], bounded by [EventStoreBudget].
 */
class EventRepository(
    private val database: Database,
    private val json: Json = Json { encodeDefaults = true },
    private val clock: Clock = Clock.System,
) {
    internal val queries: EventStoreQueries
        get() = database.eventStoreQueries

    private val lock = Any()

    /** Payload bytes written since the last sweep. */
    private var bytesSinceSweep = 0L

    /** Stores [event] as the next row of the log, returning its sequence number. */
    suspend fun append(event: Event): Result<Long> = withContext(ioDispatcher) {
        runCatching {
            val (payload, truncated) = encode(event)
            synchronized(lock) {
                val sequence = database.transactionWithResult {
                    val sequence = queries.nextSequence().executeAsOne()
                    queries.insertEvent(
                        event.id,
                        event.eventType,
                        event.source.id,
                        event.timestamp.toEpochMilliseconds(),
                        payload,
                        event.envelope.runId,
                        sequence,
                        event.envelope.causedBy,
                        clock.now().toEpochMilliseconds(),
                        if (truncated) 1L else 0L,
                    )
                    sequence
                }
                bytesSinceSweep += payload.encodeToByteArray().size
                if (bytesSinceSweep >= EventStoreBudget.SWEEP_INTERVAL_BYTES) {
                    bytesSinceSweep = 0
                    sweep()
                }
                sequence
            }
        }
    }

    /** Decodes [rows], skipping and counting those whose payload no longer decodes. */
    fun decodeSkippingUndecodable(rows: List<EventStore>): DecodedRows<Event> {
        var skipped = 0
        val events = rows.mapNotNull { row ->
            try {
                json.decodeFromString(Event.serializer(), row.payload)
            } catch (e: IllegalArgumentException) {
                // SerializationException is an IllegalArgumentException, so malformed JSON lands here too.
                skipped++
                null
            }
        }
        return DecodedRows(events, skipped)
    }

    /**
     * The payload for [event], with its string leaves cut when it is over the size ceiling, and
     * whether any leaf was cut.
     */
    private fun encode(event: Event): Pair<String, Boolean> {
        val element = json.encodeToJsonElement(Event.serializer(), event)
        val payload = element.toString()
        if (payload.encodeToByteArray().size <= EventStoreBudget.MAX_EVENT_BYTES) return payload to false
        val cut = cutStrings(element).toString()
        return cut to (cut != payload)
    }

    private fun cutStrings(element: JsonElement): JsonElement = when (element) {
        is JsonObject -> JsonObject(element.mapValues { cutStrings(it.value) })
        is JsonArray -> JsonArray(element.map { cutStrings(it) })
        is JsonPrimitive ->
            if (element.isString && element.content.length > EventStoreBudget.MAX_STRING_FIELD_CHARS) {
                JsonPrimitive(element.content.take(EventStoreBudget.MAX_STRING_FIELD_CHARS))
            } else {
                element
            }
    }

    /**
     * Once the store is over MAX_STORE_BYTES, drops the oldest events, at most PRUNE_BATCH_SIZE a
     * round, until it is at or under PRUNE_TO_BYTES, recording each round.
     */
    private fun sweep() {
        var storeBytes = queries.totalPayloadBytes().executeAsOne()
        if (storeBytes <= EventStoreBudget.MAX_STORE_BYTES) return
        val pruning = database.eventStorePruningQueries
        var rounds = 0L
        while (storeBytes > EventStoreBudget.PRUNE_TO_BYTES && rounds < EventStoreBudget.MAX_PRUNING_RECORDS) {
            val oldest = queries.oldestPayloadSizes(
                queries.nextSequence().executeAsOne(),
                EventStoreBudget.PRUNE_BATCH_SIZE,
            ).executeAsList()
            if (oldest.isEmpty()) break
            var droppedBytes = 0L
            // Only as many of the batch as it takes to get under the target are dropped.
            val dropped = oldest.takeWhile { row ->
                val needed = storeBytes - droppedBytes > EventStoreBudget.PRUNE_TO_BYTES
                if (needed) droppedBytes += row.payload_bytes
                needed
            }
            database.transaction {
                queries.deleteEventsUpToSequence(dropped.last().sequence)
                pruning.insertPruning(
                    clock.now().toEpochMilliseconds(),
                    dropped.size.toLong(),
                    droppedBytes,
                    dropped.first().sequence,
                    dropped.last().sequence,
                    storeBytes,
                    storeBytes - droppedBytes,
                )
            }
            storeBytes -= droppedBytes
            rounds++
        }
        pruning.trimPruningRecords(EventStoreBudget.MAX_PRUNING_RECORDS)
    }
}
