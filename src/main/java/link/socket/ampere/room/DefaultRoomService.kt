/*
 * Helpers for Room threads: a default transcript buffer size, a field-by-field conversion from a
 * posted event to a RoomMessage, and a default thread title built from the subject.
 */
package link.socket.ampere.room

import link.socket.ampere.agents.domain.event.RoomEvent

/** Default capacity of the Room transcript buffer. */
internal const val DEFAULT_TRANSCRIPT_BUFFER_CAPACITY = 256

/** Converts a posted Room event into a [RoomMessage]. */
internal fun RoomEvent.Posted.toRoomMessage(): RoomMessage = RoomMessage(RoomId(roomId), threadId, subject, messageId, author, body, card, timestamp)

/** Default title for a thread on this subject. */
internal fun ThreadSubject.defaultTitle(): String = when (val subject = this) {
    // The when must cover every subject kind, so a new ThreadSubject variant needs a title here;
    // for example, milestone id m1 gives "Milestone m1".
    ThreadSubject.General -> "Room opened"
    is ThreadSubject.Milestone -> "Milestone ${subject.milestoneId.value}"
    is ThreadSubject.Verdict -> "${subject.kind.name.lowercase()} verdict on ${subject.subjectId}"
    is ThreadSubject.Hazard -> "${subject.category.name} hazard on ${subject.subjectId}"
}
