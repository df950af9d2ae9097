/*
 * Persists links and the plugs' grants on them through SqlDelight queries. Each link is stored as
 * JSON beside its transport; a row whose JSON no longer decodes fails the read with
 * UndecodableLinkException. Every public call runs on ioDispatcher and returns failures inside a
 * Result through runCatching instead of throwing. Revocation marks grants revoked, never deletes
 * them.
 */
package link.socket.ampere.link

import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import link.socket.ampere.db.Database
import link.socket.ampere.db.LinksQueries
import link.socket.ampere.util.ioDispatcher

/**
 * The [LinkStore] over the `Links` and `LinkGrants` tables of [database].
 */
class SqlDelightLinkStore(
    private val database: Database,
    private val json: Json = Json { encodeDefaults = true },
) : LinkStore {

    private val queries: LinksQueries
        get() = database.linksQueries

    override suspend fun put(link: Link, updatedAt: Instant): Result<Unit> = withContext(ioDispatcher) {
        runCatching {
            queries.upsertLink(
                link.id,
                link.transport.name,
                json.encodeToString(Link.serializer(), link),
                updatedAt.toEpochMilliseconds(),
            )
        }.map { }
    }

    override suspend fun list(): Result<List<Link>> = withContext(ioDispatcher) {
        runCatching {
            queries.selectAllLinks().executeAsList().map { decode(it.link_id, it.link_json) }
        }
    }

    override suspend fun get(linkId: String): Result<Link?> = withContext(ioDispatcher) {
        runCatching {
            queries.selectLinkJson(linkId).executeAsOneOrNull()?.let { decode(linkId, it) }
        }
    }

    override suspend fun grantsForPlug(plugId: String): Result<Set<String>> = withContext(ioDispatcher) {
        runCatching { queries.selectGrantedLinkIds(plugId).executeAsList().toSet() }
    }

    override suspend fun grant(
        plugId: String,
        linkId: String,
        grantedAt: Instant,
    ): Result<Unit> = withContext(ioDispatcher) {
        runCatching { queries.upsertGrant(plugId, linkId, grantedAt.toEpochMilliseconds()) }.map { }
    }

    override suspend fun revokeLink(
        linkId: String,
        revokedAt: Instant,
    ): Result<List<String>> = withContext(ioDispatcher) {
        runCatching {
            // Read and update in one transaction, so the ids returned are exactly the grants revoked.
            queries.transactionWithResult {
                val holders = queries.selectGrantHolders(linkId).executeAsList()
                queries.revokeLinkGrants(revokedAt.toEpochMilliseconds(), linkId)
                holders
            }
        }
    }

    override suspend fun revokeGrant(
        plugId: String,
        linkId: String,
        revokedAt: Instant,
    ): Result<Unit> = withContext(ioDispatcher) {
        runCatching { queries.revokePlugGrant(revokedAt.toEpochMilliseconds(), plugId, linkId) }.map { }
    }

    private fun decode(linkId: String, payload: String): Link =
        try {
            json.decodeFromString(Link.serializer(), payload)
        } catch (e: IllegalArgumentException) {
            // SerializationException is an IllegalArgumentException, so both malformed JSON and a
            // shape that no longer fits Link land here.
            throw UndecodableLinkException(LinkId(linkId), e.message ?: "invalid link JSON", e)
        }
}
