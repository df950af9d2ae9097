package link.socket.ampere.plug.permission

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Holds the permissions a user has granted each plug. Every call returns [Result]; storage
 * failures come back as failed Results instead of throwing.
 */
interface UserGrantStore {

    /** Grants [permission] to [plugId] as of [grantedAt]. */
    suspend fun grant(plugId: String, permission: PlugPermission, grantedAt: Instant = Clock.System.now()): Result<Unit>

    /** Revokes [permission] from [plugId] as of [revokedAt], keeping the original grant time. */
    suspend fun revoke(plugId: String, permission: PlugPermission, revokedAt: Instant = Clock.System.now()): Result<Unit>

    /** The plug's active and revoked permissions. */
    suspend fun listGrants(plugId: String): Result<UserGrants>

    /** True while [plugId] holds an active grant of [permission]. */
    suspend fun hasGrant(plugId: String, permission: PlugPermission): Result<Boolean>
}
