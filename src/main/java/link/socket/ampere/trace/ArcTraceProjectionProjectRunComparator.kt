/*
 * Compares decoded arc events solely by sequence, smallest first, ignoring every other field;
 * equal sequences yield zero.
 */
package link.socket.ampere.trace

import kotlin.comparisons.compareValues

class ArcTraceProjectionProjectRunComparator : Comparator<ArcTraceProjection.DecodedEvent> {
    override fun compare(a: ArcTraceProjection.DecodedEvent, b: ArcTraceProjection.DecodedEvent) = compareValues(a.sequence, b.sequence)
}
