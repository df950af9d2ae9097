package link.socket.ampere.lifecycle

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import link.socket.ampere.agents.domain.Principal

/**
 * Records when a decision was locked and by whom.
 */
@Serializable
@SerialName("lifecycle.decision_lock")
public data class DecisionLock(
    @Serializable(with = InstantIso8601Serializer::class)
    val lockedAt: Instant,
    val lockedBy: Principal,
)
