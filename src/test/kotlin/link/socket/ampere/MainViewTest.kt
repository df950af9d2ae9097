/*
 * Renders the main view in a Compose UI test and checks that each of three bundled agents appears
 * by its name, along with the name of its primary model somewhere in the UI.
 */
package link.socket.ampere

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import org.junit.jupiter.api.Test
import link.socket.ampere.domain.agent.bundled.DelegateTasksAgent
import link.socket.ampere.domain.agent.bundled.FinancialAgent
import link.socket.ampere.domain.agent.bundled.HealthAgent

@OptIn(ExperimentalTestApi::class)
class MainViewTest {
    @Test
    fun showsEachBundledAgentWithItsPrimaryModel() = runComposeUiTest {
        setContent { MainView() }
        listOf(DelegateTasksAgent, FinancialAgent, HealthAgent).forEach { agent ->
            onNodeWithText(agent.name).assertExists()
            // The model name may sit inside longer text, hence substring matching, and onFirst()
            // picks one match so the check holds whether one node or several contain that name.
            onAllNodesWithText(agent.aiConfiguration().model.name, substring = true).onFirst().assertExists()
        }
    }
}
