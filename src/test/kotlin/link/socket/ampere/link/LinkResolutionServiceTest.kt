/*
 * Runs the link resolution service over an SQLDelight link store and the event API on a single
 * in-memory database, so each test can check both the stored grants and the event types written.
 * It covers resolving a plug's manifest with an optional link, granting an unknown link, revoking
 * a link across plugs, and reading back a row whose JSON no longer decodes.
 */
package link.socket.ampere.link

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import link.socket.ampere.agents.events.EventRepository
import link.socket.ampere.agents.events.api.AgentEventApi
import link.socket.ampere.db.Database
import link.socket.ampere.plug.PlugManifest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test

class LinkResolutionServiceTest {
    private val db = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).let { Database.Schema.create(it); Database(it) }
    private val store = SqlDelightLinkStore(db)
    /**
     * Service, store and event repository share db, so grant and resolve events land in the same
     * EventStore that eventTypes reads.
     */
    private val service = LinkResolutionService(store, PlatformTarget.JVM, AgentEventApi(EventRepository(db)))
    private val at = Instant.fromEpochMilliseconds(1_000)
    private val calendar = Link("cal", "calendar", LinkTransport.HTTPS, LinkDirection.OUTBOUND)
    private val mail = Link("mail", "mail", LinkTransport.STDIO, LinkDirection.BIDIRECTIONAL)

    /**
     * Event types in the order getAllEvents returns them.
     */
    private fun eventTypes() = db.eventStoreQueries.getAllEvents().executeAsList().map { it.event_type }

    @Test
    fun `resolves a granted required link and tolerates an ungranted optional one`() = runBlocking {
        store.put(calendar, at).getOrThrow()
        store.put(mail, at).getOrThrow()
        service.grant("plug", "cal").getOrThrow()

        // Only cal is granted to the plug, so the optional mail requirement fails without failing
        // the resolve, and bindings hold calendar alone.
        val manifest = PlugManifest(listOf(LinkRequirement("calendar"), LinkRequirement("mail", optional = true)))
        val resolved = service.resolve("plug", manifest).getOrThrow()

        assertEquals(mapOf("calendar" to calendar), resolved.bindings)
        // The grant was made first yet is listed last, so this list runs newest first; the
        // optional mail link's failure is still recorded as LinkResolutionFailed.
        assertEquals(listOf("LinkResolutionFailed", "LinkResolved", "LinkGranted"), eventTypes())
    }

    @Test
    fun `granting an unknown link fails and stores nothing`() = runBlocking {
        // grant checks that the link exists before writing, so an unknown id leaves neither a
        // grant row nor an event.
        val error = service.grant("plug", "nope").exceptionOrNull()

        assertInstanceOf(UnknownLinkException::class.java, error)
        assertEquals(emptySet<String>(), store.grantsForPlug("plug").getOrThrow())
        assertEquals(emptyList<String>(), eventTypes())
    }

    @Test
    fun `revoking a link returns the plugs that lost it and later resolves fail`() = runBlocking {
        store.put(calendar, at).getOrThrow()
        store.put(mail, at).getOrThrow()
        store.grant("a", "cal", at).getOrThrow()
        store.grant("b", "cal", at).getOrThrow()
        store.grant("b", "mail", at).getOrThrow()
        store.grant("c", "cal", at).getOrThrow()
        // Plug c's grant is revoked beforehand, so revoking the whole link reports just a and b,
        // the plugs still holding it.
        store.revokeGrant("c", "cal", at).getOrThrow()

        assertEquals(listOf("a", "b"), service.revokeLink("cal").getOrThrow())
        // Repeating the revocation through the store returns no plugs, and b keeps its grant on
        // mail.
        assertEquals(emptyList<String>(), store.revokeLink("cal", at).getOrThrow())
        assertEquals(setOf("mail"), store.grantsForPlug("b").getOrThrow())

        val error = service.resolve("a", PlugManifest(listOf(LinkRequirement("calendar")))).exceptionOrNull()
        // After the link is revoked, resolving a's calendar requirement fails with
        // UngrantedLink("cal"), carried in LinkResolutionException.failures.
        assertEquals(listOf(LinkResolutionFailure.UngrantedLink("cal")), (error as LinkResolutionException).failures)
    }

    @Test
    fun `a stored row that no longer decodes fails with UndecodableLinkException`() = runBlocking {
        store.put(calendar, at).getOrThrow()
        // Overwrites the stored cal row with JSON that has an id and nothing else; list and get
        // then both fail with UndecodableLinkException naming "cal".
        db.linksQueries.upsertLink("cal", "HTTPS", """{"id":"cal"}""", 0)

        for (error in listOf(store.list().exceptionOrNull(), store.get("cal").exceptionOrNull())) {
            assertInstanceOf(UndecodableLinkException::class.java, error)
            assertEquals(LinkId("cal"), (error as UndecodableLinkException).linkId)
        }
    }
}
