/*
 * Classifies a provider and model pair as on-device or cloud, trusting the registry's descriptor
 * and consulting the provider id only for unregistered models.
 */
package link.socket.ampere.agents.domain.routing.local

import link.socket.ampere.agents.domain.routing.capability.ModelDescriptorRegistry
import link.socket.ampere.agents.domain.routing.capability.executesLocally
import link.socket.ampere.domain.ai.provider.AIProvider_OnDevice

class CatalogLocalityClassifier(
    private val registry: ModelDescriptorRegistry
) : InferenceLocalityClassifier {
    override suspend fun localityOf(providerId: String, modelId: String): InferenceLocality {
        val descriptor = registry.descriptorFor(modelId)
        // A registered descriptor overrides the provider id in either direction.
        val isLocal = descriptor?.executesLocally ?: (providerId == AIProvider_OnDevice.id)
        return if (isLocal) InferenceLocality.ON_DEVICE else InferenceLocality.CLOUD
    }
}
