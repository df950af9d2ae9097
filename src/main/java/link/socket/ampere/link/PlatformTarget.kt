package link.socket.ampere.link

import kotlinx.serialization.Serializable

/**
 * A platform the program runs on, with the link transports it can use.
 */
@Serializable
enum class PlatformTarget(val transports: Set<LinkTransport>) {
    ANDROID(setOf(LinkTransport.HTTPS, LinkTransport.WEBSOCKET)),
    JVM(setOf(LinkTransport.HTTPS, LinkTransport.WEBSOCKET, LinkTransport.STDIO)),
}
