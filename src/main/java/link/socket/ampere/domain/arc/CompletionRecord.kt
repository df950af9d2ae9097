package link.socket.ampere.domain.arc

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * When an arc run completed.
 */
@Serializable
data class CompletionRecord(
    @Serializable(with = InstantIso8601Serializer::class) val completedAt: Instant,
)
