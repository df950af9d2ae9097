/*
 * Holds one serializable hazard finding: its category, subject, free-text evidence and mitigation
 * hint.
 */
package link.socket.ampere.probe.safety

import kotlinx.serialization.Serializable

@Serializable
data class HazardFinding(
    val category: HazardCategory,
    val subject: HazardSubject,
    val evidence: String,
    val mitigationHint: MitigationHint,
)
