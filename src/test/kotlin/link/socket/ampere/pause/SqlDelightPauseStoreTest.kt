/*
 * Tests the SQLDelight pause store. Pauses are raised with a timeout, listed while open, and
 * settled by the first response or by expiry; they can also be read back and deleted. A pause's
 * deadline is its raise time plus its timeout, and once that deadline is reached it is no longer
 * listed as open even if expire has not run. The caller passes every time in, so results depend on
 * those instants alone.
 */
package link.socket.ampere.pause

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.test.runTest
import kotlinx.datetime.Instant
import link.socket.ampere.db.Database
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test

class SqlDelightPauseStoreTest {

    private val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).also { Database.Schema.create(it) }
    private val database = Database(driver)
    private val store = SqlDelightPauseStore(database)
    /**
     * A fixed instant, so every deadline is a plain offset such as t0 + 5 minutes.
     */
    private val t0 = Instant.fromEpochMilliseconds(1_700_000_000_000)

    @Test
    fun `raises, lists, resolves, expires and deletes pauses`() = runTest {
        val ship = AgentPause("ship", "Ship it?", 10.minutes)
        val name = AgentPause("name", "Which name?", 5.minutes)
        store.raise(ship, t0).getOrThrow()
        store.raise(name, t0).getOrThrow()
        // listOpen returns name before ship, matching their deadlines of t0 + 5 and t0 + 10
        // minutes, although ship was raised first.
        assertEquals(
            listOf(PauseRecord(name, t0, t0 + 5.minutes), PauseRecord(ship, t0, t0 + 10.minutes)),
            store.listOpen(t0).getOrThrow(),
        )

        val yes = AgentPauseResponse.Answered("ship", "yes")
        // The resolution repeats the response and its time; the final true marks that this call
        // settled the pause.
        assertEquals(PauseResolution("ship", yes, t0 + 1.minutes, true), store.resolve(yes, t0 + 1.minutes).getOrThrow())
        // At t0 + 6 minutes only name is past its deadline, and ship is already answered, so
        // expire returns just "name".
        assertEquals(listOf("name"), store.expire(t0 + 6.minutes).getOrThrow())

        assertEquals(PauseRecord(ship, t0, t0 + 10.minutes, yes, t0 + 1.minutes), store.get("ship").getOrThrow())
        val timedOut = AgentPauseResponse.TimedOut("name")
        // An expired pause is stored with a TimedOut response stamped at the expire time, t0 + 6
        // minutes.
        assertEquals(PauseRecord(name, t0, t0 + 5.minutes, timedOut, t0 + 6.minutes), store.get("name").getOrThrow())

        store.delete("ship").getOrThrow()
        assertInstanceOf(UnknownPauseException::class.java, store.get("ship").exceptionOrNull())
    }

    @Test
    fun `a later response gets the stored one and does not settle`() = runTest {
        store.raise(AgentPause("p", "Go?", 10.minutes), t0).getOrThrow()
        val first = AgentPauseResponse.Answered("p", "yes")
        store.resolve(first, t0 + 1.minutes).getOrThrow()

        val second = store.resolve(AgentPauseResponse.Answered("p", "no"), t0 + 2.minutes).getOrThrow()

        // The later answer gets back the first response and its time with settled false, so the
        // first response stays in place.
        assertEquals(PauseResolution("p", first, t0 + 1.minutes, false), second)
    }

    @Test
    fun `at its deadline a pause is no longer open and a response settles it as timed out`() = runTest {
        store.raise(AgentPause("p", "Go?", 5.minutes), t0).getOrThrow()
        val deadline = t0 + 5.minutes

        assertEquals(emptyList<PauseRecord>(), store.listOpen(deadline).getOrThrow())
        val late = store.resolve(AgentPauseResponse.Answered("p", "yes"), deadline).getOrThrow()

        // A response arriving exactly at the deadline is turned into TimedOut, still counts as
        // settling, and TimedOut is what is stored.
        assertEquals(PauseResolution("p", AgentPauseResponse.TimedOut("p"), deadline, true), late)
        assertEquals(AgentPauseResponse.TimedOut("p"), store.get("p").getOrThrow().response)
    }

    @Test
    fun `a row whose JSON no longer decodes fails as undecodable`() = runTest {
        // The stored JSON holds only the correlation id, so get fails with
        // UndecodablePauseException carrying "p".
        database.pauseStoreQueries.insertPause("p", """{"correlationId":"p"}""", 0L, 1L)

        val failure = store.get("p").exceptionOrNull()

        assertEquals("p", assertInstanceOf(UndecodablePauseException::class.java, failure).correlationId)
    }
}
