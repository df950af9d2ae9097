package link.socket.ampere.trace

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable
import link.socket.ampere.domain.arc.CompletionRecord

/**
 * The per-run trace of an arc produced by [ArcTraceProjection].
 *
 * @property runId The arc run this trace covers.
 * @property arcId The owning arc's id.
 * @property startedAt The run's start.
 * @property endedAt The run's end (`null` while open).
 * @property phases The run's [PropelPhase] timeline.
 * @property completion The run's completion record, if it completed.
 * @property undecodedEventCount Number of events that could not be decoded.
 */
@Serializable
data class ArcRunTrace(
    val runId: String,
    val arcId: String,
    @Serializable(with = InstantIso8601Serializer::class) val startedAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class) val endedAt: Instant? = null,
    val phases: List<PropelPhase> = emptyList(),
    val completion: CompletionRecord? = null,
    val undecodedEventCount: Int = 0,
) {
    /** The replay window this trace covers. */
    val window: ReplayWindow get() = ReplayWindow.ArcRun(runId)
}
