/*
 * Serializable snapshot of on-device capacity, whose optional details all default to null when not
 * supplied.
 */
package link.socket.ampere.agents.domain.routing.local

import kotlinx.serialization.Serializable

/**
 * Describes the on-device model's current inference capacity.
 */
@Serializable
data class LocalCapacity(
    val available: Boolean,
    val modelId: String? = null,
    val maxContextTokens: Int? = null,
    val providerId: String? = null,
    val reason: String? = null,
) {
    companion object {
        /**
         * Shared instance that is unavailable and carries no model, context limit, provider or
         * reason.
         */
        val Unavailable = LocalCapacity(available = false)
    }
}
