/*
 * Holds one subject's lifecycle decisions and derives register-wide states from them. Locking
 * requires a non-empty list where every decision is locked, and coherence requires unique ids.
 * lock rejects duplicate ids first, then locks open decisions in list order, stopping at the first
 * failure. It returns a new register and leaves this one unchanged.
 */
package link.socket.ampere.lifecycle

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import link.socket.ampere.agents.domain.Principal
import link.socket.ampere.canon.CanonId

/**
 * The decision register: the run's decision reality as of a moment.
 */
@Serializable
@SerialName("lifecycle.decision_register")
public data class DecisionRegister(
    val subject: CanonId,
    val decisions: List<LifecycleDecision> = emptyList(),
) {
    /** True when there is at least one decision and every one of them is locked. */
    public val isLocked: Boolean get() = decisions.isNotEmpty() && decisions.all { it.isLocked }

    /** The decisions a human has not yet locked. */
    public val unlocked: List<LifecycleDecision> get() = decisions.filterNot { it.isLocked }

    /** True when every decision is individually coherent and no id repeats. */
    public val isCoherent: Boolean
        get() = decisions.all { it.isCoherent } && decisions.map { it.id }.toSet().size == decisions.size

    /**
     * Returns the first match in list order when ids repeat, and null when no decision has the id.
     */
    public operator fun get(id: DecisionId): LifecycleDecision? = decisions.firstOrNull { it.id == id }

    /**
     * Locks every decision in the register that is not locked yet, attributed to [by].
     * Fails if the register carries a decision id twice, or if locking any decision fails.
     */
    public fun lock(at: Instant, by: Principal): Result<DecisionRegister> {
        // This check runs before any decision is locked, so ids a, b, a fail at once and name a.
        decisions.groupBy { it.id }.entries.firstOrNull { it.value.size > 1 }?.let { dup ->
            return Result.failure(IllegalStateException("register carries decision ${dup.key.value} twice"))
        }
        // Already-locked decisions keep their original time and principal, and the non-local
        // return abandons the whole map on the first failed lock.
        val locked = decisions.map { decision ->
            if (decision.isLocked) decision else decision.lock(at = at, by = by).getOrElse { return Result.failure(it) }
        }
        return Result.success(copy(decisions = locked))
    }
}
