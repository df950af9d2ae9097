/*
 * Three grades for recon claims, serialized through kotlinx.serialization under the lowercase
 * names given by SerialName.
 */
package link.socket.ampere.lifecycle

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Confidence grade for a recon claim.
 */
@Serializable
enum class ReconConfidence {
    /**
     * Serialized data uses the SerialName strings, so renaming a constant leaves the format
     * unchanged.
     */
    @SerialName("verified") VERIFIED,

    @SerialName("inferred") INFERRED,

    @SerialName("untested") UNTESTED
}
