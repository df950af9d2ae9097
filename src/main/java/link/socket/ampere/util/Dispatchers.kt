/*
 * The dispatcher that storage and other blocking calls run on.
 */
package link.socket.ampere.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Dispatcher for blocking IO. */
val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
