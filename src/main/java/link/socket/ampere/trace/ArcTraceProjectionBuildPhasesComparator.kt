/*
 * Orders decoded arc events by their sequence value, ascending; events with equal sequences
 * compare as ties.
 */
package link.socket.ampere.trace

import kotlin.comparisons.compareValues

class ArcTraceProjectionBuildPhasesComparator : Comparator<ArcTraceProjection.DecodedEvent> {
    override fun compare(a: ArcTraceProjection.DecodedEvent, b: ArcTraceProjection.DecodedEvent) = compareValues(a.sequence, b.sequence)
}
