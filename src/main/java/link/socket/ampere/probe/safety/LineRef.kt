package link.socket.ampere.probe.safety

import kotlinx.serialization.Serializable

/**
 * One line of a work item's material context.
 */
@Serializable
data class LineRef(val id: String, val text: String)
