/*
 * The permissions a plug can ask for, serialized polymorphically under their serial names.
 */
package link.socket.ampere.plug.permission

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One permission a plug needs from the user.
 */
@Serializable
sealed interface PlugPermission {

    /** Network access to [host]. */
    @Serializable
    @SerialName("plug_permission.network_access")
    data class NetworkAccess(val host: String) : PlugPermission

    /** Reading files under [path]. */
    @Serializable
    @SerialName("plug_permission.file_read")
    data class FileRead(val path: String) : PlugPermission
}
