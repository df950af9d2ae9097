/*
 * Tests coordinator escalation against a room. An escalated thread waits for a human and rejects
 * agent posts until a human posts, which reopens it. An escalation whose storage write fails is
 * reported to the logger, and the job still completes.
 */
package link.socket.ampere.room

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import kotlinx.coroutines.test.runTest
import link.socket.ampere.agents.domain.status.EventStatus
import link.socket.ampere.agents.events.messages.AgentMessageApi
import link.socket.ampere.agents.events.utils.EventLogger
import link.socket.ampere.canon.CanonId
import link.socket.ampere.canon.CanonWorkGraph
import link.socket.ampere.roster.BlueprintRoster
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CoordinatorEscalationTest {

    @Test
    fun `an escalated thread waits for a human, whose post reopens it`() = runTest {
        val api = eventApi()
        val rooms = DefaultRoomService(api)
        val roomId = rooms.open(CanonWorkGraph(CanonId("p1"))).getOrThrow()
        val thread = rooms.threads(roomId.value).getOrThrow().single().threadId
        // Re-reads the room's single thread on each call, so the status reflects the latest
        // events.
        val status = suspend { rooms.threads(roomId.value).getOrThrow().single().status }

        // escalate launches a job in the test scope; join waits for it before the status is read.
        CoordinatorEscalation(AgentMessageApi(api), this).escalate(thread, "stuck").join()
        assertEquals(EventStatus.WAITING_FOR_HUMAN, status())
        val agent = Author.Agent(BlueprintRoster.planner.id)
        // While the thread waits, an agent post fails with ThreadWaitingForHuman; the human post
        // below reopens the thread and the agent can post again.
        assertEquals(RoomFailure.ThreadWaitingForHuman(thread), failure(rooms.post(thread, agent, "still here")))

        rooms.post(thread, Author.Human, "go ahead").getOrThrow()
        assertEquals(EventStatus.OPEN, status())
        rooms.post(thread, agent, "on it").getOrThrow()
    }

    @Test
    fun `a failed escalation is logged, not thrown`() = runTest {
        val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
        val api = eventApi(driver)
        // The driver is closed after the schema is created, so the escalation's write fails.
        driver.close()
        val logged = mutableListOf<Throwable?>()
        val logger = object : EventLogger {
            override fun logError(message: String, throwable: Throwable?) {
                logged += throwable
            }
        }

        val job = CoordinatorEscalation(AgentMessageApi(api), this, logger = logger).escalate("t1", "stuck")
        job.join()
        // The job ends normally rather than cancelled, and the logger received exactly one error.
        assertTrue(job.isCompleted && !job.isCancelled)
        assertEquals(1, logged.size)
    }
}
