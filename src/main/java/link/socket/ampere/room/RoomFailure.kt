/*
 * Lists the ways a room operation can fail, returned as values rather than thrown. Each case
 * carries the id or reason the caller needs to report the problem. Because the interface is
 * sealed, a `when` over it can cover every case.
 */
package link.socket.ampere.room

import link.socket.ampere.roster.RoleId

/**
 * The explicit failure states a room-native operation can return instead of
 * throwing.
 */
sealed interface RoomFailure {

    /**
     * Carries back the thread id that was looked up.
     */
    data class ThreadNotFound(val threadId: String) : RoomFailure

    data class NotARoomThread(val threadId: String) : RoomFailure

    /** The thread is already waiting for a human. */
    data class ThreadWaitingForHuman(val threadId: String) : RoomFailure

    /** The thread is already resolved. */
    data class ThreadResolved(val threadId: String) : RoomFailure

    /**
     * Keyed by ReviewId, while the thread cases use a raw string.
     */
    data class ReviewNotFound(val reviewId: ReviewId) : RoomFailure

    /** Only the review's named reviewer may resolve it. */
    data class NotTheReviewer(
        val reviewId: ReviewId,
        val expected: RoleId,
        val actual: RoleId,
    ) : RoomFailure

    /** A storage operation failed, with the reason it gave. */
    data class Persistence(val operation: String, val reason: String) : RoomFailure
}

/**
 * Wraps a RoomFailure and an optional cause in a failed Result through RoomException.
 */
fun <T> roomFailure(failure: RoomFailure, cause: Throwable? = null): Result<T> =
    Result.failure<T>(RoomException(failure, cause))
