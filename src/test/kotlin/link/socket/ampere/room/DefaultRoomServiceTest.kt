/*
 * Tests the room service on top of the event API. One test opens a room for a canon work graph on
 * a temporary file, posts to it and resolves a thread. A second service on the same file then
 * reopens the same room and reads the same threads, statuses and history, and gets a live post
 * through the transcript flow. The other test covers rejected posts and a storage failure. Two
 * helpers build an event API over a SQLite driver and take the RoomFailure out of a failed result.
 */
package link.socket.ampere.room

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.nio.file.Files
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import link.socket.ampere.agents.domain.status.EventStatus
import link.socket.ampere.agents.events.EventRepository
import link.socket.ampere.agents.events.api.AgentEventApi
import link.socket.ampere.canon.CanonId
import link.socket.ampere.canon.CanonWorkGraph
import link.socket.ampere.canon.CanonWorkItem
import link.socket.ampere.db.Database
import link.socket.ampere.roster.BlueprintRoster
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** An event API over [driver], creating the schema first unless the database already has it. */
internal fun eventApi(
    driver: JdbcSqliteDriver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY),
    create: Boolean = true,
): AgentEventApi {
    // Pass create = false for a second driver on a file whose schema already exists.
    if (create) Database.Schema.create(driver)
    return AgentEventApi(EventRepository(Database(driver)))
}

/** The [RoomFailure] a failed [result] carries. */
internal fun failure(result: Result<*>): RoomFailure = (result.exceptionOrNull() as RoomException).failure

class DefaultRoomServiceTest {

    @Test
    fun `a room is opened, posted to and resolved, and read back and opened again by a new service`() = runTest {
        // A temporary file rather than memory, so two drivers see the same data; it is deleted
        // when the JVM exits.
        val url = "jdbc:sqlite:" + Files.createTempFile("rooms", ".db").also { it.toFile().deleteOnExit() }
        val first = DefaultRoomService(eventApi(JdbcSqliteDriver(url)))
        val graph = CanonWorkGraph(
            CanonId("p1"),
            listOf(CanonWorkItem(CanonId("m1"), "Ship"), CanonWorkItem(CanonId("m2"), "Launch")),
        )
        val roomId = first.open(graph).getOrThrow()
        val threads = first.threads(roomId.value).getOrThrow()
        // Opening yields a General thread, then one Milestone thread per work item in graph order.
        assertEquals(
            listOf(ThreadSubject.General, ThreadSubject.Milestone(CanonId("m1")), ThreadSubject.Milestone(CanonId("m2"))),
            threads.map { it.subject },
        )
        val general = threads[0].threadId
        first.post(general, Author.Human, "hello").getOrThrow()
        first.resolve(threads[1].threadId, Author.Human, "shipped").getOrThrow()

        val second = DefaultRoomService(eventApi(JdbcSqliteDriver(url), create = false))
        // Opening the same graph again returns the existing room id instead of making a new room.
        assertEquals(roomId, second.open(graph).getOrThrow())
        assertEquals(
            listOf(EventStatus.OPEN, EventStatus.RESOLVED, EventStatus.OPEN),
            second.threads(roomId.value).getOrThrow().map { it.status },
        )
        val history = second.history(roomId.value).getOrThrow()
        // History holds the host's room-opened message, one host message per milestone title, then
        // the human post; the resolve note "shipped" is not part of it.
        assertEquals(listOf("Room opened", "Ship", "Launch", "hello"), history.map { it.body })
        val host = Author.Agent(BlueprintRoster.host)
        assertEquals(listOf(host, host, host, Author.Human), history.map { it.author })
        assertEquals(history, first.history(roomId.value).getOrThrow())

        // runCurrent starts the collector before the post. The first item it receives is "live",
        // so the transcript emits new posts rather than replaying history.
        val next = async { second.transcript(roomId).first() }
        runCurrent()
        second.post(general, Author.Human, "live").getOrThrow()
        assertEquals("live", next.await().body)
    }

    @Test
    fun `posting needs a known, unresolved thread and readable storage`() = runTest {
        val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
        val rooms = DefaultRoomService(eventApi(driver))
        // An unknown thread id fails with ThreadNotFound for that id.
        assertEquals(RoomFailure.ThreadNotFound("nope"), failure(rooms.post("nope", Author.Human, "hi")))

        // thread gives the General thread id for "room:p" even though no room was opened here.
        val thread = rooms.thread("room:p", ThreadSubject.General).getOrThrow()
        rooms.resolve(thread, Author.Human, "done").getOrThrow()
        assertEquals(RoomFailure.ThreadResolved(thread), failure(rooms.post(thread, Author.Human, "again")))

        driver.close()
        // Once the driver is closed, reading threads returns a Persistence failure inside the
        // result instead of throwing.
        assertTrue(failure(rooms.threads("room:p")) is RoomFailure.Persistence)
    }
}
