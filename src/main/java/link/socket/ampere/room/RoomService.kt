package link.socket.ampere.room

import kotlinx.coroutines.flow.Flow
import link.socket.ampere.canon.CanonWorkGraph

/**
 * Opens rooms, threads and posts, and reads them back.
 */
interface RoomService {

    /**
     * Open a room seeded from a retro's [CanonWorkGraph], returning its id.
     *
     * @param graph the retro's Work Graph.
     * @param causedBy optional trigger this call is caused by.
     * @return the seeded RoomId.
     */
    suspend fun open(graph: CanonWorkGraph, causedBy: String? = null): Result<RoomId>

    /**
     * Add a thread, returning its id.
     *
     * @param causedBy optional trigger this call is caused by.
     */
    suspend fun thread(
        roomId: String,
        subject: ThreadSubject,
        assignedTo: String? = null,
        title: String? = null,
        causedBy: String? = null,
    ): Result<String>

    /**
     * Attach an authored message to a thread, returning its id.
     *
     * @param causedBy optional trigger this call is caused by.
     * @see Author
     */
    suspend fun post(
        threadId: String,
        author: Author,
        body: String,
        card: RoomCard? = null,
        causedBy: String? = null,
    ): Result<String>

    /**
     * Resolve a thread.
     *
     * @param causedBy optional trigger this call is caused by.
     */
    suspend fun resolve(threadId: String, by: Author, reason: String, causedBy: String? = null): Result<Unit>

    /**
     * @return the room's threads.
     * @see RoomThread
     */
    suspend fun threads(roomId: String): Result<List<RoomThread>>

    /**
     * @return the room's messages.
     * @see RoomMessage
     */
    suspend fun history(roomId: String): Result<List<RoomMessage>>

    /**
     * Observe a room's messages as a transcript.
     */
    fun transcript(roomId: RoomId): Flow<RoomMessage>
}
