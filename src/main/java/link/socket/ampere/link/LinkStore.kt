package link.socket.ampere.link

import kotlinx.datetime.Instant

/**
 * Holds links and the plugs' grants on them. Every call returns [Result]; storage failures come
 * back as failed Results instead of throwing.
 */
interface LinkStore {

    /** Stores [link], replacing any link with the same id. */
    suspend fun put(link: Link, updatedAt: Instant): Result<Unit>

    /** Every stored link. */
    suspend fun list(): Result<List<Link>>

    /** The link stored under [linkId], or null. */
    suspend fun get(linkId: String): Result<Link?>

    /** The ids of the links [plugId] holds an active grant on. */
    suspend fun grantsForPlug(plugId: String): Result<Set<String>>

    /** Grants [plugId] the link [linkId] as of [grantedAt]. */
    suspend fun grant(plugId: String, linkId: String, grantedAt: Instant): Result<Unit>

    /** Revokes every active grant on [linkId], returning the plug ids that lost one. */
    suspend fun revokeLink(linkId: String, revokedAt: Instant): Result<List<String>>

    /** Revokes [plugId]'s grant on [linkId]. */
    suspend fun revokeGrant(plugId: String, linkId: String, revokedAt: Instant): Result<Unit>
}
