package link.socket.ampere.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun MobileCognitionWrapperSurface(modifier: Modifier = Modifier) {
}
