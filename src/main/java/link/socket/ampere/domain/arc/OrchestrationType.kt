package link.socket.ampere.domain.arc

import kotlinx.serialization.Serializable

/**
 * How an arc's agents take turns.
 */
@Serializable
enum class OrchestrationType { SEQUENTIAL }
