/*
 * Compile-time string constants, so every role names a tool with identical spelling.
 */
package link.socket.ampere.roster

/** Tool names shared across roles. */
object RosterTools {
    const val WEB_SEARCH = "web_search"
    const val WEB_FETCH = "web_fetch"
}
