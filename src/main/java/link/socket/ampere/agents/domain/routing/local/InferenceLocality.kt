/*
 * Two serializable outcomes for where a model's inference runs: on the device or in the cloud.
 */
package link.socket.ampere.agents.domain.routing.local

import kotlinx.serialization.Serializable

@Serializable
enum class InferenceLocality {
    ON_DEVICE,
    CLOUD
}
