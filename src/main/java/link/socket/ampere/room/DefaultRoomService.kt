/*
 * DefaultRoomService keeps rooms as stored events and rebuilds threads and history from them on
 * every read, so a room survives a restart; a blocking escalation of a thread parks it until a
 * human posts. Beside it:
 * Helpers for Room threads: a default transcript buffer size, a field-by-field conversion from a
 * posted event to a RoomMessage, and a default thread title built from the subject.
 */
package link.socket.ampere.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import link.socket.ampere.agents.domain.event.EscalationEvent
import link.socket.ampere.agents.domain.event.Event
import link.socket.ampere.agents.domain.event.EventSource
import link.socket.ampere.agents.domain.event.RoomEvent
import link.socket.ampere.agents.domain.status.EventStatus
import link.socket.ampere.agents.events.api.AgentEventApi
import link.socket.ampere.agents.events.getEventsWithFilters
import link.socket.ampere.agents.events.utils.generateUUID
import link.socket.ampere.canon.CanonWorkGraph
import link.socket.ampere.roster.BlueprintRoster
import link.socket.ampere.roster.RoleId
import link.socket.ampere.roster.Roster

/** Default capacity of the Room transcript buffer. */
internal const val DEFAULT_TRANSCRIPT_BUFFER_CAPACITY = 256

/** Converts a posted Room event into a [RoomMessage]. */
internal fun RoomEvent.Posted.toRoomMessage(): RoomMessage = RoomMessage(RoomId(roomId), threadId, subject, messageId, author, body, card, timestamp)

/** Default title for a thread on this subject. */
internal fun ThreadSubject.defaultTitle(): String = when (val subject = this) {
    // The when must cover every subject kind, so a new ThreadSubject variant needs a title here;
    // for example, milestone id m1 gives "Milestone m1".
    ThreadSubject.General -> "Room opened"
    is ThreadSubject.Milestone -> "Milestone ${subject.milestoneId.value}"
    is ThreadSubject.Verdict -> "${subject.kind.name.lowercase()} verdict on ${subject.subjectId}"
    is ThreadSubject.Hazard -> "${subject.category.name} hazard on ${subject.subjectId}"
}

/**
 * The [RoomService] whose state is the room events stored through [eventApi]: each call appends
 * events, and threads, statuses and history are read back from the repository. Threads are opened
 * and titled by [roster]'s host; a blocking [EscalationEvent] naming a thread makes it wait for a
 * human until a human posts in it.
 */
class DefaultRoomService(
    private val eventApi: AgentEventApi,
    private val roster: Roster = BlueprintRoster,
    private val clock: Clock = Clock.System,
) : RoomService {

    override suspend fun open(graph: CanonWorkGraph, causedBy: String?): Result<RoomId> {
        val roomId = RoomId.forProject(graph.projectId.value)
        // A subject the room already has a thread on is not seeded again.
        val seeded = threads(roomId.value).getOrElse { return Result.failure(it) }.map { it.subject }
        if (ThreadSubject.General !in seeded) {
            thread(roomId.value, ThreadSubject.General, causedBy = causedBy).onFailure { return Result.failure(it) }
        }
        for (milestone in graph.milestones) {
            if (ThreadSubject.Milestone(milestone.id) in seeded) continue
            thread(roomId.value, ThreadSubject.Milestone(milestone.id), title = milestone.title, causedBy = causedBy)
                .onFailure { return Result.failure(it) }
        }
        return Result.success(roomId)
    }

    override suspend fun thread(
        roomId: String,
        subject: ThreadSubject,
        assignedTo: String?,
        title: String?,
        causedBy: String?,
    ): Result<String> {
        val threadId = generateUUID("thread")
        val host = Author.Agent(roster.host)
        val opened = RoomEvent.ThreadOpened(
            id = generateUUID(EVENT_ID_PREFIX),
            timestamp = clock.now(),
            source = host.source(),
            roomId = roomId,
            threadId = threadId,
            subject = subject,
            assignedTo = assignedTo?.let(::RoleId),
            causedBy = causedBy,
        )
        publish("thread", opened).onFailure { return Result.failure(it) }
        val firstMessage = title ?: subject.defaultTitle()
        return publishPost(roomId, threadId, subject, host, firstMessage, null, causedBy).map { threadId }
    }

    override suspend fun post(
        threadId: String,
        author: Author,
        body: String,
        card: RoomCard?,
        causedBy: String?,
    ): Result<String> {
        val thread = openThread(threadId).getOrElse { return Result.failure(it) }
        if (author is Author.Agent && thread.status == EventStatus.WAITING_FOR_HUMAN) {
            return roomFailure(RoomFailure.ThreadWaitingForHuman(threadId))
        }
        return publishPost(thread.roomId.value, threadId, thread.subject, author, body, card, causedBy)
    }

    override suspend fun resolve(threadId: String, by: Author, reason: String, causedBy: String?): Result<Unit> {
        val thread = openThread(threadId).getOrElse { return Result.failure(it) }
        val resolved = RoomEvent.ThreadResolved(
            id = generateUUID(EVENT_ID_PREFIX),
            timestamp = clock.now(),
            source = by.source(),
            roomId = thread.roomId.value,
            threadId = threadId,
            by = by,
            reason = reason,
            causedBy = causedBy,
        )
        return publish("resolve", resolved)
    }

    override suspend fun threads(roomId: String): Result<List<RoomThread>> =
        storedThreads().map { threads -> threads.values.filter { it.roomId.value == roomId } }

    override suspend fun history(roomId: String): Result<List<RoomMessage>> =
        storedEvents().map { events ->
            events.filterIsInstance<RoomEvent.Posted>().filter { it.roomId == roomId }.map { it.toRoomMessage() }
        }

    override fun transcript(roomId: RoomId): Flow<RoomMessage> = eventApi.events
        .filterIsInstance<RoomEvent.Posted>()
        .filter { it.roomId == roomId.value }
        .map { it.toRoomMessage() }
        .buffer(DEFAULT_TRANSCRIPT_BUFFER_CAPACITY)

    /** The stored thread [threadId], failing when there is none or it is resolved. */
    private suspend fun openThread(threadId: String): Result<RoomThread> {
        val thread = storedThreads().getOrElse { return Result.failure(it) }[threadId]
            ?: return roomFailure(RoomFailure.ThreadNotFound(threadId))
        if (thread.status == EventStatus.RESOLVED) return roomFailure(RoomFailure.ThreadResolved(threadId))
        return Result.success(thread)
    }

    private suspend fun publishPost(
        roomId: String,
        threadId: String,
        subject: ThreadSubject?,
        author: Author,
        body: String,
        card: RoomCard?,
        causedBy: String?,
    ): Result<String> {
        val messageId = generateUUID("message")
        val posted = RoomEvent.Posted(
            id = generateUUID(EVENT_ID_PREFIX),
            timestamp = clock.now(),
            source = author.source(),
            roomId = roomId,
            threadId = threadId,
            subject = subject,
            messageId = messageId,
            author = author,
            body = body,
            card = card,
            causedBy = causedBy,
        )
        return publish("post", posted).map { messageId }
    }

    private suspend fun publish(operation: String, event: RoomEvent): Result<Unit> =
        eventApi.publish(event).fold({ Result.success(Unit) }, { persistenceFailure(operation, it) })

    /** Every stored room and escalation event, oldest first. */
    private suspend fun storedEvents(): Result<List<Event>> =
        eventApi.repository.getEventsWithFilters(Instant.DISTANT_PAST, Instant.DISTANT_FUTURE, EVENT_TYPES)
            .fold({ Result.success(it.rows) }, { persistenceFailure("read", it) })

    /** Every stored thread by id, in the order opened, with the status its events leave it in. */
    private suspend fun storedThreads(): Result<Map<String, RoomThread>> = storedEvents().map { events ->
        val threads = LinkedHashMap<String, RoomThread>()
        for (event in events) {
            if (event is RoomEvent.ThreadOpened) {
                threads[event.threadId] = RoomThread(
                    RoomId(event.roomId), event.threadId, event.subject, event.assignedTo,
                    EventStatus.OPEN, event.timestamp,
                )
                continue
            }
            val threadId = (event as? RoomEvent)?.threadId ?: (event as? EscalationEvent)?.messageId ?: continue
            val thread = threads[threadId]?.takeIf { it.status != EventStatus.RESOLVED } ?: continue
            val status = when {
                event is RoomEvent.ThreadResolved -> EventStatus.RESOLVED
                event is EscalationEvent && event.blocking -> EventStatus.WAITING_FOR_HUMAN
                event is RoomEvent.Posted && event.author == Author.Human -> EventStatus.OPEN
                else -> thread.status
            }
            threads[threadId] = thread.copy(status = status)
        }
        threads
    }

    private fun <T> persistenceFailure(operation: String, cause: Throwable): Result<T> =
        roomFailure(RoomFailure.Persistence(operation, cause.message ?: cause.toString()), cause)

    private fun Author.source(): EventSource = when (this) {
        is Author.Agent -> EventSource.Agent(roleId.value)
        Author.Human -> EventSource.Human
    }

    private companion object {
        const val EVENT_ID_PREFIX = "room"

        /** The stored event types a room is rebuilt from. */
        val EVENT_TYPES = setOf(
            RoomEvent.ThreadOpened::class,
            RoomEvent.Posted::class,
            RoomEvent.ThreadResolved::class,
            EscalationEvent::class,
        ).mapTo(HashSet()) { it.simpleName!! }
    }
}
