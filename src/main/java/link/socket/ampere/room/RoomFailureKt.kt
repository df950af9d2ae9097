/*
 * Wraps a RoomFailure and an optional cause in a failed Result through RoomException.
 */
@file:JvmName("RoomFailureKt")

package link.socket.ampere.room

fun <T> roomFailure(failure: RoomFailure, cause: Throwable? = null): Result<T> =
    Result.failure<T>(RoomException(failure, cause))
