package link.socket.ampere.api

/**
 * Marks a declaration as part of the stable public API.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class AmpereStableApi
