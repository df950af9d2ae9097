/*
 * The app's one screen: each bundled agent with its name, description and the models of its AI
 * configuration, primary first and then its backups in order, all read from the definitions.
 */
package link.socket.ampere.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import link.socket.ampere.domain.agent.bundled.AgentDefinition
import link.socket.ampere.domain.agent.bundled.DelegateTasksAgent
import link.socket.ampere.domain.agent.bundled.FinancialAgent
import link.socket.ampere.domain.agent.bundled.HealthAgent
import link.socket.ampere.domain.ai.configuration.AIConfiguration

private val bundledAgents: List<AgentDefinition.Bundled> = listOf(DelegateTasksAgent, FinancialAgent, HealthAgent)

/**
 * Lists the bundled agents; scrolls when they do not fit.
 */
@Composable
fun MobileCognitionWrapperSurface(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(Color(0xFFF4F4F6))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        bundledAgents.forEach { agent ->
            Column(modifier = Modifier.padding(bottom = 12.dp).background(Color.White).padding(12.dp)) {
                BasicText(agent.name, style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold))
                BasicText(agent.description, style = TextStyle(fontSize = 14.sp, color = Color(0xFF444444)))
                modelChain(agent.aiConfiguration()).forEachIndexed { index, model ->
                    BasicText(
                        text = if (index == 0) "Primary: $model" else "Backup $index: $model",
                        modifier = Modifier.padding(top = 4.dp),
                        style = TextStyle(fontSize = 13.sp, color = Color(0xFF1A4D8F)),
                    )
                }
            }
        }
    }
}

/** The configuration's model names, primary first, then each backup's chain in order. */
private fun modelChain(configuration: AIConfiguration): List<String> =
    listOf(configuration.model.name) + configuration.backups.flatMap { modelChain(it) }
