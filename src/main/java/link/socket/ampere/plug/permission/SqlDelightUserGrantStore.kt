/*
 * Persists per-plug permission grants through SqlDelight queries, storing each PlugPermission as a
 * JSON string so rows are matched by their exact encoded text. Every public call runs on
 * ioDispatcher and returns failures inside a Result through runCatching instead of throwing.
 * Revocation reads the existing row first so its grant time is kept.
 */
package link.socket.ampere.plug.permission

import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import link.socket.ampere.db.Database
import link.socket.ampere.db.PlugGrantsQueries
import link.socket.ampere.util.ioDispatcher

class SqlDelightUserGrantStore(
    private val database: Database,
    private val json: Json = Json {
        classDiscriminator = "type"
        encodeDefaults = true
    },
) : UserGrantStore {

    private val queries: PlugGrantsQueries
        get() = database.plugGrantsQueries

    override suspend fun grant(
        plugId: String,
        permission: PlugPermission,
        grantedAt: Instant,
    ): Result<Unit> = withContext(ioDispatcher) {
        // map discards the upsert's return value so callers only see success or the caught
        // exception.
        runCatching {
            queries.upsertGrant(
                plugId,
                encode(permission),
                grantedAt.toEpochMilliseconds(),
            )
        }.map { }
    }

    override suspend fun revoke(
        plugId: String,
        permission: PlugPermission,
        revokedAt: Instant,
    ): Result<Unit> = withContext(ioDispatcher) {
        runCatching {
            val encoded = encode(permission)
            // Scans all of the plug's rows in memory; a permission never granted yields null here.
            val existingGrantedAt = queries.listGrants(plugId).executeAsList()
                .firstOrNull { it.permission_json == encoded }
                ?.granted_at
            // Keep the original grant time; fall back to revokedAt if no grant was recorded.
            queries.revokeGrant(
                plugId,
                encoded,
                existingGrantedAt ?: revokedAt.toEpochMilliseconds(),
                revokedAt.toEpochMilliseconds(),
            )
        }.map { }
    }

    override suspend fun listGrants(plugId: String): Result<UserGrants> = withContext(ioDispatcher) {
        runCatching {
            val rows = queries.listGrants(plugId).executeAsList()
            // partition puts rows matching the predicate first, so rows with a revoked_at time
            // land in revoked.
            val (revoked, active) = rows.partition { it.revoked_at != null }
            UserGrants(
                active.map { decode(it.permission_json) },
                revoked.map { decode(it.permission_json) },
            )
        }
    }

    override suspend fun hasGrant(
        plugId: String,
        permission: PlugPermission,
    ): Result<Boolean> = withContext(ioDispatcher) {
        runCatching {
            queries.countGrant(plugId, encode(permission)).executeAsOne() > 0L
        }
    }

    private fun encode(permission: PlugPermission): String =
        json.encodeToString(PlugPermission.serializer(), permission)

    private fun decode(payload: String): PlugPermission =
        json.decodeFromString(PlugPermission.serializer(), payload)
}
