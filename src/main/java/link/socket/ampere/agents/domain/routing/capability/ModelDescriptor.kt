package link.socket.ampere.agents.domain.routing.capability

import link.socket.ampere.agents.domain.routing.local.InferenceLocality

/**
 * What is known of a model: its id and where its inference runs.
 */
data class ModelDescriptor(
    val modelId: String,
    val locality: InferenceLocality,
)

/** True when the model runs on the device. */
val ModelDescriptor.executesLocally: Boolean
    get() = locality == InferenceLocality.ON_DEVICE
