package link.socket.ampere.plug.permission

/**
 * A plug's permissions: those granted and still in force, and those since revoked.
 */
data class UserGrants(
    val active: List<PlugPermission>,
    val revoked: List<PlugPermission>,
)
