package link.socket.ampere.agents.environment.workspace

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * A claim by [holder] on an [ExecutionWorkspace] over the half-open interval
 * `[acquiredAt, expiresAt)`.
 *
 * If [expiresAt] is null the lease is open-ended.
 */
@Serializable
data class WorkspaceLease(
    val holder: String,
    val acquiredAt: Instant,
    val expiresAt: Instant? = null,
) {
    /** `true` if [now] falls inside `[acquiredAt, expiresAt)`. */
    fun isActiveAt(now: Instant): Boolean =
        now >= acquiredAt && (expiresAt == null || now < expiresAt)
}
