package link.socket.ampere.domain.ai.model

/**
 * A model an agent can run on, with the name it is shown under.
 */
interface AIModel {
    val name: String
}
