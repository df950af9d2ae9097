@file:JvmName("HazardClassifierKt")

package link.socket.ampere.probe.safety

import link.socket.ampere.probe.UndeterminedCause

/**
 * Builds a failed [Result] carrying an [UnclassifiableSubject] for the task identified by [taskId].
 */
public fun <T> unclassifiableTask(
    taskId: String,
    cause: UndeterminedCause,
    message: String,
): Result<T> = Result.failure(
    UnclassifiableSubject(
        HazardSubject.Task(taskId, null),
        cause,
        message,
    ),
)
