/*
 * Serializable named idea; each instance gets a newly generated id unless one is passed in.
 */
package link.socket.ampere.agents.domain.reasoning

import kotlinx.serialization.Serializable
import link.socket.ampere.agents.events.utils.generateUUID

@Serializable
data class Idea(
    val name: String,
    val id: String = generateUUID(),
    val description: String = "",
) {
    companion object {
        /**
         * Builds a new empty Idea on each access, with an empty id instead of a generated one.
         */
        val blank: Idea
            get() = Idea("", "", "")
    }
}
