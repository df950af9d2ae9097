package link.socket.ampere.agents.domain.routing.capability

/**
 * The known models' descriptors, by model id.
 */
class ModelDescriptorRegistry(descriptors: List<ModelDescriptor>) {
    private val byModelId = descriptors.associateBy { it.modelId }

    /** The descriptor registered for [modelId], or null. */
    fun descriptorFor(modelId: String): ModelDescriptor? = byModelId[modelId]
}
