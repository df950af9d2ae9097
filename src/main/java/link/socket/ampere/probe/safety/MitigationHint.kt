package link.socket.ampere.probe.safety

import kotlinx.serialization.Serializable

/**
 * How a hazard might be mitigated.
 */
@Serializable
data class MitigationHint(val text: String)
