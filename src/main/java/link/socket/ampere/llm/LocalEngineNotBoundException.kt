package link.socket.ampere.llm

import link.socket.ampere.api.AmpereStableApi

/**
 * Thrown when a model is designated for on-device execution but no [LocalInferenceEngine] is bound
 * on this host.
 *
 * The request is not sent; the call fails loudly instead of routing the data off-device.
 */
@AmpereStableApi
class LocalEngineNotBoundException internal constructor(
    val providerId: String,
    val modelId: String,
) : IllegalStateException(
    "Model '$modelId' (provider '$providerId') is designated for on-device execution but no " +
        "LocalInferenceEngine is bound on this host. The request was not sent. Bind an engine, or " +
        "route this call to a cloud model before it reaches the transport.",
)
