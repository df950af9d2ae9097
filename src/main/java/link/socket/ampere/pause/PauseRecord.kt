package link.socket.ampere.pause

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * A record of one agent pause: what was asked, when, when it expires, and
 * how it was settled.
 *
 * [response] is null while the pause is still open.
 *
 * @property pause The pause the agent requested.
 * @property raisedAt When the pause was requested.
 * @property expiresAt When the pause times out.
 * @property response How the pause was settled, or null while still open.
 * @property settledAt When the pause was settled, or null if not recorded.
 */
@Serializable
public data class PauseRecord(
    val pause: AgentPause,
    @Serializable(with = InstantIso8601Serializer::class)
    val raisedAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val expiresAt: Instant,
    val response: AgentPauseResponse? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    val settledAt: Instant? = null,
) {

    /** The pause's correlation id. */
    public val correlationId: String get() = pause.correlationId

    /** True when no response has been recorded yet. */
    public val isOpen: Boolean get() = response == null

    /** True when this pause has settled as [AgentPauseResponse.TimedOut]. */
    public val isTimedOut: Boolean get() = response is AgentPauseResponse.TimedOut
}
