package link.socket.ampere.room

import kotlinx.serialization.Serializable

/**
 * The identifier of one review, typed so it cannot be silently confused with another kind of id.
 */
@JvmInline
@Serializable
value class ReviewId(val value: String)
