package link.socket.ampere.pause

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * The result of attempting to resolve an open pause. Resolution is first-
 * response-wins, and the store reports whether *this* call won the race.
 */
@Serializable
data class PauseResolution(
    val correlationId: String,
    /** The response that was stored (this call's response iff [settledByThisCall]). */
    val response: AgentPauseResponse,
    @Serializable(with = InstantIso8601Serializer::class)
    val settledAt: Instant,
    /**
     * True when this call transitioned the state to `Resolved` or `Expired`.
     * False when the pause had already settled (the store returned the prior
     * values): the caller must not replay the continuation and must not treat
     * the response as its own.
     */
    val settledByThisCall: Boolean,
)
