package link.socket.ampere.llm

/**
 * The structured, typed outcome of a Local-First generation.
 *
 * A local model can be absent or fail to generate; that failure is a
 * normal state, and every outcome is exactly one variant:
 *
 *  - [Answered] — an answer is present; [LocalFirstAnswer] describes it.
 *  - [Failed] — no answer was produced. [Failed.reason] names the cause
 *    and [Failed.detail] carries an optional human-readable reason.
 */
sealed interface LocalFirstOutcome {

    /**
     * The model answered. [answer] is the produced answer.
     */
    data class Answered(val answer: LocalFirstAnswer) : LocalFirstOutcome

    /**
     * No answer could be produced. [reason] names the cause and [detail]
     * carries an optional human-readable reason for display.
     */
    data class Failed(val reason: FailureReason, val detail: String? = null) : LocalFirstOutcome

    /**
     * Why a generation produced no answer, as a closed set so callers can
     * handle each cause without string matching.
     */
    enum class FailureReason {
        /** The prompt had no content to answer. */
        EMPTY_PROMPT,

        /** The on-device model was unavailable. */
        ON_DEVICE_UNAVAILABLE,

        /** The prompt was too large for the model. */
        PROMPT_TOO_LARGE,

        /** On-device generation failed. */
        ON_DEVICE_GENERATION_FAILED,

        /** Cloud generation failed; [Failed.detail] may carry the error. */
        CLOUD_GENERATION_FAILED,
    }
}
