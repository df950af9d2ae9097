/*
 * One decision of the register: a question, its options and, once made, the chosen option and
 * the lock that fixes it.
 */
package link.socket.ampere.lifecycle

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import link.socket.ampere.agents.domain.Principal

/**
 * A decision, open until it is locked.
 */
@Serializable
@SerialName("lifecycle.decision")
public data class LifecycleDecision(
    val id: DecisionId,
    val question: String,
    val options: List<DecisionOption>,
    val chosenKey: String? = null,
    val decisionLock: DecisionLock? = null,
) {
    /** True once the decision is locked. */
    public val isLocked: Boolean get() = decisionLock != null

    /** True when option keys are distinct and the chosen key, if any, is one of them. */
    public val isCoherent: Boolean
        get() {
            val keys = options.map { it.key }
            return keys.toSet().size == keys.size && (chosenKey == null || chosenKey in keys)
        }

    /** This decision locked at [at] by [by]; fails while no option is chosen or it is incoherent. */
    public fun lock(at: Instant, by: Principal): Result<LifecycleDecision> = when {
        chosenKey == null -> Result.failure(IllegalStateException("decision ${id.value} has no chosen option"))
        !isCoherent -> Result.failure(IllegalStateException("decision ${id.value} is incoherent"))
        else -> Result.success(copy(decisionLock = DecisionLock(lockedAt = at, lockedBy = by)))
    }
}
