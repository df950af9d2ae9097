package link.socket.ampere.roster

import kotlinx.serialization.Serializable

/**
 * Pointer to a prompt by `id` + `version`.
 */
@Serializable
data class PromptRef(
    val id: String,
    val version: Int,
) {
    /** `id@v<version>`. */
    val key: String
        get() = "$id@v$version"
}
