package link.socket.ampere.pause

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * The durability seam for open pauses: raise the record when an
 * [AgentPause] reaches the orchestrator, resolve it when the signaller's
 * response arrives.
 *
 * Implementations must be safe for concurrent callers and must honour the
 * first-response-wins contract on [resolve].
 *
 * Every operation returns [Result]; storage-layer failures surface as failed
 * Results instead of throwing.
 */
interface PauseStore {

    /**
     * Persists a new open record for [pause], captured at [raisedAt].
     *
     * [raisedAt] defaults to [Clock.System] time.
     */
    suspend fun raise(pause: AgentPause, raisedAt: Instant = Clock.System.now()): Result<PauseRecord>

    /**
     * Looks up the record for [correlationId] as of [now], which defaults to
     * [Clock.System] time.
     *
     * @return [UnknownPauseException] if nothing is stored under the id.
     */
    suspend fun get(correlationId: String, now: Instant = Clock.System.now()): Result<PauseRecord>

    /**
     * All pauses that are unresolved **as of [now]**. [now] defaults to
     * [Clock.System] time.
     */
    suspend fun listOpen(now: Instant = Clock.System.now()): Result<List<PauseRecord>>

    /**
     * First-response-wins resolution. Returns the settled state with
     * [PauseResolution.settledByThisCall] set only for the call that actually
     * transitioned the record out of the open state.
     */
    suspend fun resolve(
        response: AgentPauseResponse,
        resolvedAt: Instant = Clock.System.now(),
    ): Result<PauseResolution>

    /**
     * Marks every open record whose deadline has passed as of [now] as
     * expired. Returns the correlation ids that just transitioned. [now]
     * defaults to [Clock.System] time.
     */
    suspend fun expire(now: Instant = Clock.System.now()): Result<List<String>>

    /**
     * Removes the record for [correlationId].
     */
    suspend fun delete(correlationId: String): Result<Unit>
}
