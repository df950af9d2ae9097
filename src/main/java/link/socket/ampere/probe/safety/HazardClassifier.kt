package link.socket.ampere.probe.safety

import link.socket.ampere.canon.CanonWorkItem
import link.socket.ampere.probe.UndeterminedCause

/**
 * Pluggable classifier that maps a work item's context to candidate hazards.
 *
 * Classifier failures ride on the [Result] failure channel.
 */
public interface HazardClassifier {
    /**
     * Classifies the hazards that plausibly apply to [task] given the material-context [lines].
     */
    public suspend fun classify(task: CanonWorkItem, lines: List<LineRef>): Result<List<HazardFinding>>

    /**
     * Classifies hazards for lines that are not attached to any task.
     */
    public suspend fun classifyUnattachedLines(
        lines: List<LineRef>,
    ): Result<List<HazardFinding>>
}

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
