package link.socket.ampere.probe.safety

import kotlinx.serialization.Serializable

/**
 * Broad categories of hazard that the safety layer knows how to interrogate.
 */
@Serializable
public enum class HazardCategory {
    /** Live conductors, energized panels, voltages above low-voltage thresholds. */
    ELECTRICAL,

    /** Asphalt fumes, VOCs, adhesive/coating off-gassing, welding fumes, dust loads. */
    FUMES_OR_CHEMICALS,

    /** Roof loads, slopes, scaffolding, ladder placement, excavation walls. */
    STRUCTURAL_OR_LOAD,

    /** Angle grinders, saws, handheld cutting/drilling and similar power tools. */
    CUTTING_OR_POWER_TOOLS,

    /** Heights above floor: roofs, attics, ladders, scaffolds, man-lifts. */
    WORKING_AT_HEIGHT,

    /** Open flame, torches, hot-pipe exposure, soldering / brazing. */
    HEAT_OR_FIRE,

    /** Pressurized systems, compressed gas cylinders, head-pressure-imbalanced lines. */
    PRESSURE_OR_GAS,
}
