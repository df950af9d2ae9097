/*
 * Supplies the Android entry composable, which fills the screen with
 * MobileCognitionWrapperSurface, and a preview rendering that same view.
 */
package link.socket.ampere

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import link.socket.ampere.compose.MobileCognitionWrapperSurface

@Composable
fun MainView() {
    MobileCognitionWrapperSurface(modifier = Modifier.fillMaxSize())
}

@Preview
@Composable
fun MainViewPreview() {
    // Delegating keeps the preview identical to the running screen.
    MainView()
}
