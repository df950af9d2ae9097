/*
 * Checks how the locality classifier places a provider and model pair on device or in the cloud. A
 * model listed in the descriptor registry gets its registered locality whatever the provider, and
 * only an unlisted model falls back to judging by the provider id.
 */
package link.socket.ampere.agents.domain.routing.local

import kotlinx.coroutines.runBlocking
import link.socket.ampere.agents.domain.routing.capability.ModelDescriptor
import link.socket.ampere.agents.domain.routing.capability.ModelDescriptorRegistry
import link.socket.ampere.domain.ai.provider.AIProvider_OnDevice
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CatalogLocalityClassifierTest {
    /**
     * The registry holds one model of each locality, so each test can pair a registered model with
     * a provider of the opposite kind.
     */
    private val classifier = CatalogLocalityClassifier(
        ModelDescriptorRegistry(
            listOf(
                ModelDescriptor("local-model", InferenceLocality.ON_DEVICE),
                ModelDescriptor("cloud-model", InferenceLocality.CLOUD),
            ),
        ),
    )

    @Test
    fun aRegisteredDescriptorWinsOverTheProviderIdInBothDirections() = runBlocking {
        // A cloud provider with "local-model" gives ON_DEVICE, and the on-device provider with
        // "cloud-model" gives CLOUD, so the descriptor overrides the provider either way.
        assertEquals(InferenceLocality.ON_DEVICE, classifier.localityOf("cloud-provider", "local-model"))
        assertEquals(InferenceLocality.CLOUD, classifier.localityOf(AIProvider_OnDevice.id, "cloud-model"))
    }

    @Test
    fun anUnregisteredModelFallsBackToTheProviderId() = runBlocking {
        // "unknown" is not registered, so the result follows the provider: the on-device provider
        // id gives ON_DEVICE and the other id here gives CLOUD.
        assertEquals(InferenceLocality.ON_DEVICE, classifier.localityOf(AIProvider_OnDevice.id, "unknown"))
        assertEquals(InferenceLocality.CLOUD, classifier.localityOf("cloud-provider", "unknown"))
    }
}
