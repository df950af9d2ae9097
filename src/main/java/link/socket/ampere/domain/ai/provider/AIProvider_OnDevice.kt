package link.socket.ampere.domain.ai.provider

/**
 * The provider that runs models on the device itself.
 */
object AIProvider_OnDevice {
    const val id: String = "on-device"
}
