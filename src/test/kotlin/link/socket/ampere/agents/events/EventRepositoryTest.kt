/*
 * Exercises the SQLite-backed event repository on an in-memory database. Events are published
 * through the event API and read back by time window, event type and source, and a row whose
 * payload does not decode is skipped. Oversized events are truncated when a long string allows it,
 * and the store is pruned oldest first once it passes its byte ceiling. Helpers build link grant
 * and revoke events at given epoch milliseconds and reduce a filtered query to its ids.
 */
package link.socket.ampere.agents.events

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import link.socket.ampere.agents.domain.event.EventSource
import link.socket.ampere.agents.domain.event.LinkEvent
import link.socket.ampere.agents.events.api.AgentEventApi
import link.socket.ampere.db.Database
import link.socket.ampere.link.LinkTransport
import link.socket.ampere.link.RevocationScope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EventRepositoryTest {
    /**
     * Each test instance gets a fresh in-memory database, with the schema created before the
     * repository wraps it.
     */
    private val database = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).let { Database.Schema.create(it); Database(it) }
    private val repository = EventRepository(database)

    private fun granted(id: String, at: Long, source: EventSource = EventSource.Human, linkId: String = "link") =
        LinkEvent.LinkGranted(id, Instant.fromEpochMilliseconds(at), source, linkId, "plug", LinkTransport.HTTPS)

    private fun revoked(id: String, at: Long, source: EventSource) =
        LinkEvent.LinkRevoked(id, Instant.fromEpochMilliseconds(at), source, "link", RevocationScope.LINK, listOf("plug"))

    /**
     * Null types or sources leave that filter off; the ids keep the order the repository returns,
     * which the assertions below expect to be oldest first.
     */
    private fun ids(from: Long, to: Long, types: Set<String>? = null, sources: Set<String>? = null) = runBlocking {
        repository.getEventsWithFilters(Instant.fromEpochMilliseconds(from), Instant.fromEpochMilliseconds(to), types, sources)
            .getOrThrow().rows.map { it.id }
    }

    @Test
    fun publishedEventsComeBackByWindowTypeAndSource() = runBlocking {
        val api = AgentEventApi(repository)
        api.publish(granted("e1", 1_000, EventSource.Agent("a1"))).getOrThrow()
        api.publish(revoked("e2", 2_000, EventSource.Human)).getOrThrow()
        api.publish(revoked("e3", 3_000, EventSource.Agent("a1"))).getOrThrow()

        // The window 1_500..3_000 leaves out e1 at 1_000 but includes e3 at exactly 3_000, so the
        // upper bound is inclusive.
        assertEquals(listOf("e2", "e3"), ids(1_500, 3_000))
        assertEquals(listOf("e1"), ids(0, 5_000, types = setOf("LinkGranted")))
        // The source filter "a1" matches EventSource.Agent("a1") by its agent id, so the
        // human-sourced e2 drops out.
        assertEquals(listOf("e1", "e3"), ids(0, 5_000, sources = setOf("a1")))
        assertEquals(listOf("e3"), ids(0, 5_000, types = setOf("LinkRevoked"), sources = setOf("a1")))
    }

    @Test
    fun anUndecodableRowIsSkippedAndCounted() = runBlocking {
        repository.append(granted("good", 1_000)).getOrThrow()
        // Writes a row straight through the queries with a payload that is not valid JSON,
        // bypassing the repository's encoding, so only decoding can reject it.
        database.eventStoreQueries.insertEvent("bad", "LinkGranted", "human", 1_000, "{not json", null, 99, null, 0, 0)

        val decoded = repository.getEventsWithFilters(Instant.fromEpochMilliseconds(0), Instant.fromEpochMilliseconds(2_000)).getOrThrow()

        assertEquals(listOf("good"), decoded.rows.map { it.id })
        // The bad row is counted in skipped instead of failing the whole read, and the good row
        // still comes back.
        assertEquals(1, decoded.skipped)
    }

    @Test
    fun anOversizedEventIsStoredTruncatedAndStillDecodes() = runBlocking {
        // A link id one character longer than the per-event byte budget forces the oversized path:
        // the stored string is cut to MAX_STRING_FIELD_CHARS and the row is flagged truncated = 1,
        // yet it still decodes.
        repository.append(granted("big", 1_000, linkId = "x".repeat(EventStoreBudget.MAX_EVENT_BYTES + 1))).getOrThrow()

        val row = database.eventStoreQueries.getEventById("big").executeAsOne()
        val event = repository.decodeSkippingUndecodable(listOf(row)).rows.single() as LinkEvent.LinkGranted
        assertEquals(1L, row.truncated)
        assertEquals(EventStoreBudget.MAX_STRING_FIELD_CHARS, event.linkId.length)
    }

    @Test
    fun anOversizedEventWithNoLongStringIsStoredWholeAndNotMarkedTruncated() = runBlocking {
        // "p$it" is two characters repeated MAX_STRING_FIELD_CHARS / 2 - 500 times, so each plug
        // id is about 1000 characters under the per-string limit, while five of them push the
        // payload past MAX_EVENT_BYTES. With no single string long enough to shorten, the event is
        // stored whole and truncated stays 0.
        val plugIds = List(5) { "p$it".repeat(EventStoreBudget.MAX_STRING_FIELD_CHARS / 2 - 500) }
        repository.append(LinkEvent.LinkRevoked("many", Instant.fromEpochMilliseconds(1_000), EventSource.Human, "link", RevocationScope.LINK, plugIds)).getOrThrow()

        val row = database.eventStoreQueries.getEventById("many").executeAsOne()
        assertTrue(row.payload.encodeToByteArray().size > EventStoreBudget.MAX_EVENT_BYTES)
        assertEquals(0L, row.truncated)
    }

    @Test
    fun aStoreOverItsCeilingIsPrunedOldestFirstWithARecord() = runBlocking {
        // Each filler stays 512 bytes under the per-event limit so nothing is truncated. Events
        // are appended one at a time, with timestamps and ids counting up so e1 is oldest, until
        // the pruning table first reports dropped events.
        val filler = "x".repeat(EventStoreBudget.MAX_EVENT_BYTES - 512)
        val pruning = database.eventStorePruningQueries
        var count = 0L
        while (pruning.totalDroppedEvents().executeAsOne() == 0L) {
            count++
            repository.append(granted("e$count", count, linkId = filler)).getOrThrow()
        }

        val queries = database.eventStoreQueries
        val record = pruning.getPruningRecords().executeAsList().single()
        // The record shows the store was above MAX_STORE_BYTES before pruning, and the surviving
        // payloads now total at most PRUNE_TO_BYTES, a lower target.
        assertTrue(record.store_bytes_before > EventStoreBudget.MAX_STORE_BYTES)
        assertTrue(queries.totalPayloadBytes().executeAsOne() <= EventStoreBudget.PRUNE_TO_BYTES)
        // Pruning starts at sequence 1, and the oldest survivor is one past the last pruned
        // sequence, so one unbroken oldest-first run was dropped; the event just appended is kept.
        assertEquals(1L, record.first_sequence)
        assertEquals(record.last_sequence + 1, queries.getAllEvents().executeAsList().minOf { it.sequence })
        assertEquals(1, queries.getEventById("e$count").executeAsList().size)
    }
}
