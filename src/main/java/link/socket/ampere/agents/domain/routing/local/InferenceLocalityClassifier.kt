/*
 * Suspending lookup that maps a provider id and a model id to an inference locality.
 */
package link.socket.ampere.agents.domain.routing.local

interface InferenceLocalityClassifier {
    suspend fun localityOf(providerId: String, modelId: String): InferenceLocality
}
