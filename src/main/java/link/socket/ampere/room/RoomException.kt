package link.socket.ampere.room

/**
 * Thrown when a Room operation cannot be satisfied; [failure] says why.
 */
class RoomException(val failure: RoomFailure, cause: Throwable? = null) :
    Exception("Room operation failed: $failure", cause)
