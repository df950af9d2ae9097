/*
 * Stands in for the phone app's host (an Android activity, not served here): a desktop window
 * whose content is MainView(), and nothing more.
 */
package link.socket.ampere

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Agents") {
        MainView()
    }
}
