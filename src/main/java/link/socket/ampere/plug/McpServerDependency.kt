/*
 * Serializable record pairing a server's name and URI with its required permissions.
 */
package link.socket.ampere.plug

import kotlinx.serialization.Serializable
import link.socket.ampere.plug.permission.PlugPermission

/**
 * Omitted permissions decode as an empty list.
 */
@Serializable
data class McpServerDependency(
    val name: String,
    val uri: String,
    val requiredPermissions: List<PlugPermission> = emptyList(),
)
