/*
 * Decides who may use a workspace directory at a given instant, reading only its optional lease;
 * an absent or expired lease leaves it free. Availability and conflict checks both go through
 * holderAt, so lease timing rules live in one place.
 */
package link.socket.ampere.agents.environment.workspace

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * A workspace at a path, optionally pinned to a [repository] + [branch],
 * optionally held by a [lease].
 */
@Serializable
data class ExecutionWorkspace(
    /** Base directory of the workspace. */
    val baseDirectory: String,
    /** Repository of the workspace; null if none. */
    val repository: String? = null,
    /** Branch the workspace should be on; null if unspecified. */
    val branch: String? = null,
    /** Active lease, if any. */
    val lease: WorkspaceLease? = null,
) {
    /**
     * The current holder at [now] — the lease holder if a non-expired lease
     * is in effect, otherwise null (free).
     */
    fun holderAt(now: Instant): String? = lease?.takeIf { it.isActiveAt(now) }?.holder

    /** `true` if [runId] can claim the workspace at [now]. */
    fun isAvailableTo(runId: String, now: Instant): Boolean {
        val holder: String? = holderAt(now)
        // A run is admitted when nobody holds the workspace or it already does, so reclaiming its
        // own lease succeeds.
        return holder == null || holder == runId
    }

    /**
     * `true` if both workspaces share the same baseDirectory and are held at
     * [now] by different holders.
     */
    fun conflictsWith(other: ExecutionWorkspace, now: Instant): Boolean {
        if (baseDirectory != other.baseDirectory) return false
        // If either side is free there is no conflict, even on the same directory.
        val mine: String = holderAt(now) ?: return false
        val theirs: String = other.holderAt(now) ?: return false
        // For example, both held by "run-a" gives false, while "run-a" against "run-b" gives true.
        return mine != theirs
    }
}
