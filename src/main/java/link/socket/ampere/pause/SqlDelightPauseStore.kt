/*
 * Persists agent pauses through SqlDelight queries, storing the AgentPause and its response as JSON
 * and times as epoch milliseconds. Every public call runs on ioDispatcher and returns failures
 * inside a Result through runCatching instead of throwing. Settling reads and writes in one
 * transaction, and settlePause only touches an open row, so the first response wins.
 */
package link.socket.ampere.pause

import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import link.socket.ampere.db.Database
import link.socket.ampere.db.pause.PauseStoreQueries
import link.socket.ampere.util.ioDispatcher
import link.socket.ampere.db.pause.PauseStore as PauseRow

/**
 * The [PauseStore] over the database's PauseStore table. A pause expires at its raise time plus
 * [AgentPause.timeout]; a response that arrives at or after that deadline settles it as
 * [AgentPauseResponse.TimedOut].
 */
class SqlDelightPauseStore(
    private val database: Database,
    private val json: Json = Json {
        classDiscriminator = "type"
        encodeDefaults = true
    },
) : PauseStore {

    private val queries: PauseStoreQueries
        get() = database.pauseStoreQueries

    override suspend fun raise(pause: AgentPause, raisedAt: Instant): Result<PauseRecord> =
        withContext(ioDispatcher) {
            runCatching {
                val row = PauseRow(
                    pause.correlationId,
                    json.encodeToString(AgentPause.serializer(), pause),
                    raisedAt.toEpochMilliseconds(),
                    (raisedAt + pause.timeout).toEpochMilliseconds(),
                    null,
                    null,
                )
                queries.insertPause(row.correlation_id, row.pause_json, row.raised_at, row.expires_at)
                // Built from the row so the record matches what get later reads back.
                row.toRecord()
            }
        }

    override suspend fun get(correlationId: String, now: Instant): Result<PauseRecord> =
        withContext(ioDispatcher) {
            runCatching { read(correlationId) }
        }

    override suspend fun listOpen(now: Instant): Result<List<PauseRecord>> =
        withContext(ioDispatcher) {
            runCatching {
                queries.selectOpenPauses().executeAsList()
                    .filter { Instant.fromEpochMilliseconds(it.expires_at) > now }
                    .map { it.toRecord() }
            }
        }

    override suspend fun resolve(
        response: AgentPauseResponse,
        resolvedAt: Instant,
    ): Result<PauseResolution> = withContext(ioDispatcher) {
        runCatching {
            val id = response.correlationId
            database.transactionWithResult {
                val record = read(id)
                val settled = if (resolvedAt < record.expiresAt) response else AgentPauseResponse.TimedOut(id)
                // No row changes when the pause had already settled; the stored values are returned.
                val changed = queries.settlePause(encode(settled), resolvedAt.toEpochMilliseconds(), id).value > 0L
                val stored = read(id)
                PauseResolution(id, stored.response!!, stored.settledAt!!, changed)
            }
        }
    }

    override suspend fun expire(now: Instant): Result<List<String>> = withContext(ioDispatcher) {
        runCatching {
            database.transactionWithResult {
                queries.selectExpiredOpenIds(now.toEpochMilliseconds()).executeAsList().filter { id ->
                    queries.settlePause(
                        encode(AgentPauseResponse.TimedOut(id)),
                        now.toEpochMilliseconds(),
                        id,
                    ).value > 0L
                }
            }
        }
    }

    override suspend fun delete(correlationId: String): Result<Unit> = withContext(ioDispatcher) {
        runCatching { queries.deletePause(correlationId) }.map { }
    }

    private fun read(correlationId: String): PauseRecord =
        queries.selectPause(correlationId).executeAsOneOrNull()?.toRecord()
            ?: throw UnknownPauseException(correlationId)

    private fun encode(response: AgentPauseResponse): String =
        json.encodeToString(AgentPauseResponse.serializer(), response)

    private fun PauseRow.toRecord(): PauseRecord = try {
        PauseRecord(
            json.decodeFromString(AgentPause.serializer(), pause_json),
            Instant.fromEpochMilliseconds(raised_at),
            Instant.fromEpochMilliseconds(expires_at),
            response_json?.let { json.decodeFromString(AgentPauseResponse.serializer(), it) },
            settled_at?.let(Instant::fromEpochMilliseconds),
        )
    } catch (e: IllegalArgumentException) {
        throw UndecodablePauseException(correlation_id, e.message ?: "invalid JSON", e)
    }
}
